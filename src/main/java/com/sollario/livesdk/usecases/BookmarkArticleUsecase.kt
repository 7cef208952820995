package com.sollario.livesdk.usecases

import com.sollario.livesdk.data.model.BookmarkRepository
import com.sollario.livesdk.presentation.Resource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Toggles the bookmark of an article, video or puzzle (type ARTICLE, VIDEO or PUZZLE) by its key;
 * json is kept with the bookmark. Emits Loading, then Success(true) or Error.
 */
class BookmarkArticleUsecase(private val bookmarkRepository: BookmarkRepository) {
    operator fun invoke(articleId: String, type: String, json: String = ""): Flow<Resource<Boolean>> = flow {
        try {
            emit(Resource.Loading())
            bookmarkRepository.changeBookmarkStatusOfArticle(articleId, type, json)
            emit(Resource.Success(true))
        } catch (e: Exception) {
            emit(Resource.Error(e.message ?: "An error occured when storing the bookmark"))
        }
    }
}
