/*
 * Runs the gateway login inside a WebView and hands the result back to the holder activity.
 * setupArguments stores the app id, publication GUID and user agent. setupViews configures the
 * WebView and applies that user agent. overrideUrl watches navigations for the "sollario"
 * callback. On a success callback it builds a parameter map and passes it to the login system
 * chosen by LiveAppSecurityManager's login manager. That system's listener either tracks the
 * event, sets RESULT_OK and finishes the activity, or shows a retry dialog.
 */
package com.app.parentapp.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import com.app.parentapp.logins.ILoginSystem
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.FragmentHolderActivity
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.reader_sdk.fragment.WebViewFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import brinelor.LiveAppSecurityManager

/**
 * Shows the login page in a WebView. A URL whose scheme starts with "sollario" and contains
 * "success" passes its code and userId to the selected login system. On success, the holder
 * activity finishes with RESULT_OK.
 */
class GatewayLoginFragment : WebViewFragment() {

    private var appid: Int? = null
    private var pubid: String? = null
    private var userAgent: String? = null

    /**
     * These are the argument bundle keys plus the result extra key; only APP_ID, PUB_GUID and
     * USER_AGENT are read in this class.
     */
    companion object {
        const val USER_LOGGED_IN_FLAG = "userLoggedIn"
        const val LOGIN_SOURCE = "args_login_source"
        const val APP_ID = "args_app_id"
        const val PUB_GUID = "args_pub_guid"
        const val GATEWAY_LISTENER = "args_listener"
        const val USER_AGENT = "userAgent"

    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)
        rootView?.let {
            // Remote debugging of WebView content is switched on only when the manifest marks the
            // app as debuggable, checked through the FLAG_DEBUGGABLE bit.
            WebView.setWebContentsDebuggingEnabled(
                    (it.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            )
            mWebView.settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
                // With no HTTP cache, each visit fetches the login page from the network.
                cacheMode = WebSettings.LOAD_NO_CACHE
                javaScriptCanOpenWindowsAutomatically = true
                allowUniversalAccessFromFileURLs = false
                allowFileAccessFromFileURLs = false
                databaseEnabled = true
                loadsImagesAutomatically = true
                allowFileAccess = false
                offscreenPreRaster = true
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
            // Third-party cookies are accepted for this WebView only, so cookies set by other
            // domains during the login flow are kept.
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true)
            // Uses the value saved by setupArguments, so it takes effect only if that call ran
            // before this one.
            mWebView.settings.userAgentString = userAgent
        }
    }
    //Override for Login success
    override fun overrideUrl(v: WebView?, uri: Uri?): Boolean {

        // Every URL with a "sollario" scheme returns true and is never loaded, even without
        // "success". Other URLs go to the base handling.
        if (uri?.scheme != null && uri != null && uri!!.scheme!!.startsWith("sollario")) {
            if (uri.toString().contains("success")) {

                // Calling toString on a missing parameter gives the text null rather than a Kotlin
                // null.
                val userEmail = uri!!.getQueryParameter("userId").toString()
                val code = uri.getQueryParameter("code").toString()

                // The code goes under the literal key token, while the email and publication GUID
                // use the enum names as keys.
                val mParams = HashMap<String, Any?>()
                mParams.put("token",code)
                mParams.put(Action.ActionParam.EMAIL.name, userEmail)
                mParams.put(Action.ActionParam.PUBLICATION_GUID.name, pubid.toString())

                // If the SDK instance, reader manager or login manager is missing, or the security
                // manager is not a LiveAppSecurityManager, the lookup yields null. onLoginSuccess
                // is then skipped and the URL is still consumed with nothing shown.
                val loginType = (SdkManagerInstance.getInstance()?.readerManager?.securityManager as? LiveAppSecurityManager)?.loginManager?.loginType
                val iLoginSystem: ILoginSystem? = (SdkManagerInstance.getInstance()?.readerManager?.securityManager as? LiveAppSecurityManager)?.loginManager?.getSelectedLoginSystem(loginType)
                iLoginSystem?.onLoginSuccess(object : ISecurityCheckListener {
                    override fun success() {
                        try {
                            //Login successful, finish activity..
                            trackLoginSuccessEvent()
                            // The WebView is hidden before finishing; the OK button of the failure
                            // dialog makes it visible again.
                            mWebView.visibility = View.INVISIBLE
                            val result = Intent()
                            // A failed cast of context, or any other Throwable in this block, is
                            // only printed and leaves the activity open.
                            result.putExtra(USER_LOGGED_IN_FLAG, true)
                            (context as FragmentHolderActivity).setResult(Activity.RESULT_OK, result)
                            activity?.finish()
                        }catch (e : Throwable){
                            e.printStackTrace()
                        }
                    }

                    override fun failed(contentException: ContentException?) {
                        Log.v("Gateway","Failed")
                        activity?.apply {
                            // Shown only while the fragment is attached to an activity; OK
                            // restores the WebView so the user can try the login again.
                            AlertDialog.Builder(this)
                                    .setTitle("Error")
                                    .setMessage("An error occurred. Please try again.")
                                    .setPositiveButton("OK") { dialogInterface: DialogInterface, _: Int ->
                                        dialogInterface.dismiss()
                                        mWebView.visibility = View.VISIBLE
                                    }
                                    .show()
                        }
                    }
                }, mParams)
            }
            return true
        } else {
            return super.overrideUrl(v, uri)
        }
    }

    private fun verifyAccess(context: Context,appid : Int,mParams: HashMap<String, Any>){
    }

    override fun setupComponents() {
        super.setupComponents()
    }

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        // A missing or non-numeric APP_ID leaves appid null, so "42" gives 42 and "x" gives null.
        args?.let { bundle ->
            appid = bundle.getString(APP_ID)?.toIntOrNull() // the config's app id, as text
            pubid = bundle.getString(PUB_GUID)
            userAgent = bundle.getString(USER_AGENT)
        }
    }
    /**
     * Sends a loginSuccess event with an empty parameter map, and does nothing when no
     * ISdkTrackingManager is available.
     */
    fun trackLoginSuccessEvent(){
        val mParams = HashMap<String, Any>()
        val trackingManager: ISdkTrackingManager? = ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager
        if (trackingManager != null) {
            trackingManager.trackEvent("loginSuccess", mParams)
        }
    }
}
