/*
 * Gives EditionsListUsecase a flow that emits Loading and then Success(true), without fetching
 * anything.
 */
package com.sollario.livesdk.usecases

import com.sollario.livesdk.presentation.Resource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun EditionsListUsecase.editionsListFlow():Flow<Resource<Boolean>> = flow {
    try {
        emit(Resource.Loading())
        // The result is always true, and no work runs before it.
        emit(Resource.Success(true))

    } catch (e: Exception) {
        emit(
            Resource.Error(
                e.message ?: "An error occured when storing the bookmark"
            )
        )
    }
}
