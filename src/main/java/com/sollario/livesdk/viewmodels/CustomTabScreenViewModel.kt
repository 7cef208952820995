/*
 * Backs a tabbed screen. At creation it loads the app config in the background and sets
 * appConfigFetched to true once appConfig is stored, so observers can wait on that flag. Tabs
 * arrive separately through createTabs as a Base64-encoded JSON list and are published on tabs.
 * findStartPage searches that published list and trackSectionView reports section views to the
 * reader SDK.
 */
package com.sollario.livesdk.viewmodels

import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.appconfig.TabItems
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import java.nio.charset.Charset
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CustomTabScreenViewModel(private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase) :
    ViewModel() {
    var appConfig: AppConfig? = null
    // No value until createTabs: the screen draws nothing before its tabs are delivered.
    private val _tabs: MutableLiveData<List<TabItems>> = MutableLiveData()
    val tabs: LiveData<List<TabItems>> get() = _tabs
    private val _appConfigFetched: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val appConfigFetched = _appConfigFetched.asStateFlow()

    init {
        viewModelScope.launch {
            appConfig = getAppConfigResponseUseCase()
            _appConfigFetched.value = true
        }
    }

    fun createTabs(json: String?) {
        // Decodes the Base64 text to bytes, reads them as UTF-8 JSON and lets Gson build the list.
        // Because the result is set directly as the LiveData value, this must be called on the
        // main thread.
        val byte = Base64.decode(json, Base64.DEFAULT)
        val string = String(byte, Charset.forName("UTF-8"))
        val listType = object : TypeToken<ArrayList<TabItems>>() {}.type
        val list: ArrayList<TabItems> = Gson().fromJson(string, listType)
        _tabs.value = list
    }

    fun findStartPage(guid: String): Int {
        // The index counts only tabs that carry data, so the result is a position among those
        // tabs. For tabs [no data, feedguid a, feedguid b] and guid b, the result is 1, not 2. No
        // match, or no tabs yet, gives 0.
        var index = 0
        _tabs.value?.forEach {
            if (it.data != null) {
                if (it.data?.feedguid == guid) {
                    return index
                }
                index++
            }
        }
        return 0
    }

    fun trackSectionView(sectionName: String){
        val params = hashMapOf<String, Any?>(
            Pair("%SECTION%", sectionName),
            Pair("%SECTION_NAME%", sectionName),
            Pair("%DATE%", System.currentTimeMillis().toString()),
            Pair("%PARENT_SECTION_NAME%", sectionName)
        )
        (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.trackEvent("com.sollario.article.sectionView",
            params
        )
    }
}
