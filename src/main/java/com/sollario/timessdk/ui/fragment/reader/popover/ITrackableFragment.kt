package com.sollario.timessdk.ui.fragment.reader.popover

/**
 * A popover page that reports when it comes on screen and when it leaves it.
 */
interface ITrackableFragment {
    fun onPageViewed()

    fun pageNotVisible()
}
