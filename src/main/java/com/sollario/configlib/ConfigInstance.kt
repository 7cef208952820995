package com.sollario.configlib

import com.sollario.reader_sdk.IReaderManager

/**
 * What the config parsers work with: the reader manager (for the app's context and state).
 */
open class ConfigInstance(private val readerManager: IReaderManager) {
    fun getReaderManager(): IReaderManager = readerManager
}
