/*
 * Runs the app's startup screen: once the app config arrives through appConfigFetched, it applies
 * the brand colour, the background refresh limit and push setup, then starts the reader SDK, and
 * finally opens MainActivity and closes itself. initReaderSdk starts the SDK only on its first
 * call, then loads the reader's config.json, applies local overrides to it and caches its
 * resources before it calls back. setConfig and transformConfig turn the app config into a
 * ConfigModel for the SDK. Intent extras saved from onCreate and onNewIntent are kept in
 * deepLinkBundle and passed on to MainActivity.
 */
package com.app.parentapp.activities

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.app.parentapp.MainActivity
import com.app.parentapp.R
import com.app.parentapp.ui.theme.setBrandColour
import com.google.firebase.FirebaseApp
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.App
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.model.Loginpage
import com.sollario.configlib.model.SubscriptionsConfig
import com.sollario.configlib.model.Theme
import com.sollario.configlib.model.Toolbar
import com.sollario.configlib.parser.config.ToolbarConfigParser
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.messaging.push.PushManager
import com.sollario.livesdk.util.LiveSDKPreferences
import com.sollario.livesdk.util.shared.SharedPrefsConstants
import com.sollario.psreadersdk.activity.bookmarks.PSBookmarksContainerActivity
import com.sollario.psreadersdk.activity.bookmarks.PSDownloadsContainerActivity
import com.sollario.psreadersdk.activity.pagebrowser.PSPageBrowserActivity
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.popups.PSPopupContainerActivity
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.config.PSConfig
import com.sollario.reader_sdk.component.`object`.config.PSConfigGenericReaderSettings
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.fragment.reader.PSPopupReader
import com.sollario.reader_sdk.util.Consts
import com.sollario.readerui.activity.PSArchiveActivity
import com.sollario.readerui.activity.PSSearchActivity
import com.sollario.readerui.component.NewsstandManager
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.DeviceUtils
import com.sollario.utilities.FileManipUtils
import com.sollario.utilities.Listeners
import dagger.hilt.android.AndroidEntryPoint
import org.json.JSONObject
import brinelor.LiveAppSdkManager
import brinelor.LiveAppSecurityManager

/**
 * Hilt generates Hilt_AppCodeActivity as a subclass of ComponentActivity, and this class extends
 * it so that injection runs inside super.onCreate.
 */
@AndroidEntryPoint(ComponentActivity::class)
class AppCodeActivity : Hilt_AppCodeActivity() {

