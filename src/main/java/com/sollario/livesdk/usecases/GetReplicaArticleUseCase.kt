/*
 * Fetches replica article JSON from the API, parses it through the reader's parser manager into a
 * popup content object, and emits Success or Error.
 */
package com.sollario.livesdk.usecases

import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.presentation.Resource
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.component.`object`.content.PopupContentObject
import com.sollario.reader_sdk.component.parser.content.PopupContentParser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetReplicaArticleUseCase(
    private val api: SollaRioApi
){
    /**
     * The API call runs only when the returned flow is collected, and its exceptions are not
     * caught here, so they reach the collector.
     */
    suspend operator fun invoke(articleGuid: String,
                        readerManager: IReaderManager?): Flow<Resource<PopupContentObject>>
    = flow {
        val data = api.getReplicaArticle(articleGuid)
        if (data != null && !data.isJsonNull){
            // A null reader manager or parser manager also leads to Error.
            val popupContentObject = readerManager?.parserManager?.parse(PopupContentParser(null), data.toString(), null) as PopupContentObject?
            if (popupContentObject != null) {
                emit(Resource.Success(popupContentObject))
            }else{
                emit(Resource.Error("There was an error"))
            }
        }else{
            emit(Resource.Error("There was an error"))
        }
    }
}
