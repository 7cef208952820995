package com.sollario.reader_sdk.component.security;

import android.content.Context;

import com.sollario.reader_sdk.ReaderManager;

/**
 * Decides who may open what: access checks, login, subscription and registration state.
 */
public interface ISecurityManager {

    /** Sets the manager up; the listener is told when it is ready. */
    void init(ReaderManager.StartupListener startupListener);

    boolean isInitComplete();

    /**
     * Whether the user may open content of this type ("Reader", "App" ...). isFeedEdition tells
     * whether the top edition of a feed is asked for; null when it doesn't apply.
     */
    boolean hasAccess(String accessType, Boolean isFeedEdition, String editionGuid, String publicationGuid);

    default boolean hasAccess(String accessType, String editionGuid, String publicationGuid) {
        return hasAccess(accessType, null, editionGuid, publicationGuid);
    }

    boolean isLoggedIn();

    boolean hasSubscription();

    boolean isRegistered();

    /** Reports a refused access check (for the page at index, -1 for none). */
    void notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE reason, int index, ISecurityCheckListener returnListener);

    void notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE reason, ISecurityCheckListener returnListener);

    void restorePurchases(Context context, ISecurityCheckListener listener);

    UserProfile getUserDetails();
}
