/*
 * Holds a content item with its position, name and sub-section flag.
 */
package com.sollario.livesdk.viewmodels

import com.sollario.livesdk.appconfig.MyContentItem

data class ContentPage(
    val index: Int,
    val name: String,
    val item: MyContentItem,
    val isSubSection: Boolean
)
