package com.sollario.livesdk.appconfig

/**
 * Where an article's feed sits in the config: the section (parent) and its sub-section, with their
 * positions. The sanitized names are used in advert targeting.
 */
data class PSArticleSectionInfo(
    val parentSection: SectionsItem?,
    val parentIndex: Int,
    val section: DataItem?,
    val sectionIndex: Int
) {
    /** The parent section's name with everything but letters and digits removed. */
    fun sanitizedParentName(): String = sanitize(parentSection?.name, false)

    fun sanitizedSectionName(): String = sanitize(section?.name, false)

    /** The parent section's name with spaces turned into hyphens and other signs removed. */
    fun sanitizedParentNameAllowHyphens(): String = sanitize(parentSection?.name, true)

    fun sanitizedSectionNameAllowHyphens(): String = sanitize(section?.name, true)

    private fun sanitize(name: String?, allowHyphens: Boolean): String {
        val text = name?.trim() ?: return ""
        return if (allowHyphens) {
            text.replace(Regex("\\s+"), "-").replace(Regex("[^A-Za-z0-9-]"), "")
        } else {
            text.replace(Regex("[^A-Za-z0-9]"), "")
        }
    }
}
