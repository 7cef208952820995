/*
 * Lazily builds a MyContentScreenViewModel, which takes no arguments, and returns that instance on
 * every later create call.
 */
package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.viewmodels.MyContentScreenViewModel

/** Builds one MyContentScreenViewModel and keeps it for every caller. */
class MyContentViewModelFactory : Factory<MyContentScreenViewModel> {

    /**
     * Set once by create and never cleared.
     */
    private var myContentScreenViewModel: MyContentScreenViewModel? = null

    override fun create(): MyContentScreenViewModel =
        myContentScreenViewModel ?: MyContentScreenViewModel()
            .also { myContentScreenViewModel = it }
}
