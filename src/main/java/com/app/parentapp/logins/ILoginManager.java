/*
 * Declares what a login manager answers for: setup from an app config, login and logout,
 * registration, account deletion and the user's details. No state is defined here, and the two
 * default methods only forward to their fuller overloads.
 */
package com.app.parentapp.logins;

import android.app.Application;
import android.content.Context;

import com.sollario.livesdk.appconfig.AppConfig;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.security.ISecurityCheckListener;
import com.sollario.utilities.Listeners;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the login system the config names and answers for it (LoginsManager). Java, as its
 * callers read it both as getters (getLoginType(), isLoggedIn()) and as properties (loginType,
 * customerId).
 */
public interface ILoginManager {

    boolean setup(AppConfig updatedConfig, HashMap<String, Object> params, Listeners.CompleteFailedListener listener);

    HashMap<String, ILoginSystemBuilder> makeBuilders();

    String getLoginType();

    /**
     * The completion listener may be null, since the one-argument default passes null.
     */
    void reauthorize(HashMap<String, Object> params, Listeners.CompleteFailedListener listener);

    default void reauthorize(HashMap<String, Object> params) {
        reauthorize(params, null);
    }

    boolean hasSubscriptionExpired();

    void login(Context context, HashMap<String, Object> params, ISecurityCheckListener listener, ILoginRedirectManager iLoginRedirectManager);

    void logout(Context context, ISecurityCheckListener listener);

    void onLogout(ISecurityCheckListener listener);

    boolean isLoggedIn();

    ILoginSystem.LoginState getLoginState();

    void deleteAccount(String loginType, String uri, String customerId, ISecurityCheckListener listener);

    void setContext(Application context);

    String getCustomerId();

    String getUsersEmailAddress();

    String getUsersName();

    /**
     * loginType may be null, since the no-argument default passes null.
     */
    ILoginSystem getSelectedLoginSystem(String loginType);

    default ILoginSystem getSelectedLoginSystem() {
        return getSelectedLoginSystem(null);
    }

    /**
     * customerId is passed separately from params, in the same order as
     * IContainerSecurityManager.register.
     */
    void register(Context context, ISecurityCheckListener listener, Map<String, Object> params, String customerId);

    boolean isRegistered();

    void setIsRegistered(boolean registered);

    void onLoginSuccess(ISecurityCheckListener listener);

    void onLoginFailure(ContentException exception, ISecurityCheckListener listener);
}
