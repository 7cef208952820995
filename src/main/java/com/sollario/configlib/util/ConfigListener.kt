package com.sollario.configlib.util

import com.sollario.configlib.model.ConfigModel
import com.sollario.reader_sdk.component.`object`.content.ContentException

/**
 * Told when a config has been fetched and mapped, or why it could not be.
 */
interface ConfigListener {
    fun configObtained(configModel: ConfigModel?)

    fun failed(exception: ContentException?)
}
