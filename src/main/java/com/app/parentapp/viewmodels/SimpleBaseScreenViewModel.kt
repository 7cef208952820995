/*
 * Backs a screen by turning the app config into bottom tab items, reading and writing start-up
 * flags in AppReaderPreferences, and sending tracking events through the reader SDK. Tab items
 * flow from the config into a private MutableStateFlow that screens observe as bottomBarItems.
 * updateFirstLoad subscribes to a push topic for each section feed and clears the first-start flag
 * that shouldShowHelperScreens reads. Tab tracking keeps the last tracked tab name, so repeated
 * selections of one tab send only one event.
 */
package com.app.parentapp.viewmodels

import android.content.Context
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import com.app.parentapp.util.AppReaderPreferences
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.appconfig.TabsItem
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.messaging.push.PushManager
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.util.shared.SdkSdkSharedPrefsHelperImpl
import com.sollario.livesdk.util.shared.SharedPrefsConstants
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SimpleBaseScreenViewModel(
    context: Context,
    private val appConfigResponse: AppConfig?,
    getAppConfigResponseUseCase: GetAppConfigResponseUseCase,
    navController: NavHostController,
) : PaymentsViewModel(getAppConfigResponseUseCase) {

    /**
     * Starts null, so the first tracked tab always differs from it.
     */
    private var _lastSelectedTab: String? = null
    private val _bottomTabItems = MutableStateFlow<List<TabsItem>>(emptyList())
    val bottomBarItems: StateFlow<List<TabsItem>> get() = _bottomTabItems

    init {
        viewModelScope.launch {
            ActionEventBus.actionEvents().collect { event ->
                if (event.event == "DATACAPTURE") {

                }
            }
        }
    }

    /**
     * Defaults to true while the flag is unset; it turns false only after updateFirstLoad writes
     * it.
     */
    fun shouldShowHelperScreens(): Boolean? {
        return AppReaderPreferences.getBoolean(
            SharedPrefsConstants.FIRST_START_UP.name,
            true
        )
    }

    private fun pushNotificationsOptIn(appConfig: AppConfig?){
        //Subscribe to the push topic of every section feed
        appConfig?.sections?.forEach {
            // Sections or feedguids that are null subscribe to nothing.
            it?.feedguid?.let { feedguid ->
                PushManager.getInstance()
                    .onTopicSelected(feedguid)
            }
        }
    }

    fun updateFirstLoad(appConfig: AppConfig?) {
        pushNotificationsOptIn(appConfig)

        AppReaderPreferences.putBoolean(
            SharedPrefsConstants.FIRST_START_UP.name,
            false
        )
    }

    fun shouldShowOnBoardingScreens(appConfig: AppConfig?): Boolean {
        // The stored onboarding flag is read only when the config lists onboarding entries; a null
        // config or an empty list gives false.
        return if (!appConfig?.app?.onboarding.isNullOrEmpty()) {
            AppReaderPreferences.getBoolean(
                SharedPrefsConstants.ONBOARD_START.name,
                true
            )
        } else {
            false
        }
    }

    suspend fun fetchBottomNavigationItems(context: Context) {
        // Null tab entries are dropped, and a null config or tab list yields an empty list.
        val bottomBarItems = appConfigResponse?.tabs?.filterNotNull()?.toMutableList() ?: mutableListOf()

        val prefs = SdkSdkSharedPrefsHelperImpl(context)

        val sharedPreferences = context.getSharedPreferences(
            SharedPrefsConstants.PS_PREFS_KEY.name,
            Context.MODE_PRIVATE
        )

        // Setting a new list value pushes it to collectors of bottomBarItems.
        _bottomTabItems.value = bottomBarItems
    }

    fun trackBottomBarItemEvent(tabName: String) {
        // For the taps "Home", "Home", "News", only two events are sent.
        if(tabName != _lastSelectedTab) {
            val pros = hashMapOf<String, Any?>("%ITEM%" to tabName)
            (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.trackEvent(
                "com.sollario.feedEdition.tabItem",
                pros
            )

            _lastSelectedTab = tabName
        }
    }

    fun trackInitialLaunchEvents() {
        (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.apply {
            //Track the initial launch event
            trackEvent("com.sollario.feedEdition.appLaunch", HashMap())

            //Track the splash screen event
            trackEvent("com.sollario.feedEdition.splashScreen", HashMap())
        }

        // Written even when no ISdkTrackingManager is available, because a failed cast only skips
        // the tracking block.
        AppReaderPreferences.putBoolean(SharedPrefsConstants.APP_LAUNCH.name, true)
    }
}
