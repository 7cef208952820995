package com.sollario.livesdk.screens.livescreen

/** Card types of the section cards, as the feed names them. */
object CardTypes {
    const val SECTION_ROW = "SectionRow"
    const val SECTION_GRID = "SectionGrid"
    const val SECTION_COLUMN_AUTHOR = "SectionColumnAuthor"
}
