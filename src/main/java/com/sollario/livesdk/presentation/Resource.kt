package com.sollario.livesdk.presentation

/**
 * The state of a piece of data being fetched: Loading, then Success with the data or Error with a
 * message.
 */
sealed class Resource<T>(val data: T? = null, val message: String? = null) {
    class Success<T>(data: T?) : Resource<T>(data)
    class Error<T>(message: String, data: T? = null) : Resource<T>(data, message)
    class Loading<T>(data: T? = null) : Resource<T>(data)
}
