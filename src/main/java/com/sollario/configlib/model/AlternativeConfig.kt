package com.sollario.configlib.model

/** An alternative header: its logo. */
data class AlternativeConfig(val headerLogo: String?)
