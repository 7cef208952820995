/*
 * Holds the topic-following state for a selector screen as Compose snapshot lists and saves it as
 * JSON in a DataStore preference. getSectionsFromConfig fills sectionsList with one followed entry
 * per subsection of each configured section. It must run before loadFollowedSections, which
 * matches saved entries against that list by section and subsection name. Toggle, follow-all and
 * unfollow-all change sectionsList and keep followingList and unFollowingList in step. Each then
 * writes the state in a viewModelScope coroutine and posts an UPDATED event on
 * TopicSelectorEventBus after the write returns.
 */
package com.sollario.livesdk.viewmodels

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.data.FollowingSectionData
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.util.shared.SdkSdkSharedPrefsHelperImpl
import com.sollario.livesdk.util.shared.SharedPrefsConstants
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.livesdk.bus.TopicSelectorEventBus
import com.sollario.livesdk.bus.event.TopicSelectorUpdateEvent
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class TopicSelectorViewModel(
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase
) : ViewModel() {

    /**
     * Master list from which the other lists are derived; entries are matched by the pair of
     * section name and subsection name, not by position.
     */
    val sectionsList: SnapshotStateList<FollowingSectionData> = mutableStateListOf()
    val followingList: SnapshotStateList<FollowingSectionData> = mutableStateListOf()
    val unFollowingList: SnapshotStateList<FollowingSectionData> = mutableStateListOf()
    val searchList: SnapshotStateList<FollowingSectionData> = mutableStateListOf()

    /**
     * Last loaded config; it is set and read only inside getSectionsFromConfig.
     */
    private var config: AppConfig? = null
    suspend fun getSectionsFromConfig() {
        config = getAppConfigResponseUseCase.invoke()

        val configList = arrayListOf<FollowingSectionData>()
        // Each subsection becomes one entry that starts as followed and carries its parent's
        // pinned flag, and a null name becomes the text "null" through toString. For a section A
        // with data x and y, this adds A/x and A/y.
        config?.sections?.forEach { section ->
            section?.data?.forEach { realSection ->
                configList.add(FollowingSectionData(section?.name.toString(), realSection?.name.toString(), true, section?.pinned == true))
            }
        }

        // Appends rather than replaces, so anything the list held before the call stays in it.
        sectionsList.addAll(configList)
    }

    fun toggleFollowing(sectionToToggle: FollowingSectionData, context: Context) {
        // Looks the entry up by names rather than equality, so a caller's copy with an old
        // following flag still matches; an unknown pair changes nothing, stores nothing and tracks
        // nothing.
        val index = sectionsList.indexOfFirst {
            (it.sectionName == sectionToToggle.sectionName && it.subSectionName == sectionToToggle.subSectionName)
        }
        if (index != -1) {
            // Replaces the row with a flipped copy so the snapshot list records a change.
            val updatedItem = sectionsList[index].copy(following = !sectionsList[index].following)
            sectionsList[index] =  updatedItem
            if (updatedItem.following == false) {
                followingList.indexOfFirst {
                    (it.sectionName == sectionToToggle.sectionName && it.subSectionName == sectionToToggle.subSectionName)
                }.let { followingIndex ->
                    if (followingIndex != -1) {
                        followingList.removeAt(followingIndex)
                    }
                }
                // Adds the new copy taken after the replacement, not the caller's argument.
                unFollowingList.add(sectionsList[index])
            } else {
                // Reinserts at the position of an older entry with the same names if one remains,
                // otherwise appends at the end.
                if (!followingList.contains(sectionsList[index])) {
                    val followingIndex =
                        followingList.indexOfFirst { (it.sectionName == sectionToToggle.sectionName && it.subSectionName == sectionToToggle.subSectionName) }
                    if ((followingIndex != -1) && (followingIndex < followingList.size)) {
                        followingList.add(followingIndex, sectionsList[index])
                    } else {
                        followingList.add(sectionsList[index])
                    }
                }

                // Drops every unfollowed entry with these names, not just the first.
                unFollowingList.removeIf { (it.sectionName == sectionToToggle.sectionName && it.subSectionName == sectionToToggle.subSectionName) }
            }
            storeFollowedList(context)
            // The event is sent only when the reader manager exists and its tracking manager
            // implements ISdkTrackingManager; otherwise the toggle goes untracked.
            val eventName = if (updatedItem.following) "action.topicAdded" else "action.topicRemoved"
            // Invoke the tracking manager
            (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.trackEvent(
                eventName, hashMapOf()
            )
        }
    }

    suspend fun loadFollowedSections(context: Context) {
        // Reads one value from the preference flow; an absent key yields the blank default and
        // takes the else branch.
        val savedSectionsData: String = SdkSdkSharedPrefsHelperImpl(context).getPreference(
            stringPreferencesKey(SharedPrefsConstants.TOPIC_PREFS_KEY.name), ""
        ).first()
        if (savedSectionsData.isNotBlank()) {
            // We should have the previous list of followed sections
            val savedSectionsData =
                Gson().fromJson(savedSectionsData, Array<FollowingSectionData>::class.java).toList()

            // Inflate the sections list to the correct follow status
            savedSectionsData
                .forEach { sortedSavedDataItem ->
                    sectionsList.filter {
                        (it.sectionName == sortedSavedDataItem.sectionName && (it.subSectionName == sortedSavedDataItem.subSectionName || sortedSavedDataItem.subSectionName.isNullOrBlank()))
                    }.forEach { sortedSectionsListItem ->
                        sortedSectionsListItem.following = sortedSavedDataItem.following
                        if (sortedSectionsListItem.following) {
                            // A saved entry with a blank subsection name matches every subsection
                            // of its section, so one saved row can add several entries here.
                            followingList.add(sortedSectionsListItem)
                        } else {
                            unFollowingList.add(sortedSectionsListItem)
                        }
                    }
                }

            // Inflate the sections list to the correct follow status
            updateBy(sectionsList, savedSectionsData)
            // The flags were set in place, on rows that may be drawn already: new copies redraw them.
            sectionsList.map { it.copy() }.let { sectionsList.clear(); sectionsList.addAll(it) }
            // Re-assign the unfollowing list from the sections list
            unFollowingList.clear()
            // Built from the fresh copies, so these rows are the same objects now held in
            // sectionsList.
            sectionsList.filter { !it.following }.forEach { unFollowingList.add(it) }
        } else {
            // With nothing saved, every configured entry counts as followed, matching the true
            // flag set in getSectionsFromConfig.
            followingList.clear()
            followingList.addAll(sectionsList)
            unFollowingList.clear()
        }
    }

    /**
     * Clears every flag first, so an entry missing from the saved list ends up unfollowed; where
     * several saved rows match, the last one wins. Example: sections A/x and A/y with saved [A/x
     * followed] leave A/x followed and A/y unfollowed.
     */
    private fun updateBy(receiver: List<FollowingSectionData>, other: List<FollowingSectionData>) {
        receiver.forEach { item ->
            item.following = false
            other.filter { otherItem ->
                (otherItem.sectionName == item.sectionName && (otherItem.subSectionName == item.subSectionName || otherItem.subSectionName.isNullOrBlank()))
            }.forEach { otherItem ->
                item.following = otherItem.following
            }
        }
    }

    fun storeFollowedList(context: Context) {
        val sdkSharedPrefsHelperImpl = SdkSdkSharedPrefsHelperImpl(context)
        val gson = Gson()

        // An empty list is stored as the whole sections list with each flag, so the saved data is
        // not blank and the unfollowed state is restored on load.
        val storeString = when(followingList.isEmpty()) {
            true -> gson.toJson(sectionsList)
            // A non-empty following list holds only followed rows, and on load updateBy marks
            // every row missing from it as unfollowed.
            false -> gson.toJson(followingList)
        }

        // The JSON is built before launch, so it reflects the lists at call time; the bus event is
        // sent only after the write returns.
        viewModelScope.launch {
            sdkSharedPrefsHelperImpl.storeStringValueInDataStore(
                SharedPrefsConstants.TOPIC_PREFS_KEY.name,
                storeString
            )
            TopicSelectorEventBus.sendTopicSelectorUpdateEvent(TopicSelectorUpdateEvent("UPDATED"))
        }
    }

    /**
     * Saves every entry with its current flag, so pinned entries that unFollowAllSections leaves
     * followed stay followed after a reload.
     */
    private fun storeAllSectionsAsUnfollowed(context: Context) {
        val sdkSharedPrefsHelperImpl = SdkSdkSharedPrefsHelperImpl(context)

        val storeString = Gson().toJson(sectionsList)

        viewModelScope.launch {
            sdkSharedPrefsHelperImpl.storeStringValueInDataStore(
                SharedPrefsConstants.TOPIC_PREFS_KEY.name,
                storeString
            )
            TopicSelectorEventBus.sendTopicSelectorUpdateEvent(TopicSelectorUpdateEvent("UPDATED"))
        }
    }

    fun handleBackPressed() {
    }

    fun followAllSections(context: Context) {
        // Copies rather than mutating, so each row counts as changed; followingList then holds
        // every entry in sectionsList order.
        val updatedList = sectionsList.map { it.copy(following = true) }
        sectionsList.clear()
        sectionsList.addAll(updatedList)
        followingList.clear()
        followingList.addAll(sectionsList.filter { it.following })
        unFollowingList.clear()
        // Store these in the preferences
        storeFollowedList(context)
    }

    fun unFollowAllSections(context: Context) {
        // Get a copy of the current list, setting the following status to the pinned status
        val updatedList: List<FollowingSectionData> = sectionsList.map {
            // Pinned entries keep following = true; all others become unfollowed.
            it.copy(following =  it.isPinned) }
        sectionsList.clear()
        sectionsList.addAll(updatedList)

        followingList.clear()

        unFollowingList.clear()
        // Every entry goes here, pinned ones included, while followingList stays empty.
        unFollowingList.addAll(updatedList)

        // Store these in the preferences
        storeAllSectionsAsUnfollowed(context)
    }

    /**
     * Matches the term against section names only, ignoring case and subsection names, and an
     * empty term matches every entry. Results are collected first and added in one call.
     */
    fun searchItems(searchTerm: String) {
        searchList.clear()
        val tempList = ArrayList<FollowingSectionData>()
        sectionsList.forEach { section ->
            if (section.sectionName.lowercase().contains(searchTerm.lowercase())) {
                tempList.add(section)
            }
        }
        searchList.addAll(tempList)
    }
}
