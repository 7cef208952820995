/*
 * Declares the container's security operations without any state or call order of its own;
 * implementations supply both. Each method that takes an ISecurityCheckListener returns void, so
 * its result comes back only through that listener or through other side effects. Each show or
 * dismiss pair takes the FragmentActivity that hosts the view.
 */
package brinelor;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.app.parentapp.logins.ILoginManager;
import com.app.parentapp.logins.ILoginRedirectManager;
import com.sollario.livesdk.managers.verification.IVerificationListener;
import com.sollario.livesdk.managers.verification.IVerificationManager;
import com.sollario.livesdk.payments.IPaymentsManager;
import com.sollario.livesdk.payments.receipts.IReceiptPostback;
import com.sollario.reader_sdk.component.action.IActionManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.security.ISecurityCheckListener;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * The app container's security manager: sign-in through the login manager, payments, paywall and
 * registration views, page access, account deletion and the secure cookie. Java, as its callers
 * read its getters as properties (loginManager, paymentsManager, usersEmailAddress).
 */
public interface IContainerSecurityManager {

    /**
     * subscribe and showPaywall take their parameters as a HashMap of strings, whereas
     * showRegistration takes a Bundle and showUnregistration takes any Map.
     */
    void subscribe(FragmentActivity activity, ISecurityCheckListener securityListener, HashMap<String, String> params);

    void dismissSubscriptionView(FragmentActivity activity);

    void showPaywall(FragmentActivity activity, ISecurityCheckListener returnListener, HashMap<String, String> params);

    void dismissPaywall(FragmentActivity activity);

    void showRegistration(FragmentActivity activity, ISecurityCheckListener returnListener, Bundle params);

    void dismissRegistration(FragmentActivity activity);

    void showUnregistration(FragmentActivity activity, ISecurityCheckListener returnListener, Map<String, String> params);

    void dismissUnregistration(FragmentActivity activity);

    boolean requiresAuthentication();

    /**
     * Takes the redirect manager before the listener; ILoginManager.login takes the same two in
     * the reverse order.
     */
    void login(Context context, HashMap<String, Object> params, ILoginRedirectManager redirectManager, ISecurityCheckListener listener);

    void logout(Context context, ISecurityCheckListener listener);

    /**
     * customerId is passed separately from params, in the same parameter order as
     * ILoginManager.register.
     */
    void register(Context context, ISecurityCheckListener listener, Map<String, Object> params, String customerId);

    /** Tells the listener whether the page may be shown. */
    void allowPageAccess(String publicationGuid, String editionGuid, String pageGuid, ISecurityCheckListener completeFailedListener);

    /**
     * Answers from the page object alone, as a return value, unlike allowPageAccess, which reports
     * through a listener.
     */
    boolean isPageLocked(BaseReaderPage page);

    IPaymentsManager getPaymentsManager();

    IVerificationManager buildVerificationManager(Application application);

    /**
     * Takes a verification manager, such as the one that buildVerificationManager returns.
     */
    ILoginManager buildLoginManager(IActionManager actionManager, IVerificationManager verificationManager);

    ILoginManager getLoginManager();

    String getUsersEmailAddress();

    String getUsersName();

    void deleteAccount(ISecurityCheckListener listener);

    /**
     * These three methods offer routes for deleting an account: by API with the customer id, in a
     * web view, or by email; each takes a uri such as getDeleteAccountUri returns.
     */
    void deleteAccountViaAPI(String uri, String customerId, ISecurityCheckListener listener);

    void deleteAccountViaWebView(String uri, ISecurityCheckListener listener);

    void deleteAccountViaEmail(String uri, ISecurityCheckListener listener);

    String getDeleteAccountUri();

    void sendReceiptPostback(PS_PurchaseReceipt receipt, IVerificationListener listener);

    IReceiptPostback getReceiptPostbackHandler(Context context);

    JSONObject getSecureCookie();

    void handleSecureCookie(JSONObject cookie, String userId);

    /**
     * Declared to throw UnsupportedEncodingException, which callers must catch or declare.
     */
    void updateWebViewCookies(JSONObject cookie, String userId) throws UnsupportedEncodingException;
}
