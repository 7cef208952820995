package com.app.parentapp.controllers

/** What the SDK's screens tell the app's controller: the settings page and the sign-in button. */
interface AppControllerListener {
    fun settingsPageOpen(showingSettings: Boolean)
    fun signInSelected(showLogin: Boolean)
}
