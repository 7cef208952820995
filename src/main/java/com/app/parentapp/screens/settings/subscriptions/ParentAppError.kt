package com.app.parentapp.screens.settings.subscriptions

/**
 * An error the app itself raises on a screen, by code (the paper code dialog's "101": no code
 * entered).
 */
class ParentAppError(val code: String)

/** True when the text can't be a code: empty or only spaces. */
fun String.isNotTextValid(): Boolean = isBlank()
