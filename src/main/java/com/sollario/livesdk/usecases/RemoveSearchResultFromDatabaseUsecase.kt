/*
 * Maps a search result to a search entity, then to an article entity, sets that entity's key to
 * the result's uniqueId, and asks the article DAO to remove it.
 */
package com.sollario.livesdk.usecases

import com.sollario.livesdk.data.dao.ArticleDao
import com.sollario.livesdk.data.mapper.ArticleEntityMapper
import com.sollario.livesdk.screens.searchscreen.SearchEntityMapper
import com.sollario.livesdk.viewmodels.SearchData

/** Removes the article row StoreSearchResultIntoDatabaseUsecase stored for a search result. */
class RemoveSearchResultFromDatabaseUsecase(
    private val articleDao: ArticleDao,
    private val searchEntityMapper: SearchEntityMapper,
    private val articleEntityMapper: ArticleEntityMapper
) {
    suspend operator fun invoke(searchData: SearchData) {
        // The mapping matches StoreSearchResultIntoDatabaseUsecase step for step, so the entity
        // built here carries the same fields as the one stored.
        val entity = articleEntityMapper.mapModelToEntity(searchEntityMapper.mapModelToEntity(searchData))
        // The key is set after mapping, exactly as when storing, so the entity carries the key the
        // stored row was written under.
        entity.uniqueKey = searchData.uniqueId
        articleDao.removeArticleFromDB(entity)
    }
}
