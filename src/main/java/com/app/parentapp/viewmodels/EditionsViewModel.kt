/*
 * Loads the known app config, optionally waits for a downloadable primary font, registers a brand
 * colour with the reader styling manager, then fetches publications on a PSThreadManager task. On
 * success it builds an EditionTabArchive on the UI thread and publishes it through
 * todaysPaperFragment. When that fragment reports ready, it tracks an archive screen event and
 * receives a flat PublicationModel list from buildArchive. refreshArchiveFragment gates
 * setupArchiveFragment with a timestamp that is only set after a successful config response.
 */
package com.app.parentapp.viewmodels

import android.content.Context
import android.graphics.Typeface
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.parentapp.R
import com.app.parentapp.text.DownloadableFonts
import com.app.parentapp.ui.fragment.EditionTabArchive
import com.app.parentapp.usecase.GetKnownAppConfigUseCase
import com.app.parentapp.usecase.GetPublicationsUseCase
import com.sollario.configlib.model.Archive
import com.sollario.livesdk.data.entity.AppConfigEntity
import com.sollario.livesdk.presentation.Resource
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.config.PSConfigGenericReaderSettings
import com.sollario.reader_sdk.component.styling.PSColor
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import com.sollario.utilities.ColourUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@HiltViewModel
open class EditionsViewModel @Inject constructor(
    private val getPublicationsUseCase: GetPublicationsUseCase,
    private val getKnownAppConfigUseCase: GetKnownAppConfigUseCase,
) : ViewModel() {

    /**
     * 1000 * 60 * 360 = 21,600,000 ms, which still fits in an Int before being widened to Long.
     */
    private val maximumTimeAllowedBetweenRefresh = (1000 * 60 * 360).toLong() // 6 hours

    /**
     * Starting at 0 means the first refreshArchiveFragment call always passes the gate, because
     * the current epoch millis are far beyond six hours.
     */
    private var timeStampSinceLastRefresh: Long = 0
    /**
     * Reassigned from R.font.primary on every updateArchiveConfig call, even when the config turns
     * out to be null.
     */
    var mPrimaryFont: Typeface? = null
    protected open var _todaysPaperFragment: MutableLiveData<Fragment> = MutableLiveData(null)
    val todaysPaperFragment get() = _todaysPaperFragment

    /**
     * Flattens every archive's items into one PublicationModel per item; null data gives null, an
     * empty list gives an empty result, and null archives or items are skipped.
     */
    open fun buildArchive(
        data: List<Archive?>?,
        saveEditionLastViewedPage: Boolean?,
        editionDateFormat: String?
    ): java.util.ArrayList<PublicationModel>? {
        if (data == null) return null

        val newArchive = java.util.ArrayList<PublicationModel>()

        for (archiveObject in data) {
            if (archiveObject == null) continue

            // Get Edition Date, used to describe the edition as a whole
            var archiveDateAsCalendarTime: Long? = null
            // Every item of this archive shares this one timestamp; it stays null when the archive
            // has no start date.
            archiveObject.dateselectorstartdate?.also { dateselectorstartdate ->
                val sdf = SimpleDateFormat("MM/yyyy", Locale.getDefault())
                // With UTC and only month and year given, "03/2021" parses to midnight UTC on 1
                // March 2021, so the result does not shift with the device's zone.
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                archiveDateAsCalendarTime = sdf.parse(dateselectorstartdate)?.time
            }

            // If we have Items
            val archiveItems = archiveObject.items
            if (archiveItems != null) {
                for (itemObject in archiveItems) {

                    // A GUID falls back to applicationGUID; an item with neither produces no model
                    // at all.
                    itemObject ?: continue

                    // Bail if we don't have a GUID
                    val editionGUID = itemObject.guid ?: itemObject.applicationGUID ?: continue

                    // If the group name is Empty or we have only one item per group, use the Archive name
                    val finalItemName = (if ((archiveItems.size != 1) && itemObject.name?.isNotEmpty() == true) {
                        itemObject.name
                    } else archiveObject.name) ?: ""

                    newArchive.add(
                        PublicationModel(
                            pubGuid = editionGUID,
                            pubName = finalItemName,
                            pubType = itemObject.type,
                            showDatePicker = itemObject.datepicker,
                            datePickerStartTimestamp = archiveDateAsCalendarTime,
                            editionDateFormat = editionDateFormat,
                            saveEditionLastViewedPage = saveEditionLastViewedPage,
                        )
                    )
                }
            }
        }

        return newArchive
    }

    /**
     * The timestamp is only advanced on a config Success, so failed loads do not block the next
     * refresh.
     */
    fun refreshArchiveFragment(context: Context) {
        // Do not overapi call if called within a certain time frame
        if (System.currentTimeMillis() - timeStampSinceLastRefresh < maximumTimeAllowedBetweenRefresh) return
        setupArchiveFragment(context)
    }

    fun setupArchiveFragment(context: Context) {
        // Each call launches a new collection in viewModelScope; thrown errors are printed and
        // dropped, and Error and Loading results do nothing.
        getKnownAppConfigUseCase.invoke().catch { error ->
            error.printStackTrace()
        }.onEach {
            // If data has been returned, update our data object
            when (it) {
                is Resource.Success -> {
                    timeStampSinceLastRefresh = System.currentTimeMillis()

                    val primaryFont = it.data?.app?.theme?.primaryfont
                    if (it.data != null && primaryFont != null) {
                        // When all four typefaces are already loaded they are used at once;
                        // otherwise the primary font is requested and the archive is built in the
                        // callback, which reads the DownloadableFonts fields only when it runs.
                        if (DownloadableFonts.primaryTypeface != null && DownloadableFonts.primaryBoldTypeface != null && DownloadableFonts.secondaryTypeface != null && DownloadableFonts.secondaryBoldTypeface != null) {
                            updateArchiveConfig(
                                context = context,
                                appConfigEntity = it.data,
                                typeFace = DownloadableFonts.primaryTypeface,
                                selectedTypeface = DownloadableFonts.primaryBoldTypeface,
                                secondaryTypeFace = DownloadableFonts.secondaryTypeface,
                                secondarySelectedTypeface = DownloadableFonts.secondaryBoldTypeface
                            )

                        } else {
                            DownloadableFonts.requestFont(
                                context = context,
                                fontName = primaryFont,
                                // Once the font has loaded, build the archive with the downloaded typefaces
                                fontRequestCallback = { _ ->
                                    updateArchiveConfig(
                                        context = context,
                                        appConfigEntity = it.data,
                                        typeFace = DownloadableFonts.primaryTypeface,
                                        selectedTypeface = DownloadableFonts.primaryBoldTypeface,
                                        secondaryTypeFace = DownloadableFonts.secondaryTypeface,
                                        secondarySelectedTypeface = DownloadableFonts.secondaryBoldTypeface
                                    )
                                }
                            )
                        }
                    } else {
                        // Without config data or a primary font name, the archive is built with
                        // every typeface left at its null default.
                        updateArchiveConfig(context, it.data)
                    }
                }
                is Resource.Error -> {}
                is Resource.Loading -> {
                }
            }
        }.launchIn(viewModelScope)
    }

    fun updateArchiveConfig(
        context: Context,
        appConfigEntity: AppConfigEntity?,
        typeFace: Typeface? = null,
        selectedTypeface: Typeface? = null,
        secondaryTypeFace: Typeface? = null,
        secondarySelectedTypeface: Typeface? = null
    ) {
        mPrimaryFont = context.resources.getFont(R.font.primary)

        // A null config stops here, after mPrimaryFont has already been set.
        appConfigEntity ?: return

        var brandColor = appConfigEntity.app?.theme?.brandcolor ?: "#000000"
        var containerColor = "#ffffff"
        var textColor = "#000000"

        // Converted before the inversion swap below, so the registered "brand" colour is always
        // the config's brand colour, never the white used for inverted ribbons.
        val configGenericColor =
            ColourUtils.convertRgbToColour(brandColor)


        ReaderManagerInstance.getInstance().stylingManager?.apply {
            // The dark variant is looked up from the styling manager's "reader_secondary" colour
            // in its "dark" style.
            addColor(
                PSColor.PSColorBuilder(
                    "brand",
                    configGenericColor
                ).addDarkStyle(getColor("reader_secondary", "dark")).build()
            )
        }

        // A missing flag counts as false.
        val useInvertedRibbonColors =
            appConfigEntity.app?.theme?.useinvertedribboncolors.takeIf { it != null } ?: false

        // For example, brand "#123456" inverted gives container "#123456", with brand and text
        // both "#ffffff".
        if (useInvertedRibbonColors) {
            // Move the brand colour to the tab container and use white for brand and text
            containerColor = brandColor
            brandColor = "#ffffff";
            textColor = "#ffffff"
        }

        // Everything below runs as a PSThreadManager task, so the fragment is created back on the
        // UI thread, where LiveData.value may be set.
        PSThreadManager.getInstance().submit {
            SdkManagerInstance.getInstance()?.readerManager?.configManager?.config?.reader?.settings?.let { settings ->
                if (settings is PSConfigGenericReaderSettings) {
                    // Overlay mode is forced only when the reader settings are the generic
                    // settings type; other settings are left untouched.
                    settings.navbarOverlayMode = true
                }
            }

            getPublicationsUseCase.invoke().catch { error ->
                error.printStackTrace()
            }.onEach {
                when (it) {
                    is Resource.Success -> {
                        PSThreadManager.getInstance().submitOnUiThread {
                            // A new fragment is built for every Success emission, and each one
                            // replaces the previous value of todaysPaperFragment.
                            EditionTabArchive(
                                tabTypeface = typeFace,
                                selectedTypeface = selectedTypeface,
                                secondaryTypeface = secondaryTypeFace,
                                secondarySelectedTypeface = secondarySelectedTypeface
                            ).apply {
                                mApiKey = appConfigEntity.app?.psreaderapikey
                                brandColour = brandColor
                                tabContainerColour = containerColor
                                tabTextColour = textColor
                                archiveDateAsEditionName =
                                    appConfigEntity.app?.archiveDateAsEditionName ?: false
                                useSecondaryFont = appConfigEntity.app?.theme?.ribbontheme?.useSecondaryFont ?: false
                                // The listener captures this emission's publication list;
                                // buildArchive gets null for both the last-viewed-page flag and
                                // the date format.
                                mReadyListener = {
                                    trackArchiveScreenEvent(it.data)
                                    // The pager exists once the reader is ready, so the list reaches its adapter.
                                    setPublicationsList(buildArchive(it.data, null, null))
                                }

                                _todaysPaperFragment.value = this
                            }
                        }
                    }
                    is Resource.Error -> {
                    }
                    is Resource.Loading -> {
                    }
                }
            }.launchIn(viewModelScope)
        }
    }


    /**
     * Sends an empty parameter map; nothing is tracked if the tracking manager is absent or is not
     * an ISdkTrackingManager.
     */
    fun trackHomeScreenEvent() {
        (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.apply {
            trackEvent("com.sollario.feedEdition.homeScreen", HashMap())
        }
    }

    fun trackArchiveScreenEvent(archive: List<Archive>?) {
        // The name is sent under a placeholder-style key; an empty name is still sent as "".
        val params = hashMapOf<String, Any>(
            "%PUBLICATION_NAME%" to getPublicationName(archive)
        )

        (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.apply {
            trackEvent("com.sollario.feedEdition.archiveScreen", params)
        }
    }

    /**
     * Applies the same naming rule as buildArchive, but only to the first item of the first
     * archive. "Daily" with "Morning" and "Evening" gives "Morning", while a single item gives
     * "Daily".
     */
    private fun getPublicationName(archive: List<Archive>?): String {
        var publicationName = ""

        try {
            if (archive?.isNotEmpty() == true) {
                val archiveObject = archive[0] ?: return publicationName
                val items = archiveObject.items ?: return publicationName
                val itemName = if (items.isEmpty()) "" else items[0]?.name ?: ""
                publicationName =
                    if (items.size == 1 || itemName.isEmpty()) (archiveObject.name ?: "")
                    else itemName
            }
        } catch (e: Throwable) {
            // Any throwable is printed and swallowed, so the method then returns "", because the
            // name is only assigned as the last step.
            e.printStackTrace()
        }

        return publicationName

    }

}
