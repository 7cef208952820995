/*
 * Holds a publication's identity and type plus optional settings for its date picker, edition date
 * format and saving the last viewed page.
 */
package com.sollario.readerui.component.model

data class PublicationModel(
        val pubGuid: String,
        val pubName: String,
        val pubType: String?,
        val showDatePicker: Boolean?,
        val datePickerStartTimestamp : Long? = null,
        val editionDateFormat: String? = null,
        val saveEditionLastViewedPage : Boolean? = null
)
