/*
 * Lists the three display modes as an enum nested in a companion.
 */
package com.sollario.readerui.component

open class Consts {
    companion object {
        enum class DISPLAY_TYPE {
            MULTI_PUBLICATION,
            SINGLE_PUBLICATION,
            GROUPED
        }
    }
}
