package com.sollario.livesdk.usecases

import com.sollario.livesdk.data.dao.ArticleDao
import com.sollario.livesdk.data.mapper.ArticleEntityMapper
import com.sollario.livesdk.screens.searchscreen.SearchEntityMapper
import com.sollario.livesdk.viewmodels.SearchData

/**
 * Stores a bookmarked search result as an article row under its bookmark key, so the bookmarks
 * list (bookmarks joined with articles) shows it.
 */
class StoreSearchResultIntoDatabaseUsecase(
    private val articleDao: ArticleDao,
    private val searchEntityMapper: SearchEntityMapper,
    private val articleEntityMapper: ArticleEntityMapper
) {
    suspend operator fun invoke(searchData: SearchData) {
        val entity = articleEntityMapper.mapModelToEntity(searchEntityMapper.mapModelToEntity(searchData))
        entity.uniqueKey = searchData.uniqueId
        articleDao.upsertArticle(entity)
    }
}
