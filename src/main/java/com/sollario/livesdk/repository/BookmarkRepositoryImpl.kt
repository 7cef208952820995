package com.sollario.livesdk.repository

import com.sollario.livesdk.data.dao.BookmarkDao
import com.sollario.livesdk.data.entity.BookmarkEntity
import com.sollario.livesdk.data.model.BookmarkRepository

/**
 * Bookmarks live in the bookmark table: a row for an item's key means it is bookmarked. A toggle
 * removes an existing row, or adds one stamped with the current time.
 */
class BookmarkRepositoryImpl(private val bookmarkDao: BookmarkDao) : BookmarkRepository {

    override suspend fun changeBookmarkStatusOfArticle(articleId: String, type: String, json: String) {
        if (bookmarkDao.getBookmark(articleId) != null) {
            bookmarkDao.deleteBookmark(articleId)
        } else {
            bookmarkDao.insertBookmark(BookmarkEntity(articleId, type, json, System.currentTimeMillis()))
        }
    }
}
