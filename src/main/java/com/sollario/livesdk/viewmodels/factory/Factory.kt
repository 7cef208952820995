package com.sollario.livesdk.viewmodels.factory

/** Makes (or hands back) the view model of one screen from the container's parts. */
interface Factory<T> {
    fun create(): T
}
