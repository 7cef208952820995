package com.sollario.readerui.fragment

/** Today's paper: the newsstand of a single publication; its tag names the newsstand's errors. */
abstract class TodaysPaperFragment : BasePaperFragment() {
    companion object {
        val TAG: String = TodaysPaperFragment::class.java.simpleName
    }
}