    /**
     * Holds the extras of the most recent intent that had any, so they can be forwarded when
     * startup finishes and MainActivity is launched.
     */
    private var deepLinkBundle: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On phones the orientation is locked to portrait before the content is set, so the first
        // frame is already drawn in portrait.
        setMobileOrientation()
        setContent(content = appCodeContent)
        // The launch intent's extras are saved here so a cold start from a deep link keeps its
        // data until the SDK is ready.
        handleDeepLink(intent)
    }

    private fun setMobileOrientation() {
        if (DeviceUtils.isPhone(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * A new intent delivered while this activity is still alive replaces the saved extras, so the
     * latest deep link is the one forwarded.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleDeepLink(intent)
    }

    /**
     * Handle deep linking. Saved into variable so its accessible later.
     */
    private fun handleDeepLink(intent: Intent?) {
        val deepLinkedIntent = intent?.extras
        // An intent without extras leaves the earlier bundle in place rather than clearing it.
        if (deepLinkedIntent != null) {
            deepLinkBundle = deepLinkedIntent
        }
    }

    /**
     * Set the theme from config value
     */
    private fun setThemeFromConfig(appConfigResponse: AppConfig) {
        // The brand colour is applied only when the config provides one; otherwise the current
        // brand colour stays.
        appConfigResponse.app!!.theme!!.brandcolor?.let {
            setBrandColour(it)
        }
    }

    /**
     * Callback from retrieving app config. Next step will be setup of SDK.
     */
    fun appConfigFetched(appConfig: AppConfig) {
        setThemeFromConfig(appConfig)
        (application as? com.app.parentapp.Application)?.mBackgroundTimeLimit = appConfig.app?.refreshConfigInMin ?: -1
        PushManager.getInstance().setup(appConfig)
        // The lambda runs once the SDK config is ready, or at once if the SDK was already started,
        // and it is the only place MainActivity is launched from.
        initReaderSdk(this, appConfig) {
            // The device ID is stored before MainActivity starts, so the next screen can already
            // read it.
            setDeviceFingerPrint(appConfig)

            // Go to the next activity
            val intent = Intent(this, MainActivity::class.java).apply {
                // CLEAR_TOP brings an existing MainActivity forward and removes activities above
                // it, instead of stacking a second copy.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                // Saved deep-link extras travel with the intent, so MainActivity gets the data
                // this activity was opened with.
                deepLinkBundle?.let { this.putExtras(it) }
            }
            startActivity(intent)
            // Finishing here keeps this screen out of the back stack, so Back from MainActivity
            // does not return to it.
            finish()
        }
    }

    /**
     * Setup the SDK from the provided created reader manager.
     */
    fun initReaderSdk(
        context: Context,
        appConfigState: AppConfig?,
        listener: (() -> Unit)
    ) {
        // The SDK singleton is set up only once per process; a later call skips straight to the
        // listener.
        if (SdkManagerInstance.getInstance() == null) {
            SdkManagerInstance.init(LiveAppSdkManager())

            // The subscription manager is set up only when a config is present and the security
            // manager is a LiveAppSecurityManager.
            appConfigState?.let {
                (SdkManagerInstance.getInstance()?.readerManager?.securityManager as? LiveAppSecurityManager)?.setupSubscriptionManager(
                    it,
                    context.applicationContext
                )
            }

            // Apply API key

            // PS API LOADING
            // This as a way to get the API key from the host application
            // The order of priority here is:
            // 1. From app config
            // 2. From PSR string resource
            var apiKey = appConfigState?.app?.psreaderapikey
            // isEmpty treats null and "" alike, so both fall back to the string resource; after
            // this apiKey is never null, so the let below always runs.
            if (TextUtils.isEmpty(apiKey)) {
                apiKey = context.getString(R.string.ps_api_key)
            }

            apiKey?.let {
                // If initSdk reports failure, the callback returns without calling listener, so
                // MainActivity is not started from this path.
                SdkManagerInstance.getInstance()?.initSdk(
                    context.applicationContext as Application,
                    it
                ) { success ->
                    if (!success) return@initSdk

                    // Any exception while setting up the reader is reported through
                    // ReaderManager.reportError, and listener is not called.
                    try {
                        // Set the light theme
                        ReaderManagerInstance.getInstance().themeMode = Consts.ThemeMode.LIGHT

                        // Set any customisable screen names
                        val classManager = ReaderManagerInstance.getInstance().classManager
                        // These mappings choose which screens the SDK opens for the archive,
                        // search, downloads, bookmarks, page browser and popups; popupsClass and
                        // savedPopupsClass are distinct slots.
                        classManager.archiveClass = PSArchiveActivity::class.java
                        classManager.searchClass = PSSearchActivity::class.java
                        classManager.downloadsClass = PSDownloadsContainerActivity::class.java
                        classManager.bookmarksClass = PSBookmarksContainerActivity::class.java
                        classManager.pageBrowserClass = PSPageBrowserActivity::class.java
                        classManager.popupsClass = PSPopupReader::class.java
                        classManager.savedPopupsClass = PSPopupContainerActivity::class.java
                        classManager.popupActivityClass = PSPopupContainerActivity::class.java

                        // Firebase is queried only when a FirebaseApp has been initialised;
                        // without one, the installation ID is set to an empty string.
                        if (FirebaseApp.getApps(context).isNotEmpty()) {
                            // Setup the Firebase installation id
                            FirebaseInstallations.getInstance().id.addOnCompleteListener {
                                // This completes asynchronously; on failure the ID becomes an
                                // empty string rather than staying null.
                                SdkManagerInstance.getInstance()?.firebaseInstallationId =
                                    if (it.isSuccessful) it.result else ""
                            }

                            // Setup the FCM token
                            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    // The FCM token is written only on success; on failure it
                                    // keeps its previous value.
                                    SdkManagerInstance.getInstance()?.fcmToken = task.getResult()
                                }
                            }
                        } else {
                            // Make it empty if Firebase is not configured
                            SdkManagerInstance.getInstance()?.firebaseInstallationId = ""
                        }


                        // Generic object listener which will allow us to know when the content is returned successfully
                        val contentListener: IContentManager.IContentListener<PSConfig> =
                            object : IContentManager.IContentListener<PSConfig> {
                                // Called with the loaded reader config, which gets local overrides
                                // before it is stored and its resources are cached.
                                override fun deliverContent(content: PSConfig?) {
                                    try {
                                        // A null url mask is passed to the sharing manager as it
                                        // is.
                                        val urlmask = appConfigState?.app?.urlmask
                                        val sharingManager =
                                            ReaderManagerInstance.getInstance().sharingManager
                                        if (sharingManager != null) {
                                            sharingManager.enableUrlMasking(true)

                                            // Set the url mask we are going to use.
                                            sharingManager.setUrlMask(urlmask)
                                        }

                                        val userPrefs = ReaderPreferences.getUserPrefs()
                                        // The user's stored choice is used, and single-page mode
                                        // stays off when no choice has been saved.
                                        content?.forceSinglePageMode =
                                            userPrefs.getBoolean("shouldForceSinglePageMode", false)

                                        // To set up use broadsheet flag
                                        val generic =
                                            (content?.reader?.settings as? PSConfigGenericReaderSettings)
                                        // Broadsheet mode defaults to true when no preference is
                                        // stored, and is set only if the reader settings are the
                                        // generic type.
                                        generic?.broadsheet = userPrefs.getBoolean("isBroadsheet", true)

                                        // Set the config object
                                        ReaderManagerInstance.getInstance()?.configManager?.config =
                                            content
                                        // This runs after the config is stored, so the flag is set
                                        // on the stored object; a missing app config value gives
                                        // false.
                                        ReaderManagerInstance.getInstance()?.configManager?.config?.reader?.showEditionDownloadOnRead =
                                            appConfigState?.app?.showEditionDownloadOnRead ?: false
                                        // The advert settings come from the app config's replica
                                        // section and may be null.
                                        ReaderManagerInstance.getInstance()?.configManager?.advert =
                                            appConfigState?.replica?.advert

                                        // Fetch the icons and resources and load resource and launch into activity
                                        ReaderManagerInstance.getInstance()?.contentManager?.cacheConfigResources(
                                            content,
                                            object : Listeners.CompleteFailedListener {
                                                // On success, the ConfigModel is applied before
                                                // continuing; on failure, startup continues without
                                                // it.
                                                override fun complete() {
                                                    this@AppCodeActivity.setConfig(appConfigState)
                                                    // Make a call back to continue
                                                    listener()
                                                }

                                                // A failed resource cache still calls listener, so
                                                // startup is not blocked by missing icons or
                                                // resources.
                                                override fun failed() {
                                                    listener()
                                                }
                                            })
                                    } catch (e: Throwable) {
                                        // Errors here are reported under NewsstandManager.TAG, and
                                        // listener is not called.
                                        NewsstandManager.reportError(
                                            ContentException(
                                                ContentException.Reason.EXCEPTION,
                                                NewsstandManager.TAG,
                                                e
                                            )
                                        )
                                    }
                                }

                                // If config.json fails to load, the error is reported and listener
                                // is not called.
                                override fun failed(ex: ContentException) {
                                    NewsstandManager.reportError(
                                        ContentException(
                                            ContentException.Reason.EXCEPTION,
                                            NewsstandManager.TAG,
                                            ex
                                        )
                                    )
                                }
                            }

                        // Fetch the config object with the created listener
                        ReaderManagerInstance.getInstance()?.contentManager?.getConfig(
                            "config.json",
                            contentListener
                        )
                    } catch (e: Throwable) {
                        // Reported with an empty tag, unlike the reports inside the content
                        // listener.
                        ReaderManager.reportError(
                            ContentException(
                                ContentException.Reason.EXCEPTION,
                                "",
                                e
                            )
                        )
                    }
                }
            }
        } else {
            // With the SDK already set up, no reader config is fetched again and startup continues
            // at once.
            listener()
        }
    }




    /**
     * Transform the LiveConfig into the ConfigModel so we can apply
     * any default local resources to it before launching the SdkManager.
     */
    protected open fun transformConfig(appConfig: AppConfig?): ConfigModel? {
        // Stays null when any step below throws, so callers receive null on failure.
        var configModel: ConfigModel? = null

        try {
            var configApp: App? = null
            var toolbar: Toolbar? = null
            var subsConfig: SubscriptionsConfig? = null

            // Load any default toolbars items
            appConfig?.let {
                // This block runs only for a non-null config; with a null one, the model's app,
                // toolbar and subscriptions are all null.
                val appKeys = appConfig.app?.keys
                val appTracking = appConfig.app?.tracking

                // The default toolbar comes from the toolbar_archive.json asset and is parsed with
                // the config's brand colour.
                val toolbarJson =
                    FileManipUtils.loadAssetTextAsString(this, "toolbar_archive.json")
                val brandColor = it.app?.theme?.brandcolor
                ConfigInstance(ReaderManagerInstance.getInstance())
                    .also { configInstance ->
                        toolbar =
                            ToolbarConfigParser(configInstance).parseToolbar(
                                JSONObject(toolbarJson),
                                true,
                                brandColor
                            )
                    }

                // Overwrite header logo from toolbar if needed from config.
                if (!appConfig.header?.headerlogo.isNullOrEmpty()) {
                    // The config's header logo replaces the asset's logo only when it is
                    // non-empty.
                    toolbar?.headerLogo = appConfig.header?.headerlogo
                }

                // The theme passed to the SDK carries only the brand colour from the app config.
                val styledTheme = Theme(brandColor)
                configApp = App(
                    appConfig.app?.accountguid,
                    name = appConfig.app?.name,
                    appcopyright = appConfig.app?.copyright,
                    theme = styledTheme,
                    tracking = appTracking,
                    watermarkUrl = appConfig.app?.watermarkURL,
                    keys = appKeys,
                    consentElements = appConfig.app?.consentElements,
                    entitlements = appConfig.app?.entitlements,
                    contentAccessLevel = appConfig.app?.contentAccessLevel,
                    popOverArticleMessageTemplate = appConfig.app?.popOverArticleMessageTemplate,
                    shareEditionPageMessageTemplate = appConfig.app?.shareEditionPageMessageTemplate,
                    shortName = appConfig.app?.shortname
                )

                // Set up any subscription settings
                if (appConfig.subscriptions != null) {
                    // pass login page config straight in.
                    val loginpage = appConfig.subscriptions?.loginpage?.let {
                        // The login page fields are copied one to one into the SDK's Loginpage
                        // type.
                        Loginpage(
                            it.description,
                            it.footertext,
                            it.forgotpassword,
                            it.forgotpasswordurl,
                            it.onlyshowrestoresubs,
                            it.passhint,
                            it.subscribebutton,
                            it.subscribeurl,
                            it.title,
                            it.userhint
                        )
                    }

                    // The free trial section is passed through unchanged.
                    val trialPage = appConfig.subscriptions?.freetrial

                    // Subscription settings exist only when the config has a subscriptions
                    // section; otherwise subsConfig stays null.
                    subsConfig = SubscriptionsConfig(
                        loginpage = loginpage,
                        freetrial = trialPage
                    )
                }
            }

            // Map the config, adding the new defaults where not provided
            configModel = ConfigModel(
                app = configApp,
                archive = appConfig?.archive,
                toolbar = toolbar,
                subscriptions = subsConfig
            )
        } catch (e: Exception) {
            // Errors are reported under this activity's class name, and null is returned.
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    e
                )
            )
        }
        // Non-null only if every step above finished without throwing.
        return configModel
    }

    /**
     * Transform the LiveAppConfig into the PS ConfigModel
     */
    protected open fun setConfig(appConfigState: AppConfig?) {
        try {
            // let on a nullable value still runs when transformConfig returns null, so
            // setConfigModel may receive null.
            transformConfig(appConfigState).let {
                // After the model is set, the generic reader settings are switched to navbar
                // overlay mode, but only if they are of that type.
                SdkManagerInstance.getInstance()?.setConfigModel(it)
               (SdkManagerInstance.getInstance()?.readerManager?.configManager?.config?.reader?.settings as? PSConfigGenericReaderSettings)?.navbarOverlayMode = true
            }
        } catch (e: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    e
                )
            )
        }
    }

    /**
     * Do not send the fingerprint if the config turns off device auth for login
     */
    private fun setDeviceFingerPrint(appConfigState: AppConfig?) {
        // True only when useDeviceForAuth is explicitly false. A null config or a null or true
        // value falls through, so the ID is stored.
        val validForDeviceCount: Boolean =
            appConfigState?.subscriptions?.login?.useDeviceForAuth == false
        if (validForDeviceCount) {
            return
        }

        val installationId = SdkManagerInstance.getInstance()?.firebaseInstallationId
        // Only a null ID is skipped; an empty string from a failed or missing Firebase lookup is
        // still stored under DEVICE_ID.
        if (installationId != null) {
            LiveSDKPreferences.putString(SharedPrefsConstants.DEVICE_ID.name, installationId)
        }
    }
}
