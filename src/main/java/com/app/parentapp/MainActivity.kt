/*
 * Hosts the app's Compose UI and ties it to the reader, login, media and consent SDKs. onCreate
 * starts two bus collectors that drive screen orientation. Once the reader manager is confirmed
 * alive, doPostOnCreate loads the app config off the main thread, applies theme colours and login
 * setup, then builds BaseScreen with a start route chosen from a shared preference and the config.
 * PlaybackService is bound between onStart and onStop, and a resume that follows a pause triggers
 * a silent reauthorization. Intent extras are stored for the deep-link handler, and onDestroy
 * stops shared audio and cancels the bus collectors.
 */
package com.app.parentapp

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.compose.rememberNavController
import com.app.parentapp.bus.AppEventBus
import com.app.parentapp.logins.ILoginManager
import com.app.parentapp.logins.ILoginRedirectManager
import com.app.parentapp.logins.LoginsManager
import com.app.parentapp.navigation.NavigationItem
import com.app.parentapp.navigation.Screens
import com.app.parentapp.screens.basescreen.BaseScreen
import com.app.parentapp.ui.theme.ParentAppTheme
import com.app.parentapp.ui.theme.setBrandColour
import com.app.parentapp.ui.theme.setSecondaryColor
import com.app.parentapp.util.LiveAopPreferences
import com.app.parentapp.util.SharedPrefsHelper
import com.braze.ui.support.setActivityRequestedOrientation
import com.google.gson.Gson
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.event.ActionEvent
import com.sollario.livesdk.media.PlaybackService
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.messaging.push.DeepLinkManager
import com.sollario.livesdk.messaging.push.PushManager
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.util.shared.SharedPrefsConstants
import com.sollario.livesdk.util.shared.observeChanges
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.manager.ConsentManager
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import com.sollario.utilities.DeviceUtils
import com.sollario.utilities.Listeners
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import brinelor.LiveAppSecurityManager


