/*
 * Fetches search results for a term from the API, using the guid from the stored app config, and
 * parses the JSON with Gson into models through the mapper. It then marks each result whose
 * uniqueId matches a stored bookmark's articleId. The flow emits Success with the list, or Error
 * when the response is null or empty.
 */
package com.sollario.livesdk.usecases

import com.google.gson.Gson
import com.sollario.livesdk.data.dao.BookmarkDao
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.network.volley.SearchResult
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.AppConfigRepository
import com.sollario.livesdk.screens.searchscreen.SearchEntityMapper
import com.sollario.livesdk.viewmodels.SearchData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class PerformSearchUseCase(
   private val api: SollaRioApi,
   private val appConfigRepo: AppConfigRepository,
   private val searchEntityMapper: SearchEntityMapper,
   private val bookmarkDao: BookmarkDao
) {
   suspend operator fun invoke(searchTerm: String): Flow<Resource<List<SearchData>>> = flow {
      // The stored config, its app and its guid must all be non-null; otherwise the assertions
      // throw inside the flow, and nothing here catches that.
      val guid = appConfigRepo.getAppConfigFromStore()!!.app!!.guid!!
      val s = api.getSearchResults(searchTerm, guid)
      val bookmarks = bookmarkDao.getAllBookmarks()
      // Only a non-null, non-empty body is parsed, but the bookmarks are read either way.
      if(s.isNullOrEmpty().not()) {
         val models = Gson().fromJson(s, SearchResult::class.java).map { searchEntityMapper.mapEntityToModel(it) }
         // Mark every search result that is already bookmarked
         bookmarks.forEach { bookmark ->
            models.filter { it.uniqueId == bookmark.articleId }.forEach { it.bookmarkStatus = true }
         }
         emit(Resource.Success(models))
      } else {
         emit(Resource.Error("There was an error"))
      }
   }
}
