package com.sollario.livesdk.screens.livescreen

/** The kind of section card a scroll to a section comes from. */
object SectionTypeDefines {
    const val LAZY_SECTION_ROW = "LazySectionRow"
    const val LAZY_SECTION_COLUMN = "LazySectionColumn"
    const val LAZY_SECTION_GRID = "LazySectionGrid"
    const val LAZY_SECTION_COLUMN_AUTHOR = "LazySectionColumnAuthor"
}