/**
 * Injected fields are filled in by the Hilt base class during super.onCreate, so
 * getAppConfigResponseUseCase and sharedPrefsHelper are only touched from doPostOnCreate and later
 * callbacks.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {

    /**
     * Created in onCreate and passed to BaseScreen with a non-null assertion; onDestroy clears it
     * and sets it back to null.
     */
    var  audioViewModel: AudioSheetsViewModel? = null
    var sdkAudioHelper: SDKAudioHelper? = null
    /**
     * Set while the embedded video player reports fullscreen on a phone; while true, AppEventBus
     * events leave the orientation alone so that the landscape video is not forced back to
     * portrait.
     */
    var isFullScreenVideoPlayer = false
    private var configLoaded = false

    @Inject
    lateinit var getAppConfigResponseUseCase: GetAppConfigResponseUseCase
    @Inject
    lateinit var sharedPrefsHelper: SharedPrefsHelper
    private var myService: PlaybackService? = null
    private var isBound = false
    /**
     * Both scopes run on the main thread and are not tied to the lifecycle, so onDestroy must
     * cancel them or their collectors outlive the activity.
     */
    private val eventScope = CoroutineScope(Dispatchers.Main)
    private val actionEventScope = CoroutineScope(Dispatchers.Main)

    /**
     * Keeps myService and isBound in step with the binding; a disconnect clears both even though
     * the binding itself stays registered.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as PlaybackService.PlaybackServiceBinder
            myService = binder.service
            isBound = true
        }

        override fun onServiceDisconnected(name: ComponentName) {
            isBound = false
            myService = null
        }
    }

    /**
     * Registered in setupActivityLauncher, which onCreate calls first, because the activity result
     * API only accepts registrations before the activity reaches STARTED.
     */
    lateinit var activityLauncher: ActivityResultLauncher<Intent>

    /**
     * Default route for BaseScreen; the composition overwrites it with the editions tab route, and
     * once overwritten it stays that way for this instance.
     */
    var startScreen =  "SDKROUTE"

    /**
     * Holds the stored reader preference. observeSharedPreferences fills it synchronously before
     * setContent reads it, then keeps it updated.
     */
    private val _readerPref = MutableLiveData<String>()
    val readerPref: LiveData<String> get() = _readerPref

    /**
     * Registered as a field initializer, so registration happens during construction. A denied
     * notification permission turns push off in the push manager.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                // FCM SDK (and your app) can post notifications.
            } else {
                // TODO: Inform user that that your app will not show notifications.
                PushManager.getInstance().disablePush()
            }
        }

    /**
     * Null when the reader's security manager is not a LiveAppSecurityManager, in which case
     * setupLogin does nothing beyond building parameters.
     */
    private var login: ILoginManager? = null

    /**
     * Collects the publication identifiers and login source from the config and passes them to the
     * login manager's setup; the callback only logs the resulting signed-in state.
     */
    private fun setupLogin(appConfigResponse: AppConfig) {
        login =
            (SdkManagerInstance.getInstance()?.readerManager?.securityManager as? LiveAppSecurityManager)?.loginManager

        val getNetworkParams = HashMap<String, Any?>()

        // Order matters: the replica pubguid first, then archive item guids in config order. For
        // example, replica "R" plus items {app, "A"} and {pdf, "B"} gives ["R", "B"]. Every
        // archive entry must carry a non-null items list, or the non-null assertion throws.
        val appGuids = mutableListOf<String>()

        // Add replica pubguid first, if present
        appConfigResponse.replica?.pubguid?.let { appGuids.add(it) }

        // Add archive item guids, skipping app type
        appConfigResponse.archive?.forEach { archive ->
            archive.items!!.forEach { item ->
                if (item?.type != "app") {
                    item?.guid?.let { appGuids.add(it) }
                }
            }
        }

        // Unlike loginWithBrowser, this always sends "publications", even as an empty list.
        getNetworkParams["publications"] = appGuids

        appConfigResponse.subscriptions?.login?.source?.let {
            getNetworkParams["source"] = it
        }

        login?.setup(appConfigResponse,
            getNetworkParams,
            object : Listeners.CompleteFailedListener {
            override fun complete() {
                if(login?.isLoggedIn()==true) {
                    Log.v("SIGN IN", "Ur signed in")
                } else {
                    Log.v("SIGN IN", "Ur signed out")
                }
            }

            override fun failed() {
                Log.v("SIGN IN", "LOGIN Setup Failed")
            }
        })
    }

    /**
     * The bus collectors, the launcher registration and the splash screen all run before
     * super.onCreate. installSplashScreen has to be called before super.onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setupActivityLauncher(this)
        eventScope.launch {
            AppEventBus.actionUpdateEvent().collect { event ->
                if (!isFullScreenVideoPlayer){
                    // The else branch is reached on phones as well as on tablets. A tablet
                    // receiving an event whose name contains "editions_tab" gets full-sensor
                    // rotation, and any other event locks it to portrait.
                    if (!DeviceUtils.isPhone(this@MainActivity) && (event.event.contains("puzzle_viewer") || event.event.contains("editions_tab"))) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
                    } else {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                }
            }

        }
        // Video fullscreen is only acted on for phones. ImageGallery entry unlocks rotation on any
        // device, and exiting it restores portrait.
        actionEventScope.launch {
            ActionEventBus.actionEvents().collect { event ->
                if (DeviceUtils.isPhone(this@MainActivity) && event.event=="Connatix") {
                    if (event.params["fullscreen"] == "true") {
                        isFullScreenVideoPlayer = true
                        this@MainActivity.setActivityRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    } else {
                        isFullScreenVideoPlayer = false
                        this@MainActivity.setActivityRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    }
                }
                if (event.event == "ImageGallery") {
                    requestedOrientation = if (event.params["screen_entry"] == "true") {
                        ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
                    } else {
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                }
            }

        }
        installSplashScreen()

        super.onCreate(savedInstanceState)


        if(sdkAudioHelper!=null){
            Log.d("createNotificationChannel","sdkAudioHelper is initialized")
        }else{
            Log.d("createNotificationChannel","sdkAudioHelper is not initialized")
        }
        // The helper comes from the SDK container shared across the process, so it survives this
        // activity and is stopped and reset in onDestroy.
        sdkAudioHelper = SollaRioSdk.getSollaRioSdkContainer().audioHelper
        // The flag is false for the first creation in a process. onDestroy sets hasColdAppStarts,
        // so later instances in the same process pass true.
        audioViewModel =
            AudioSheetsViewModel(sdkAudioHelper!!, (application as? Application)?.hasColdAppStarts == true)

        // If the reader manager is not alive, the app is restarted and doPostOnCreate never runs
        // for this instance.
        ReaderManagerInstance.checkReaderManagerAlive(application) { alive ->
            if (alive) {
                doPostOnCreate()
            } else {
                Log.d("restartapp", "onCreate: ")
                ReaderManager.restartApp(this)
            }
        }

        // Remote WebView debugging follows the manifest's debuggable flag, so it is on only for
        // debuggable builds.
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    /**
     * The catch only covers the synchronous steps. Failures inside the launched coroutine go to
     * lifecycleScope's handling instead.
     */
    protected fun doPostOnCreate() {
        try {
            //init preferenceManager
            LiveAopPreferences.init(applicationContext)

            //Reset date picker values
            ReaderManagerInstance.getInstance()?.getPreferenceManager()?.setDatePickerValues(null);


            val manager: FragmentManager = supportFragmentManager
            // Must run before setContent so that _readerPref already holds the stored value when
            // the start route is chosen.
            observeSharedPreferences()

            var appConfigResponse: AppConfig? = null


            // The config is fetched on IO. The theme, login and UI are then set on Main, so the
            // colours are in place before the first composition.
            lifecycleScope.launch(Dispatchers.IO) {
                appConfigResponse = getAppConfigResponseUseCase()
                withContext(Dispatchers.Main) {
                    appConfigResponse?.let {
                        setThemeFromConfig(it)
                        setupLogin(it)
                    }
                    setContent {
                        PushManager.getInstance().askNotificationPermission(this@MainActivity, requestPermissionLauncher)
                        ParentAppTheme {
                            val navController = rememberNavController()
                            Log.v("createNotificationChannel", "Main")
                            // Route choice: a stored Editions preference wins. Otherwise a config
                            // whose sections list is empty also opens the editions tab, while a
                            // null config or null sections keeps the current startScreen.
                            if (_readerPref.value == NavigationItem.Editions.type) {
                                startScreen = Screens.EditionsTab.route
                            }else{
                                appConfigResponse?.sections?.let {
                                    if(it.isEmpty()){
                                        startScreen = Screens.EditionsTab.route
                                    }
                                }

                            }
                            BaseScreen(
                                navController = navController,
                                appConfigResponse = appConfigResponse,
                                startScreen = startScreen,
                                audioViewModel = audioViewModel!!,
                                fragmentManager = manager,
                                getAppConfigResponseUseCase =  getAppConfigResponseUseCase
                            )
                        }
                    }
                }
            }
            // Only failed is acted on. The listener is attached before the banner is requested so
            // that no callback from showing it is missed.
            SdkManagerInstance.getInstance()?.consentManager?.let { consentManager ->
                consentManager.setContentListener(object : ConsentManager.ConsentListener {
                    override fun initialized() {

                    }

                    override fun consentChanged(consentType: ConsentManager.ConsentType) {

                    }

                    override fun bannerShown() {

                    }

                    override fun bannerDismissed() {

                    }

                    override fun privacyManagerShown() {

                    }

                    override fun privacyManagerDismissed() {

                    }

                    override fun failed(ex: ContentException?) {
                        Log.e("consenttest", "failed: " ,ex )
                    }
                })

                consentManager.showConsentBanner(this@MainActivity)
            }

            // Covers the launch intent; later intents arrive through onNewIntent.
            handleDeepLink(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Extras of an intent delivered to the running activity are saved the same way as at launch.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleDeepLink(intent)
    }



    override fun onResume() {
        super.onResume()
        // Mirrors onCreate: doPostOnResume runs only when the reader manager is alive.
        ReaderManagerInstance.checkReaderManagerAlive(application) { alive ->
            if (alive) {
                doPostOnResume()
            } else {
                Log.d("restartapp", "onCreate: ")
                ReaderManager.restartApp(this)
            }
        }




    }

    /**
     * Set in onPause and consumed in doPostOnResume. The first resume after creation therefore
     * skips reauthorization, while every resume that follows a pause performs it.
     */
    protected var hasPaused = false

    protected fun doPostOnResume() {
        try {
            if (hasPaused) {
                // loginWithBrowser is called with isLogin false, so this only reauthorizes and
                // does so on an IO thread.
                lifecycleScope.launch(Dispatchers.IO) {
                    val appConfigResponse = getAppConfigResponseUseCase()
                    appConfigResponse?.let {
                        loginWithBrowser(it, false)
                    }
                }


            }
            (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.onResume(
                this
            )

            // Runs on the main dispatcher through lifecycleScope and is started on every resume
            // that passes the alive check.
            lifecycleScope.launch() {
                SollaRioSdk.getSollaRioSdkContainer()
                    .deepLinkHelper.handleDeepLink()

            }


            // Reset last so that the next resume reauthorizes only if another pause occurs.
            hasPaused = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        Intent(this, PlaybackService::class.java).also { intent ->
            intent.putExtra("PlayBackKey", true)
            // isBound takes bindService's return value; the extra goes with the binding intent to
            // PlaybackService.
            isBound = bindService(intent, connection, Context.BIND_AUTO_CREATE)
        }

    }

    /**
     * Unbinding here pairs with the bind in onStart, so each start and stop cycle holds exactly
     * one binding.
     */
    override fun onStop() {
        super.onStop()
        if (isBound) {
            unbindService(connection)
            isBound = false
        }

    }

    override fun onPause() {
        super.onPause()
        hasPaused = true
        (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.onPause(
            this
        )
    }

    override fun onDestroy() {

        (application as? Application)?.hasColdAppStarts = true
        // A missing helper or a null LiveData value counts as not playing.
        val isAudioPlaying: Boolean = sdkAudioHelper?.isAudioPlaying?.value == true

        // Release MediaPlayer
        if (isAudioPlaying) {
            // Audio is paused, stopped and reset through the container's shared helper rather than
            // the nulled field. The view model is then cleared before both references are dropped.
            SollaRioSdk.getSollaRioSdkContainer().audioHelper.pause()
        }
        SollaRioSdk.getSollaRioSdkContainer().audioHelper.stop()
        SollaRioSdk.getSollaRioSdkContainer().audioHelper.reset()
        audioViewModel?.clear()
        sdkAudioHelper = null
        audioViewModel = null
        // unbindService throws for a connection that is not registered. isBound is set by
        // bindService and by the connection callbacks.
        if (isBound) {
            unbindService(connection)
            isBound = false
        }
        // Cancelling ends the two bus collectors started in onCreate.
        eventScope.cancel()
        actionEventScope.cancel()

        super.onDestroy()
    }


    /**
     * With isLogin true this starts an interactive login using redirectManager. With false it
     * reauthorizes through the login manager. Both do nothing if the security manager is not a
     * LiveAppSecurityManager.
     */
    fun loginWithBrowser(appConfigResponse: AppConfig, isLogin: Boolean = true) {

        val getNetworkParams = HashMap<String, Any?>()

        appConfigResponse.subscriptions?.login?.apploginsdk?.let {
            getNetworkParams["loginType"] = it
        }

        val appGuids = mutableListOf<String>()

        // Add replica pubguid first, if present
        appConfigResponse.replica?.pubguid?.let { appGuids.add(it) }

        // Add archive item guids, skipping app type
        appConfigResponse.archive?.forEach { archive ->
            archive.items!!.forEach { item ->
                if (item?.type != "app") {
                    item?.guid?.let { appGuids.add(it) }
                }
            }
        }

        appConfigResponse.subscriptions?.login?.source?.let {
            getNetworkParams["source"] = it
        }

        // Add fallback 'loginType' if not already set
        if (!getNetworkParams.containsKey("loginType")) {
            // Applies when the config has no apploginsdk value; a config value always takes
            // precedence.
            getNetworkParams["loginType"] = "auth0"
        }

        // Add publications only if list is not empty
        if (appGuids.isNotEmpty()) {
            // Omitted entirely when no guids were found, for example when the config has no
            // replica and no archive.
            getNetworkParams["publications"] = appGuids
        }
        val securityManager =
            SdkManagerInstance.getInstance()?.readerManager?.securityManager as? LiveAppSecurityManager
        if (isLogin) {
            securityManager?.login(
                this,
                getNetworkParams,
                redirectManager,
                object : ISecurityCheckListener {
                    override fun success() {
                        Log.v("SIGN IN", "Ur signed in")
                    }

                    override fun failed(exception: ContentException) {
                        Log.v("SIGN IN", "Ur signed out")
                    }
                })
        } else {
            // Token-based reauthorization sends only the device info, serialized with Gson and
            // rewrapped as a JSONObject. The publications, source and loginType parameters are not
            // sent.
            if (appConfigResponse.subscriptions?.login?.useTokenForReauth == true) {
                val params = HashMap<String, Any>()
                params["device"] = JSONObject(Gson().toJson(com.app.parentapp.util.DeviceUtils.createDeviceInfo(this)))

                securityManager?.loginManager?.reauthorize(
                    params
                )
            } else {
                securityManager?.loginManager?.reauthorize(
                    getNetworkParams
                )
            }
        }
    }


    /**
     * A new LoginsManager is created on each call with a null second argument.
     */
    fun logout() {
        LoginsManager().logout(this, null)
    }

    /**
     * Created once per activity on first use and relies only on the interface's default members.
     */
    private val redirectManager by lazy {
        object : ILoginRedirectManager {}
    }


    /**
     * The context is cast to MainActivity, so a context of any other type throws a
     * ClassCastException; a null context registers nothing. Only an OK result whose data carries
     * userLoggedIn true posts LOGIN_UPDATED on the action bus.
     */
    fun setupActivityLauncher(context: Context?) {
        context?.let {
            activityLauncher = (it as MainActivity).registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    result.data?.let { data ->
                        if (data.getBooleanExtra("userLoggedIn", false)) {
                            ActionEventBus.sendActionEvent(ActionEvent("LOGIN_UPDATED"))
                        }
                    }
                }
            }
        }
    }

    /**
     * Only saves the extras; the saved data is used later by the deep link helper call made in
     * doPostOnResume.
     */
    private fun handleDeepLink(intent: Intent?) {
        intent?.extras?.let {
            // allow deeplink library to handle
            DeepLinkManager.saveDeepLinkData(it)
        }
    }


    /**
     * The config must have non-null app and theme objects. Each colour is applied only when
     * present.
     */
    private fun setThemeFromConfig(appConfigResponse: AppConfig) {
        appConfigResponse.app!!.theme!!.brandcolor?.let {
            setBrandColour(it)
        }
        appConfigResponse.app!!.theme!!.secondarycolor?.let {
            setSecondaryColor(it)
        }
    }

    /**
     * The file name and the key both use PS_PREFS_KEY, and a missing value defaults to the Live
     * navigation type.
     */
    private fun observeSharedPreferences() {
        val sharedPreferences = getSharedPreferences(
            SharedPrefsConstants.PS_PREFS_KEY.name,
            MODE_PRIVATE
        )
        var screen = ""
        _readerPref.value = sharedPreferences.getString(SharedPrefsConstants.PS_PREFS_KEY.name, NavigationItem.Live.type)

        // Each change notification re-reads the stored value and publishes it. The collection is
        // bound to lifecycleScope, so it stops when the activity is destroyed.
        lifecycleScope.launch{
            sharedPreferences.observeChanges(SharedPrefsConstants.PS_PREFS_KEY.name).collect { pref ->
                screen = sharedPreferences.getString(
                    SharedPrefsConstants.PS_PREFS_KEY.name,
                    NavigationItem.Live.type
                )!!
                _readerPref.value = screen
            }
        }

    }

}
