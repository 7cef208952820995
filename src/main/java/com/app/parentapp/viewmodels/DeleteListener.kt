package com.app.parentapp.viewmodels

/** Told when a clearing of stored data has finished. */
interface DeleteListener {
    fun onFinished()
}
