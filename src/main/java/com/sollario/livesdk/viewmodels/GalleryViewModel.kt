/*
 * Loads one article's images for a gallery screen and reports a gallery-view tracking event.
 * fetchImages reads the app config first. It then starts a coroutine in the view model's scope
 * that fetches the article by id and sends the tracking event using the config's content access
 * levels. Only after that does it publish the article's images through the images LiveData.
 */
package com.sollario.livesdk.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.article.ImagesItem
import com.sollario.livesdk.repository.ArticleRepository
import com.sollario.livesdk.tracking.LiveAppTrackingManager
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GalleryViewModel(
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase,
    private val articleRepository: ArticleRepository
) : ViewModel() {
    /**
     * Written only on the main dispatcher; observers read it through images.
     */
    private val _images = MutableLiveData<List<ImagesItem>>()
    val images: LiveData<List<ImagesItem>> get() = _images
    private var config: AppConfig? = null

    suspend fun fetchImages(guid: String?, sectionName: String?) {
        // Stored in a field so the coroutine launched below can read the access levels.
        config = getAppConfigResponseUseCase.invoke()
        viewModelScope.launch {
            // A null guid is looked up as an empty string rather than skipping the fetch.
            val singleArticle = articleRepository.getSingleArticleById(guid ?: "")
            val access = config?.app?.contentAccessLevel as Map<String, String>?
            trackGalleryOpening(singleArticle, sectionName, access)
             withContext(Dispatchers.Main) {
                 // A missing article or image list publishes null to observers.
                 _images.value = singleArticle?.images
             }
        }
    }

    fun trackGalleryOpening(article: ArticlesItem?, sectionName: String?, access: Map<String, String>?){
        // Prepared article parameters are used only when the reader manager's tracking manager is
        // a LiveAppTrackingManager; otherwise the event starts from an empty map.
        val params = (SdkManagerInstance.getInstance()?.readerManager?.trackingManager as? LiveAppTrackingManager)?.prepareArticleEventParameters(false, article, access) ?: HashMap()
        // Set after preparation, so these keys overwrite any same keys already in params.
        params["%SECTION%"] = sectionName
        params["%SECTION_NAME%"] = sectionName
        params["%CATEGORY%"] = article?.category
        (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.trackEvent("com.sollario.article.galleryView", params)
    }
}
