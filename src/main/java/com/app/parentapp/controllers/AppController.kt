package com.app.parentapp.controllers

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.app.parentapp.navigation.NavigationItem
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.data.dao.ReceiptDao
import com.sollario.livesdk.di.SollaRioSdkContainerImpl

/**
 * Controller that passes settings and sign in events to the UI through live data.
 */
object AppController : AppControllerListener {

    private val _settingsScreenSelected = MutableLiveData<Boolean>()
    val settingsScreenSelected: MutableLiveData<Boolean>
        get() = _settingsScreenSelected

    private val _signInSelected = MutableLiveData<Boolean>()
    val signInSelected: MutableLiveData<Boolean>
        get() = _signInSelected

    /**
     * Called to create and init the SollaRio sdk container.
     * @param context
     */
    fun init(context: Context) {
        // The container is assigned before its init runs, and getReceiptDao reads this same
        // container, so init must be called first. Calling init again replaces the container with
        // a new instance.
        SollaRioSdk.sollaRioSdkContainer = SollaRioSdkContainerImpl()
        SollaRioSdk.sollaRioSdkContainer.init(context)
    }

    fun getReceiptDao(): ReceiptDao? {
        return SollaRioSdk.sollaRioSdkContainer.receiptDao
    }

    /**
     * Posts whether the settings screen is currently showing to settingsScreenSelected.
     */
    override fun settingsPageOpen(showingSettings: Boolean) {
        // postValue may be called from any thread. If several values are posted before the main
        // thread runs, observers see only the last.
        _settingsScreenSelected.postValue(showingSettings)
    }


    /**
     * When the user selects the configured sign in button, this event posts the
     * users selection to the signInSelected live data.
     */
    override fun signInSelected(showLogin: Boolean) {
        _signInSelected.postValue(showLogin)
    }



    /**
     * Get the top navigation routes of the first right and left header tabs of a json config.
     * @return list of route prefixes, the part of each route before the first "/".
     */
    fun getTopNavigation(appConfig: AppConfig): List<String> {

        val list = ArrayList<String>()

        // Only the first right tab is read. Blank or unknown types add nothing.
        appConfig.header?.righttab?.firstOrNull()?.type?.let {
            if (it.isNotBlank()) {
                val actionId = findTopNavigationRoute(it)
                if (actionId.isNotBlank()) {
                    // Keeps only the part before the first "/", so "a/b/c" becomes "a". A route
                    // with no "/" is kept whole.
                    list.add(actionId.substringBefore("/"))
                }
            }
        }

        // The right tab is added before the left, so the list holds at most two entries in that
        // order, and duplicates are kept.
        appConfig.header?.lefttab?.firstOrNull()?.type?.let {
            if (it.isNotBlank()) {
                val actionId = findTopNavigationRoute(it)
                if (actionId.isNotBlank()) {
                    list.add(actionId.substringBefore("/"))
                }
            }
        }

        return list
    }

    /**
     * Returns "" when no NavigationItem type matches, and getTopNavigation skips that result.
     */
    private fun findTopNavigationRoute(type: String?): String {
        return if (type == NavigationItem.Live.type) {
            NavigationItem.Live.route
        } else if (type == NavigationItem.Editions.type) {
            NavigationItem.Editions.route
        } else if (type == NavigationItem.Play.type) {
            NavigationItem.Play.route
        } else if (type == NavigationItem.Watch.type) {
            NavigationItem.Watch.route
        } else if (type == NavigationItem.MyContent.type) {
            NavigationItem.MyContent.route
        } else if (type == NavigationItem.Settings.type) {
            NavigationItem.Settings.route
        } else if (type == NavigationItem.Search.type) {
            NavigationItem.Search.route
        } else if (type == NavigationItem.Feed.type) {
            NavigationItem.Feed.route
        }else if (type == NavigationItem.TopicSelector.type) {
            NavigationItem.TopicSelector.route
        } else ""
    }
}
