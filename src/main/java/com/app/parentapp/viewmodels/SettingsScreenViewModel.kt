/*
 * Backs the settings screen: it turns the settings config into tabs of rows, sends each row tap to
 * a sub-screen, dialog, browser tab or SDK call, and manages push-topic subscriptions and reader
 * preferences. State reaches the UI through LiveData fields, and one-off messages go through the
 * inherited shared flow. Topic handling has a required order: getAppTopics fills the topic map
 * first, getSubscribedTopics then merges it with the JSON map saved in shared preferences, and
 * toggles go through updateSubscribedTopics, which both notifies PushManager and updates the
 * selection map. The reading-mode and developer-mode flags live in shared preferences and are read
 * back in init or by observeSharedPreferences.
 */
package com.app.parentapp.viewmodels

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.app.parentapp.MainActivity
import com.app.parentapp.navigation.NavigationItem
import com.app.parentapp.screens.ToolBarState
import com.app.parentapp.screens.settings.SettingsDisplayState
import com.app.parentapp.usecase.DeleteAppConfigUseCase
import com.app.parentapp.usecase.GetAppSettingsFromConfigUsecase
import com.app.parentapp.util.AppReaderPreferences
import com.app.parentapp.util.SharedPrefsHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.event.ActionEvent
import com.sollario.livesdk.enums.AudioBannerStates
import com.sollario.livesdk.messaging.push.PushManager
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.usecases.ClearAllBookmarkUseCase
import com.sollario.livesdk.usecases.ClearAllDownloadUseCase
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.util.shared.SharedPrefsConstants
import com.sollario.livesdk.util.shared.observeChanges
import com.sollario.livesdk.util.translation.TranslateString
import com.app.parentapp.controllers.AppController
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.fragment.SettingsFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import com.sollario.utilities.MiscUtils
import java.io.IOException
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import brinelor.LiveAppSecurityManager

/**
 * getAppConfig, getSecurityManager, openTab, shouldShowDataCapture, _signedIn and _sharedFlow are
 * not declared in this class and are reached through PaymentsViewModel. Each injected use case
 * backs one action below.
 */
