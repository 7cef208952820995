/*
 * Declares the facade the SDK exposes for configuration, settings and their menu, and
 * reader-manager access. It also covers listing, previewing and parsing editions, low-resolution
 * image choices, date formatting, app rating and the published-editions managers. It fixes only
 * signatures and defaults. Optional arguments default to null, so callers pass just what they
 * need, and several actions report through a Boolean result or a listener.
 */
package com.sollario.timessdk.sdk

import android.app.Application
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.sollario.configlib.model.AppRatingConfig
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.model.Settings
import com.sollario.configlib.util.CacheKeyListener
import com.sollario.configlib.util.ConfigListener
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.config.IConfigMenu
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.parser.BasicParser
import com.sollario.timessdk.sdk.published.IPublishedEditionsDownloadManager
import com.sollario.timessdk.sdk.published.IPublishedEditionsManager
import com.sollario.timessdk.util.ListEditionsListener
import com.sollario.utilities.Listeners

interface ISdkManager {
    var isDebugMode: Boolean
    val configModel: ConfigModel
    fun getLogo(templateEdition: TemplateEdition): String
    fun shouldDownloadOnWifiOnly(): Boolean
    val placeholderImageUrl: String?
    val placeholderImagePath: String?
    fun getReaderManager(): IReaderManager
    /**
     * Nullable, so callers must handle the case where no list-editions parser is supplied.
     */
    fun getListEditionsParser(): BasicParser<TemplateEdition>?
    val isUsingPublishedEditions: Boolean

    fun setConfigModel(
        configModel: ConfigModel,
        configListener: ConfigListener? = null
    )

    fun handleVersionClicked(clicked: View?)
    fun isSettingActive(configItem: IConfigItem): Boolean
    fun isSettingEnabled(configItem: IConfigItem): Boolean
    fun restartApp(context: AppCompatActivity)
    val appRatingConfig: AppRatingConfig?
    fun shouldAllowDoubleTapToZoom(): Boolean
    val currentTextSize: Float

    fun loadSettings(): Boolean
    fun transformSettingsMenu(settings: Settings): IConfigMenu

    fun initSdk(
        application: Application,
        apiKey: String?,
        startupListener: ReaderManager.StartupListener? = null
    )

    /**
     * Only applicationGuid must be passed; the cache key URL, the config URL and both listeners
     * default to null.
     */
    fun updateConfig(
        applicationGuid: String?,
        cacheKeyUrl: String? = null,
        configUrl: String? = null,
        cacheKeyListener: CacheKeyListener? = null,
        configListener: ConfigListener? = null
    ): Boolean

    /**
     * Asked per edition GUID, which may be null; getLowResImagesDefault below takes no edition.
     */
    fun shouldUseLowResImages(editionGuid : String?): Boolean
    fun getLowResImagesDefault(): Boolean
    val shouldAllowDoubleTapToZoomDefault: Boolean
    val applicationId: String?
    fun shouldPromptForAppRating(): Boolean
    fun getScreenDensityScale(): Float

    /**
     * Every argument defaults to null, so a call with no arguments compiles; editions reach the
     * caller through editionsListener.
     */
    fun downloadListEditions(
        url: String? = null,
        cacheBuster: String? = null,
        editionCount: Int? = null,
        publicationGuid: String? = null,
        editionsListener: ListEditionsListener? = null
    ): Boolean

    /**
     * Takes an already obtained Feed, which may be null, instead of a URL, with an optional
     * listener.
     */
    fun parseListEditions(
        feed: Feed?,
        guid: String?,
        editionsListener: ListEditionsListener? = null
    ): Boolean

    fun saveLowResEdition(editionGuid: String?)
    fun deleteEverything(context: AppCompatActivity?, listener: Listeners.CompleteFailedListener?)
    fun lowResNotAvailable()
    /**
     * Unlike most members here, editionGuid is non-null while both image arguments may be null,
     * and the result is a nullable String.
     */
    fun checkAsset(
        shouldUseLowRes: Boolean,
        image: String?,
        imageSmall: String?,
        editionGuid: String
    ) : String?

    fun formatTimeStampToDate(input: String?): String?
    fun formatTimeStampToShortDate(input: String?): String?
    fun downloadPreviewEditions(
        url: String? = null,
        cacheBuster: String? = null,
        editionCount: Int? = null,
        accountGuid: String? = null,
        applicationGuid: String? = null,
        publicationGuid: String? = null,
        editionsListener: ListEditionsListener? = null
    )
    /**
     * The getter may return null, whereas createPublishedEditionsManager returns a non-null
     * manager for the given reader and download managers.
     */
    fun getPublishedEditionsManager(): IPublishedEditionsManager?
    fun createPublishedEditionsManager(
        readerManager: IReaderManager,
        downloadManager: IPublishedEditionsDownloadManager
    ): IPublishedEditionsManager
}
