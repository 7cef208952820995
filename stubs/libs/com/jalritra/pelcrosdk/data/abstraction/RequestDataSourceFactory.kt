/*
 * Stand-in for the Jalritra subscription SDK (com.jalritra.pelcrosdk), which no public registry
 * serves: just the members the app calls. Makes the request for a kind of request and its params.
 */
package com.jalritra.pelcrosdk.data.abstraction

interface RequestDataSourceFactory<T, P> {
    fun requestDataSourceFor(type: T, params: P): URLConnectionDataSource
}