@HiltViewModel
class SettingsScreenViewModel @Inject constructor(
    private val sharedPreferences: SharedPreferences,
    getAppConfigResponseUseCase: GetAppConfigResponseUseCase,
    private val getAppSettingsFromConfigUsecase: GetAppSettingsFromConfigUsecase,
    private val deleteAppConfigUseCase: DeleteAppConfigUseCase,
    private val clearAllBookmarkUseCase: ClearAllBookmarkUseCase,
    private val clearAllDownloadUseCase: ClearAllDownloadUseCase,
    private val sharedPrefsHelper: SharedPrefsHelper
) : PaymentsViewModel(getAppConfigResponseUseCase) {

    /**
     * Stops developer-code dialogs from stacking. It is set when a dialog is shown and cleared by
     * that dialog's dismiss listener, so further version taps do nothing while one is open.
     */
    var hasShownDeveloperAccessPrompt = false
    /**
     * Title of the last tapped row. itemClicked sets it on every tap, whatever the row type, and
     * settingSubScreenTitle returns it.
     */
    private var settingsSubScreensTitle: String? = null
    /**
     * Whether developer options are unlocked. init seeds it from the persisted
     * "shouldShowDeveloperOptions" flag, verifyDeveloperCode sets and persists it, and
     * toggleDebugMode flips only this in-memory value.
     */
    private var _isDebugMode = MutableLiveData<Boolean>(false)
    val isDebugMode: LiveData<Boolean> get() = _isDebugMode
    /**
     * Counts taps on the version row. Nothing here resets it, so once the threshold is reached
     * every later tap asks for the code again.
     */
    private var buildTimesClicked: Int = 0
    /**
     * With 4, the fourth tap on the version row is the first one that opens the developer-code
     * dialog.
     */
    private var buildTimesClickedToAllowDebugMode: Int = 4

    /**
     * Tab list posted whole by getSettingsTabs. showDataCaptureScreen empties it.
     */
    private var _tabsList = MutableLiveData<List<SettingTab>>(emptyList())
    val tabs: LiveData<List<SettingTab>> get() = _tabsList

    /**
     * Maps a topic key to its feed guid. A key is a section name, a "child-parent" name or a tab
     * section name. getAppTopics fills it and searchAppTopics narrows it.
     */
    private val _topics = MutableLiveData<HashMap<String, String>>();
    val topics: LiveData<HashMap<String, String>> = _topics

    /**
     * Maps a topic key to its subscribed flag. saveSubscribedTopics persists this map as JSON.
     */
    private val _subscribedTopics = MutableLiveData<HashMap<String, Boolean>>();
    val subscribedTopics: LiveData<HashMap<String, Boolean>> = _subscribedTopics

    /**
     * Stored reading mode, one of the NavigationItem type strings. It falls back to the Live type
     * when nothing is saved.
     */
    private val _readerPref = MutableLiveData<String>()
    val readerPref: LiveData<String> get() = _readerPref

    /**
     * Selects which settings sub-screen is shown. It stays Disabled until a row tap or
     * setDisplayState picks one.
     */
    private val _displayState = MutableLiveData(
        SettingsDisplayState.Disabled
    )
    val displayState: LiveData<SettingsDisplayState> get() = _displayState

    /**
     * Switches to SETTINGBAR when itemClicked opens a sub-screen, and back to APPBAR through
     * resetToolbarState.
     */
    private val _toolBarState = MutableLiveData(
        ToolBarState.APPBAR
    )
    val toolBarState: LiveData<ToolBarState> get() = _toolBarState

    private val _autoDeletePref = MutableLiveData<String>()
    val autoDeletePref: LiveData<String> get() = _autoDeletePref

    /**
     * Set to true whenever the screen hands off to an email client or browser tab, and by
     * resetTopNavigation. This class never sets it back to false.
     */
    private val _resetTopNavigation = MutableLiveData<Boolean>()
    val resetTopNavigation: LiveData<Boolean> get() = _resetTopNavigation

    /**
     * True from the start of clearCache until deleteListener reports that clearing has finished.
     */
    private val _isClearDataStarted = MutableLiveData(false)
    val isClearDataStarted: LiveData<Boolean> get() = _isClearDataStarted

    init {
        // Read synchronously so the first observer already sees the stored mode. Later changes
        // only arrive once observeSharedPreferences is running.
        _readerPref.value =
            sharedPreferences.getString(SharedPrefsConstants.PS_PREFS_KEY.name, NavigationItem.Live.type)
        // Restores the unlock that verifyDeveloperCode saved in an earlier session.
        _isDebugMode.value = sharedPreferences.getBoolean("shouldShowDeveloperOptions", false)
    }

    /**
     * Collects the settings config into SettingTab values and posts the whole list. Loading and
     * Error results are ignored and the empty catch swallows exceptions, so a failure leaves the
     * previous tab list in place.
     */
    fun getSettingsTabs() {
        // Declared outside the collector, so every Success emission appends to this same list
        // before it is posted.
        val tabs = ArrayList<SettingTab>()

        getAppSettingsFromConfigUsecase().catch {
        }.onEach { result ->
            when (result) {
                is Resource.Success -> {
                    // A null data list posts nothing. Null entries inside it are skipped, and a
                    // null name or type becomes an empty string.
                    result.data?.let { data ->
                        data.forEachIndexed { index, it ->
                            it?.let { item ->
                                val tab = SettingTab(
                                    item.name ?: "", item.type ?: ""
                                    , emptyList()
                                );

                                // A tab whose config has no item list keeps the empty list it was
                                // built with.
                                item.items?.let {
                                    val items = ArrayList<SettingsItem>()
                                    var hasDeveloperOptions = false
                                    it.forEach {
                                        it?.let {
                                            items.add(
                                                SettingsItem(
                                                    it.text,
                                                    it.type,
                                                    it.value,
                                                    it.iconUrl
                                                )
                                            )
                                            // Records that the config already supplies a developer
                                            // row, so the built-in one is not added a second time.
                                            if (it.type == "developerOptions") {
                                                hasDeveloperOptions = true
                                            }
                                        }
                                    }

                                    // Add Developer options if they aren't present already
                                    if (!hasDeveloperOptions && index == 0) {
                                        // Only the first tab gets the built-in developer row, and
                                        // only when its config had none.
                                        items.add(
                                            SettingsItem(
                                                "Developer Options",
                                                "developerOptions",
                                                "developerOptions",
                                                ""
                                            )
                                        )
                                    }

                                    // Add version
                                    val lastItem = items.lastOrNull()
                                    // The version row goes on the first tab unless its last row is
                                    // titled exactly "Version". Because the developer row may just
                                    // have been appended, an empty first tab still ends up with
                                    // both rows. The version text is read through the app context
                                    // of the SDK's reader manager.
                                    if (index == 0 && lastItem != null && lastItem.title != "Version") {
                                        items.add(
                                            SettingsItem(
                                                "Version: " + MiscUtils.getAppVersion(
                                                    SdkManagerInstance.getInstance()?.readerManager?.applicationContext
                                                ),
                                                "version",
                                                "",
                                                ""
                                            )
                                        )
                                    }

                                    // Items are assigned after the loop, as a read-only copy of
                                    // the list built here.
                                    tab.items = items.toList()
                                }
                                tabs.add(tab)
                            }
                        }

                        // Assigned with value, which needs the main thread;
                        // launchIn(viewModelScope) collects on the main dispatcher.
                        _tabsList.value = tabs.toList()
                    }
                }
                is Resource.Loading -> {

                }
                is Resource.Error -> {

                }
            }
        }.launchIn(viewModelScope)
    }

    /**
     * Rebuilds the full topic map from the config. Each section maps its name to its feed guid,
     * and a child with a different name is keyed "child-parent". A child with the same name as its
     * section only fills the section's guid when that guid is empty. Example: section "News" with
     * guid "" and children "News" (g1) and "Sport" (g2) gives News→g1 and Sport-News→g2.
     */
    fun getAppTopics() {
        // LinkedHashMap keeps the topics in config order.
        val topics = LinkedHashMap<String, String>()
        appConfig?.sections?.forEach { section ->
            topics[section?.name ?: ""] = section?.feedguid ?: ""
            section?.data?.forEach {
                if (it != null) {
                    // child sections are keyed as "child-parent"
                    if (section?.name != it.name) topics[it.name + "-" + section?.name] = it.feedguid ?: ""
                    else if (topics[section?.name].isNullOrEmpty()) topics[section?.name
                        ?: ""] = it.feedguid ?: ""
                }
            }
        }

        // Tab feed items are added after all sections, keyed by section name, so they overwrite
        // any section entry with the same key.
        appConfig?.tabs?.forEach {
            it?.`object`?.tabItems?.forEach {
                // Only tab items of type "feed" become topics.
                if (it.type == "feed") topics[it.data.sectionname ?: ""] = it.data.feedguid ?: ""
            }
        }

        _topics.value = topics
    }

    /**
     * Filters whatever the topic map holds right now, so each search narrows the previous result.
     * Calling getAppTopics restores the full list before a broader search. Matching is a
     * case-insensitive substring test, so an empty term keeps every key.
     */
    fun searchAppTopics(searchTerm: String) {
        val topics = _topics.value ?: HashMap<String, String>()
        val filteredTopics = LinkedHashMap<String, String>()
        for ((key, value) in topics) {
            if (key.contains(searchTerm, ignoreCase = true)) {
                filteredTopics[key] = value
            }
        }
        // The result is copied into a plain HashMap, whose iteration order does not have to follow
        // the config order.
        _topics.value = HashMap(filteredTopics)
    }

    fun getSignedInLabel(username: String? = null): String {
        // Null and empty names both count as absent and give the shorter wording.
        return if(username.isNullOrEmpty()) "You are signed in" else "You are signed in as"
    }

    val accountDeletionLabel: String get() {
        // Falls back to fixed text when the config has no login-page label for account deletion.
        return appConfig?.subscriptions?.loginpage?.deleteaccountbutton ?: "Request Account Deletion"
    }

    val deleteAccountDescription: String get() {
        // Returns an empty string when any link of the config chain is missing.
        return appConfig?.subscriptions?.login?.deleteAcountDescription ?: ""
    }

    /**
     * Merges config topics with the stored selection. With nothing stored, every topic is
     * subscribed through subscribeToAllTopics. Otherwise stored keys keep their saved flag and
     * topics not yet stored default to true: stored {A=false} with topics A and B gives {A=false,
     * B=true}. Stored keys no longer in the topic map are kept. This branch posts the map but does
     * not save it.
     */
    fun getSubscribedTopics() {
        // Reads the current topic map, which may be search-filtered, so getAppTopics has to run
        // first.
        val topics = _topics.value ?: HashMap<String, String>()
        val subscribedTopics = loadSubscribedTopics()
        if (subscribedTopics.isEmpty()) {
            subscribeToAllTopics(topics, subscribedTopics)
        } else {
            for ((key, value) in topics) {
                if (subscribedTopics.containsKey(key)) {
                    if (subscribedTopics[key] ?: false) {
                        subscribedTopics[key] = true
                    }
                } else {
                    subscribedTopics[key] = true
                }
            }
            _subscribedTopics.value = subscribedTopics
        }
    }

    /**
     * First-run path. It registers every topic with PushManager through updateSubscribedTopics,
     * marks each one true, then posts and saves the map.
     */
    private fun subscribeToAllTopics(
        topics: HashMap<String, String>,
        subscribedTopics: HashMap<String, Boolean>
    ) {
        for ((key, value) in topics) {
            updateSubscribedTopics(key, value, true)
            subscribedTopics[key] = true
        }
        // The local map is posted last and replaces any map that updateSubscribedTopics posted
        // during the loop.
        _subscribedTopics.value = subscribedTopics
        // Saves after posting because saveSubscribedTopics serialises the LiveData's current
        // value.
        saveSubscribedTopics()
    }

    /**
     * Completion callback that clearCache hands to AppUpdateManager. It ends the busy state and
     * switches to the CLEARDATA screen.
     */
    private val deleteListener = object : DeleteListener {
        override fun onFinished() {
            _isClearDataStarted.value = false
            _displayState.value = SettingsDisplayState.CLEARDATA
        }
    }

    /**
     * Null or empty input returns false without running the pattern. Otherwise the whole text must
     * match Android's email address pattern.
     */
    fun isValidEmail(target: CharSequence?) =
        if (TextUtils.isEmpty(target)) {
            false
        } else {
            Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }

    /**
     * Dispatches a tapped row by its type string. An unknown type only records the title. Types
     * that open a full sub-screen set updateDisplayState so the toolbar switches after the when;
     * "topics" changes the display state but keeps the current toolbar.
     */
    fun itemClicked(settingsItem: SettingsItem, context: Context) {
        this.settingsSubScreensTitle = settingsItem.title
        var updateDisplayState = false
        when (settingsItem.type) {
            "developerOptions" -> {
                _displayState.value = SettingsDisplayState.DEVELOPER
                updateDisplayState = true
            }
            "topics" -> {
                _displayState.value = SettingsDisplayState.TOPICSELECTOR
            }
            "version" -> {
                // Counts the tap. See buildTimesClickedToAllowDebugMode for the threshold.
                buildTimesClicked++
                if (buildTimesClicked >= buildTimesClickedToAllowDebugMode) {
                    requestDeveloperAccess(context)
                }
            }

            "tabselector" -> {
                _displayState.value = SettingsDisplayState.READINGSETTINGS
                updateDisplayState = true
            }
            "darkmode" -> {
                _displayState.value = SettingsDisplayState.DARKMODESETTINGS
                updateDisplayState = true
            }
            "audioqueue" -> {
                (context as MainActivity).audioViewModel!!.setAudioBannerState(
                    AudioBannerStates.AudioBannerDetails
                )
            }
            "contact" -> {
                // The row's value is the recipient address. If it is not a valid email address,
                // the tap does nothing.
                if (isValidEmail(settingsItem.value)) {
                    _resetTopNavigation.value = true
                    val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                        data = Uri.parse("mailto:${settingsItem.value}")
                        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that is not
                        // an activity.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        putExtra(Intent.EXTRA_EMAIL, settingsItem.value) // recipients
                    }

                    // Open email client if available
                    if (emailIntent.resolveActivity(context.packageManager) != null) {
                        // Runs only when resolveActivity found a handler, so a device without an
                        // email app simply does nothing.
                        ContextCompat.startActivity(context, emailIntent, null)
                    }
                }
            }

            "webview" -> {
                // The webview, faq, privacy and terms rows all open the row's value through
                // openWebview. A null value becomes an empty URL.
                openWebview(settingsItem.value ?: "", context = context)
            }

            "faq" -> {
                openWebview(settingsItem.value ?: "", context = context)
            }
            "login" -> {
                (context as MainActivity).loginWithBrowser(appConfig!!)
            }
            "editionsettings" -> {
                _displayState.value = SettingsDisplayState.EDITIONSSETTING
                updateDisplayState = true
            }
            "privacy" -> {
                openWebview(settingsItem.value ?: "", context = context)
            }
            "terms" -> {
                openWebview(settingsItem.value ?: "", context = context)
            }
            "PrivacyConsentManager" -> {
                SdkManagerInstance.getInstance()?.consentManager?.showPrivacyManager(context as MainActivity)
            }
            "resetAppCode" -> {
                // Deletes the stored config through deleteConfigAndReturnToCodeScreen.
                deleteConfigAndReturnToCodeScreen(context)
            }
            "helper" -> {
                // Posts a "ShowHelper" event on the SDK action bus for its listeners to handle.
                ActionEventBus.sendActionEvent(
                    ActionEvent("ShowHelper")
                )
            }
            "readingpreferences" -> {
                _displayState.value = SettingsDisplayState.READINGSETTINGS
                updateDisplayState = true
            }
            "data" -> {
                _displayState.value = SettingsDisplayState.DATAUSAGE
                updateDisplayState = true
            }
            "toggleNotification" -> {
                _displayState.value = SettingsDisplayState.PUSHSETTINGS
                updateDisplayState = true
            }
        }

        // Runs once after the when, so every sub-screen branch shares the same toolbar switch.
        if (updateDisplayState) {
            _toolBarState.value = ToolBarState.SETTINGBAR
        }
    }

    /**
     * Requests developer access to enable developer options
     * A dialog is shown where the user can enter an access code to enable the options
     */
    protected fun requestDeveloperAccess(context: Context) {
        // Any failure while building or showing the dialog is passed to ReaderManager.reportError.
        try {
            if (!hasShownDeveloperAccessPrompt) {
                // Set before the dialog is shown. Only the dismiss listener below clears it; since
                // the dialog is not cancelable, it closes through OK or cancel, and both trigger
                // that listener.
                hasShownDeveloperAccessPrompt = true
                val editText = EditText(context)
                editText.setHint(com.sollario.timessdk.R.string.developer_dialog_hint)
                var dialog = AlertDialog.Builder(context)
                    .setTitle(com.sollario.timessdk.R.string.developer_dialog_title)
                    .setMessage(com.sollario.timessdk.R.string.developer_dialog_desc)
                    .setCancelable(false)
                    .setView(editText)
                    .setPositiveButton(
                        android.R.string.ok
                    ) { dialogInterface, i ->
                        try {
                            // Checks the typed text through verifyDeveloperCode. A failure there
                            // is reported and the dialog still closes.
                            verifyDeveloperCode(editText.text.toString())
                        } catch (t: Throwable) {
                            ReaderManager.reportError(
                                ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t)
                            )
                        }
                    }
                    .setNegativeButton(android.R.string.cancel, null)
                    .setOnDismissListener(
                        DialogInterface.OnDismissListener {
                            // Lets the next qualifying version tap open a new dialog.
                            hasShownDeveloperAccessPrompt = false
                        }).create()
                dialog.show()
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t)
            )
        }
    }

    /**
     * Get what the user has entered into the developer access dialog
     * If they are correct, the developer options will be displayed
     * If they aren't correct, nothing will happen and the dialog will be closed
     *
     * @param developerCode
     */
    protected fun verifyDeveloperCode(developerCode: String) {
        try {
            // Empty input is ignored, and a wrong code changes nothing.
            if (!TextUtils.isEmpty(developerCode)) {
                // The typed text must equal the config's app short name exactly, including case.
                if (appConfig?.app?.shortname == developerCode) {
                    _isDebugMode.value = true
                    // Persisted so that init restores the unlocked state on the next launch.
                    sharedPreferences.edit()
                        .putBoolean("shouldShowDeveloperOptions", true).apply()
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t)
            )
        }
    }

    fun openWebview(url: String, context: Context) {
        // Marks the top navigation for reset before the URL is handed to the inherited openTab.
        this._resetTopNavigation.value = true
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        openTab(url, context)
    }

    fun deleteConfigAndReturnToCodeScreen(context: Context) {
        // Runs the delete use case in viewModelScope. On Success it records through
        // sharedPrefsHelper that no config is stored and starts the app again from its launcher, the
        // code screen, in place of this activity. Thrown exceptions and Error results both
        // become a snackbar event on the shared flow, using fixed fallback text when there is no
        // message.
        deleteAppConfigUseCase()
            .catch { exception ->
                _sharedFlow.emit(
                    ScreenEvents.ShowSnackbar(
                        exception.message ?: "Delete no worky"
                    )
                )
            }
            .onEach { result ->
                when (result) {
                    is Resource.Loading -> {

                    }
                    is Resource.Success -> {
                        sharedPrefsHelper.updateConfigStored(false)
                        // A new container, as the restarted app's start makes: no screen keeps the old publication's state.
                        AppController.init(context.applicationContext)
                        ReaderManager.restartApp(context as? Activity)
                    }
                    is Resource.Error -> {
                        _sharedFlow.emit(
                            ScreenEvents.ShowSnackbar(
                                result.message
                                    ?: "Delete no worky"
                            )
                        )
                    }
                }
            }
            .launchIn(viewModelScope)
    }

    fun clearCache(context: Context) {
        // Shows the busy state right away. It lasts until deleteListener.onFinished runs.
        _isClearDataStarted.value = true
        // One coroutine clears bookmarks, then downloads, then passes deleteListener to
        // AppUpdateManager, in that order.
        viewModelScope.launch {
            clearAllBookmarkUseCase.invoke()
            clearAllDownloadUseCase.invoke()
            AppUpdateManager.INSTANCE.clearCache(deleteListener)
        }
    }

    private fun readJsonFromAssets(application: Application): String {
        return try {
            // Reads the bundled "feed.json" asset as text. An IOException is logged and yields an
            // empty string.
            application.assets.open("feed.json").bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            Log.e("AppCodViewModel", "Failed to load AppConfig.json from assets")
            ""
        }
    }

    fun setDisplayState(state: SettingsDisplayState) {
        _displayState.value = state
    }

    fun resetToolbarState() {
        // Undoes the SETTINGBAR switch that itemClicked made.
        _toolBarState.value = ToolBarState.APPBAR
    }

    fun resetTopNavigation() {
        _resetTopNavigation.value = true
    }

    /**
     * Flips the stored reading mode: Live becomes Editions, and any other value becomes Live. Only
     * the preference is written, so readerPref changes only through observeSharedPreferences,
     * which must already be collecting.
     */
    fun updateReadingPrefs() {
        if (_readerPref.value == NavigationItem.Live.type) {
            sharedPreferences.edit()
                .putString(SharedPrefsConstants.PS_PREFS_KEY.name, NavigationItem.Editions.type).apply()
        } else {
            sharedPreferences.edit()
                .putString(SharedPrefsConstants.PS_PREFS_KEY.name, NavigationItem.Live.type).apply()
        }
    }

    fun observeSharedPreferences() {
        // Collects changes to the reading-mode key for the ViewModel's lifetime and reloads the
        // value each time. Every call starts another collector.
        viewModelScope.launch {
            sharedPreferences.observeChanges(
                SharedPrefsConstants.PS_PREFS_KEY.name
            ).collect {
                _readerPref.value =
                    sharedPreferences.getString(SharedPrefsConstants.PS_PREFS_KEY.name, NavigationItem.Live.type)
            }
        }
    }

    fun deleteAccount(context: Context) {
        // Opens the config's account-deletion URL in a tab. A null or empty URL opens nothing.
        val url = appConfig!!.subscriptions!!.login!!.deleteAccountUrl ?: ""
        if (url.length > 0) openTab(url, context)
    }

    fun toggleDownloadAsYouRead(isEnabled: Boolean) {
        // Writes to the reader SDK's user preferences, not the injected ones, and stores
        // "showPrompt" as false in the same edit.
        val userPrefs = ReaderPreferences.getUserPrefs()
        userPrefs.edit()
            .putBoolean("autoDownloadOnRead", isEnabled)
            .putBoolean("showPrompt", false)
            .apply();
    }

    /**
     * Returns the saved flag, or false when the key was never written.
     */
    fun getDownloadAsYouReadState(): Boolean {
        val userPrefs = ReaderPreferences.getUserPrefs()
        if (userPrefs.contains("autoDownloadOnRead")) {
            return userPrefs.getBoolean(
                "autoDownloadOnRead",
                false
            );
        }
        return false
    }

    /**
     * Clears the audio queue, stops and resets playback, then logs out through the inherited
     * security manager using the SDK's current activity. On success the inherited signed-in state
     * becomes false; a failure leaves it unchanged.
     */
    fun logOutUser() {
        // Clear the audio queue and stop playback
        SollaRioSdk.getSollaRioSdkContainer().audioHelper.queue.clear()
        SollaRioSdk.getSollaRioSdkContainer().audioHelper.stop()
        SollaRioSdk.getSollaRioSdkContainer().audioHelper.reset()
        val readerMode = sharedPreferences.getString(SharedPrefsConstants.PS_PREFS_KEY.name, null)
        val pushTopics = sharedPreferences.getString(SharedPrefsConstants.PUSH_TOPICS_KEY.name, null)
        val topicsMigrated = sharedPreferences.getBoolean(SharedPrefsConstants.NOTIFICATION_MIGRATION.name, false)
        val developerOptions = sharedPreferences.getBoolean("shouldShowDeveloperOptions", false)
        sharedPreferences.edit().clear()
            .putString(SharedPrefsConstants.PS_PREFS_KEY.name, readerMode)
            .putString(SharedPrefsConstants.PUSH_TOPICS_KEY.name, pushTopics)
            .putBoolean(SharedPrefsConstants.NOTIFICATION_MIGRATION.name, topicsMigrated)
            .putBoolean("shouldShowDeveloperOptions", developerOptions)
            .apply()
        val securityManager = this.securityManager
        val currentActivity = SdkManagerInstance.getInstance()?.readerManager?.activity
        securityManager?.logout(
            currentActivity!!,
            object : ISecurityCheckListener {
                override fun success() {
                    _signedIn.value = false
                }

                override fun failed(exception: ContentException) {
                }
            })
    }

    fun toggleDebugMode() {
        // Flips only the in-memory flag. Null counts as false, so a null value becomes true.
        _isDebugMode.value = _isDebugMode.value != true
    }

    val usersEmail: String? get() {
        // This accessor and the next two read from the security manager only when it is a
        // LiveAppSecurityManager; otherwise they return null.
        return (SdkManagerInstance.getInstance()?.readerManager?.securityManager as? LiveAppSecurityManager)?.usersEmailAddress
    }

    fun hasSubscriptionExpired(): Boolean? {
        return (SdkManagerInstance.getInstance()?.readerManager?.securityManager as? LiveAppSecurityManager)?.hasLoggedInUserSubscriptionExpired()
    }

    fun getUsersName(): String? {
        return (SdkManagerInstance.getInstance()?.readerManager?.securityManager as? LiveAppSecurityManager)?.usersName
    }

    val settingSubScreenTitle: String? get() {
        return this.settingsSubScreensTitle
    }

    fun closeOnboarding() {
        // Stores the onboarding-start flag as false in the app reader preferences.
        AppReaderPreferences.putBoolean(SharedPrefsConstants.ONBOARD_START.name, false)
    }

    /**
     * Parses the JSON map saved under PUSH_TOPICS_KEY. A missing or blank value gives a new empty
     * map. The returned map is mutable, and getSubscribedTopics edits it in place.
     */
    fun loadSubscribedTopics(): HashMap<String, Boolean> {
        val subscribedTopicsString: String =
            sharedPreferences.getString(SharedPrefsConstants.PUSH_TOPICS_KEY.name, "") ?: ""
        if (subscribedTopicsString.isNotBlank()) {
            val type = object : TypeToken<HashMap<String, Boolean>>() {}.type
            return Gson().fromJson(subscribedTopicsString, type)
        } else {
            return HashMap<String, Boolean>()
        }
    }

    fun saveSubscribedTopics() {
        viewModelScope.launch {
            // Serialises the map as it is when the coroutine runs, so it has to be posted first,
            // as subscribeToAllTopics does.
            val subscribedTopicsString = Gson().toJson(_subscribedTopics.value)
            sharedPreferences.edit()
                .putString(SharedPrefsConstants.PUSH_TOPICS_KEY.name, subscribedTopicsString).apply()
        }
    }

    /**
     * A topic switch of the push settings page: subscribes or unsubscribes the topic with the guid
     * the topic map holds for it, then saves the selection.
     */
    fun setSubscribedToTopic(topic: String, subscribed: Boolean) {
        updateSubscribedTopics(topic, _topics.value?.get(topic) ?: "", subscribed)
        saveSubscribedTopics()
    }

    /**
     * Posts a copy with one flag changed, so observers receive a new object rather than a map
     * mutated in place. With no map yet, it starts from an empty one.
     */
    fun updateSelectedMap(key: String, selected: Boolean) {
        var map = _subscribedTopics.value ?: HashMap<String, Boolean>()
        var updatedMap = HashMap(map)
        updatedMap[key] = selected
        _subscribedTopics.value = updatedMap
    }

    /**
     * Subscribing sends PushManager the guid, a slug of the topic name and, when the key is in the
     * topic map, that map's guid, and marks the key selected. Unsubscribing with a guid unselects
     * the key and drops that guid. With an empty guid it unselects every key that equals the topic
     * or whose second dash-separated part is the topic.
     */
    fun updateSubscribedTopics(topic: String, guid: String, subscribed: Boolean) {
        if (subscribed) {
            PushManager.getInstance().onTopicSelected(guid)
            if (topic.isNotEmpty()) {

                // also subscribe to the slugified topic name
                var optimalTopicName = topic
                    .trim()
                    .replace(" ", "-")
                    .replace("&", "and")
                    .replace("'", "")
                PushManager.getInstance().onTopicSelected(optimalTopicName)
            }

            // Looks up the guid stored for this key. It can differ from the guid argument, and
            // both are sent.
            var optimalTopicGuid = _topics.value?.get(topic);

            if (optimalTopicGuid != null) {
                updateSelectedMap(topic, true)

                PushManager.getInstance().onTopicSelected(optimalTopicGuid)
            }


        } else {

            // Example with topic "News": keys "News" and "Sport-News" are both unselected, but
            // "News-Sport" is not. A key such as "A-News-B" also matches, because only the second
            // part is compared.
            if (guid.isEmpty()) {
                // without a guid, unselect every topic key that refers to this topic
                (_topics.value?.keys ?: emptySet<String>()).forEach { u ->
                    val split = u.split("-");
                    if (split.size > 1 && split[1] == topic) {
                        if (_topics.value?.get(u) != null) {
                            updateSelectedMap(u, false)
                            // Sends the topic name, not a guid, once for each matching key.
                            PushManager.getInstance().onTopicUnselected(topic)
                        }
                    } else if (split.size == 1 && split[0] == topic) {
                        updateSelectedMap(u, false)
                        PushManager.getInstance().onTopicUnselected(topic)
                    }
                }
            } else {

                updateSelectedMap(topic, false)

                PushManager.getInstance().onTopicUnselected(guid)
            }
        }
        // Writes into the map object currently held, so this line alone notifies no observers. The
        // updateSelectedMap calls above are what post new maps.
        _subscribedTopics.value?.set(topic, subscribed)
    }

    fun toggleFitToWidth(isEnabled: Boolean) {
        // Applies fit-to-width to the live config manager immediately and stores it as the
        // "isBroadsheet" user preference.
        ReaderManagerInstance.getInstance().configManager.isBroadsheet = isEnabled
        ReaderPreferences.addPref(
            "user_preferences",
            "isBroadsheet",
            isEnabled
        );
    }

    fun getFitToWidthSetting(): Boolean {
        return ReaderManagerInstance.getInstance().configManager.isBroadsheet;
    }

    fun getDpsSetting(): Boolean {
        // The setting is inverted: double-page spread counts as on when single-page mode is not
        // forced.
        return !ReaderManagerInstance.getInstance().configManager.isForceSinglePageSpread;
    }

    fun toggleDpsMode(isEnabled: Boolean) {
        // The stored value is inverted as well, so enabling double-page spread saves
        // shouldForceSinglePageMode as false.
        ReaderManagerInstance.getInstance().configManager.isForceSinglePageSpread = !isEnabled
        ReaderPreferences.addPref(
            "user_preferences",
            "shouldForceSinglePageMode",
            !isEnabled
        );
    }

    /**
     * Builds a single-choice dialog from two parallel resource arrays: the label is at
     * delayOptions[i] and the value at delayValues[i]. Each radio button's tag holds its index,
     * the check listener copies that index into selected, and OK applies delayValues[selected] to
     * the auto cleaner and refreshes the label. Exceptions go to NewsstandManager.reportError.
     * With no options, no dialog appears.
     */
    fun showAutoDeleteOptions(context: Context) {
        try {
            val delayValues = context.resources.getIntArray(R.array.forceClear_intValues)
            // Shared by the listeners below. It stays -1 until a button is checked or the current
            // interval is found.
            var selected = -1
            val delayOptions = context.resources.getStringArray(R.array.forceClear_delayOptions)
            val entries: Int = delayOptions.size

            if (entries > 0) {
                val delayLimit =
                    context.resources.getDimensionPixelSize(R.dimen.options_height)
                val layout = LinearLayout(context)
                layout.layoutParams = LinearLayout.LayoutParams(-2, -2)

                val radioGroup = RadioGroup(context)

                radioGroup.orientation = RadioGroup.VERTICAL
                layout.addView(radioGroup)

                val margin =
                    context.resources.getDimensionPixelSize(R.dimen.options_margin)

                val halfMargin = context.resources.getDimensionPixelSize(R.dimen.options_halfMargin)

                val groupParams = LinearLayout.LayoutParams(-2, -2)
                // The group is inset by twice the margin on each side, and each row by one margin.
                groupParams.leftMargin = margin * 2
                groupParams.rightMargin = margin * 2
                radioGroup.layoutParams = groupParams

                val builder = AlertDialog.Builder(context)
                builder.setView(layout)
                builder.setMessage(R.string.forceClear_dialog_message)
                builder.setNegativeButton(
                    android.R.string.cancel
                ) { dialog, which ->
                    try {
                        dialog.dismiss()
                    } catch (e: Exception) {
                        val contentException =
                            ContentException(
                                ContentException.Reason.EXCEPTION,
                                SettingsFragment.TAG
                            )
                        contentException.setInternalException(e)
                        NewsstandManager.reportError(contentException)
                    }
                }
                builder.setPositiveButton(
                    android.R.string.ok
                ) { dialog, which ->
                    try {
                        // Maps the chosen index back to its value. The first argument to
                        // setPurgeTimeInDays is false only when that value is -1.
                        val forceClearIntervalInDays = delayValues[selected]
                        ReaderManagerInstance.getInstance().autoCleaner.setPurgeTimeInDays(
                            forceClearIntervalInDays != -1,
                            forceClearIntervalInDays, false, null
                        );
                        // Refreshes autoDeletePref so the settings row shows the new label.
                        getAutoDeleteInterval(context)
                        dialog.dismiss()
                    } catch (e: Exception) {
                        val contentException =
                            ContentException(
                                ContentException.Reason.EXCEPTION,
                                SettingsFragment.TAG
                            )
                        contentException.setInternalException(e)
                        NewsstandManager.reportError(contentException)
                    }
                }
                val optionsParams = LinearLayout.LayoutParams(-2, delayLimit)
                optionsParams.leftMargin = margin
                optionsParams.rightMargin = margin
                radioGroup.setOnCheckedChangeListener { group, checkedId ->
                    try {
                        // Reads back the index stored in the checked button's tag.
                        selected = group.findViewById<View>(checkedId)!!.tag as Int
                    } catch (e: Exception) {
                        val contentException =
                            ContentException(
                                ContentException.Reason.EXCEPTION,
                                SettingsFragment.TAG
                            )
                        contentException.setInternalException(e)
                        NewsstandManager.reportError(contentException)
                    }
                }

                for (x in 0 until entries) {
                    val radioButton = RadioButton(context)
                    // Removes any text transformation so the translated label shows exactly as
                    // returned.
                    radioButton.transformationMethod = null
                    radioButton.layoutParams = optionsParams
                    radioButton.gravity = 16
                    radioButton.setPadding(margin, halfMargin, margin, halfMargin)
                    //saving the index as a tag so that we can use it onCheckedChanged
                    radioButton.tag = x
                    val option: String = delayOptions[x]
                    // Each label is passed through TranslateString before it is shown.
                    radioButton.text = TranslateString.getTranslation(option)
                    radioGroup.addView(radioButton)
                }

                // Preselects the interval currently set on the auto cleaner. If that interval is
                // not in delayValues, no button starts checked.
                selected = delayValues.indexOf(
                    ReaderManagerInstance.getInstance().autoCleaner.selectedInterval
                );
                if (selected != -1) {
                    // Finding the child by index works because the buttons were added in array
                    // order. The check also fires the listener, which sets selected to the same
                    // index.
                    radioGroup.check(radioGroup.getChildAt(selected).id)
                }

                builder.show()
            }
        } catch (e: Exception) {
            val contentException =
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    SettingsFragment.TAG
                )
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * Posts the label of the currently selected auto-delete interval
     *
     * @param context
     */
    fun getAutoDeleteInterval(context: Context) {
        // Finds the current interval's position in delayValues and posts the label at that
        // position in delayOptions. Nothing is posted when there is no auto cleaner or the
        // interval is not one of the options.
        val autoCleaner = ReaderManagerInstance.getInstance().getAutoCleaner()
        if (autoCleaner != null) {
            val delayValues = context.resources.getIntArray(R.array.forceClear_intValues)
            val pos = delayValues.indexOf(autoCleaner.getSelectedInterval())
            val delayOptions = context.resources.getStringArray(R.array.forceClear_delayOptions)
            delayOptions.getOrNull(pos)?.let { _autoDeletePref.value = it }
        }

    }

    /** Whether the device has a connection (the login page asks before it sends). */
    fun isDeviceOnline(context: Context): Boolean = com.sollario.utilities.NetworkUtils.isConnected(context)

    /**
     * Decides whether to offer sign-up. It returns true only when the user is logged in, the
     * subscription check returns exactly false and data capture returns exactly true; a null from
     * either check counts as no. The login check runs on the IO dispatcher, the other two on Main.
     */
    suspend fun showSignUp(): Boolean {
        var userLoggedIn = false
        var userHasSubscription: Boolean? = null
        var shouldShowDatacapture: Boolean? = null

        withContext(Dispatchers.IO) {
            userLoggedIn = SdkManagerInstance.getInstance()?.readerManager?.securityManager?.isLoggedIn == true
        }

        withContext(Dispatchers.Main) {
            userHasSubscription =
                SdkManagerInstance.getInstance()?.readerManager?.securityManager?.hasSubscription()
            shouldShowDatacapture = shouldShowDataCapture()
        }

        return userHasSubscription == false && shouldShowDatacapture == true && userLoggedIn
    }

    fun showDataCaptureScreen() {
        // Clears the tabs and disables the settings display before switching the SDK view manager
        // to data capture. No switch happens if the view manager is not an SdkViewManager.
        viewModelScope.launch {
            withContext(Dispatchers.Main) {
                // set the state and navigate
                _tabsList.value = emptyList()
                _displayState.value = SettingsDisplayState.Disabled
                (SdkManagerInstance.getInstance()?.readerManager?.viewManager as? SdkViewManager)?.setDataCaptureUIState(
                    DataCaptureUIState.ViewDataCapture
                )
            }
        }
    }

    /**
     * This method and the two after it send a fixed event name with an empty property map. They do
     * nothing unless the tracking manager is an ISdkTrackingManager.
     */
    fun trackSettingsTabEvent() {
        (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.trackEvent(
            "com.sollario.feedEdition.settingsTab",
            HashMap<String, Any>()
        )
    }

    fun trackSettingsScreenEvent() {
        (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.trackEvent(
            "screen.Settings",
            HashMap<String, Any>()
        )
    }

    fun trackMyAccountScreenEvent() {
        (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.trackEvent(
            "screen.sollario.articleSDK.Settings.MyAccount",
            HashMap<String, Any>()
        )
    }

    /** Set while the cache is being cleared (the data usage page's clear button). */
    var openLoadingBar: MutableState<Boolean> = mutableStateOf(false)

    /** Sends a one-off event to the screen. */
    fun sendEvent(event: ScreenEvents) {
        viewModelScope.launch { _sharedFlow.emit(event) }
    }

    /** Opens the subscribe page of the config in a browser tab. */
    fun openLinkInBrowser(context: Context) {
        appConfig?.subscriptions?.loginpage?.subscribeurl?.let { openTab(it, context) }
    }

    /** Writes to the address of the settings' contact row, as tapping that row does. */
    fun launchContactUs() {
        val contact = _tabsList.value?.flatMap { it.items }?.firstOrNull { it.type == "contact" } ?: return
        val context = SdkManagerInstance.getInstance()?.readerManager?.activity ?: return
        itemClicked(contact, context)
    }

    /** Whether the config asks subscribers for their details (the data capture form). */
    fun shouldShowDataCapture(): Boolean {
        return appConfig?.subscriptions?.datacaptureform?.items.isNullOrEmpty().not()
    }

    /** A subscriber who is not signed in confirms the subscription by giving their details. */
    suspend fun checkSubscriptionState(): Boolean {
        return shouldShowDataCapture()
    }

    fun showConfirm() {
        showDataCaptureScreen()
    }
}
