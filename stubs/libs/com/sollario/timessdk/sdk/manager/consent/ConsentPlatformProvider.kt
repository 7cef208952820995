/*
 * Stand-in for the consent management platform's SDK (its consent banner and privacy manager),
 * which no registry serves. It asks with a plain dialog and reports the choice; nothing is sent.
 * As the platform, its banner shows only while no choice is stored; else it reports the stored one.
 */
package com.sollario.timessdk.sdk.manager.consent

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.timessdk.sdk.manager.ConsentManager

class ConsentPlatformProvider : ConsentProviderBase() {

    override fun showBanner(activity: Activity) {
        val stored = ReaderPreferences.getUserPrefs().getString(ConsentManager.ConsentConst.CONSENT_TYPE_KEY, null)
        if (stored != null && stored != ConsentManager.ConsentType.NONE.name) {
            listener?.consentChanged(ConsentManager.ConsentType.valueOf(stored))
            listener?.bannerDismissed()
            return
        }
        loadingBanner = true
        ask(activity, "We use data to run this app and measure its use. Do you accept?",
            { listener?.bannerShown() }, { listener?.bannerDismissed() })
    }

    override fun showPrivacyManager(activity: Activity, consentType: ConsentManager.ConsentType) {
        loadingPrivacyManager = true
        ask(activity, "Your choice: ${consentType.name.lowercase()}. Change it?",
            { listener?.privacyManagerShown() }, { listener?.privacyManagerDismissed() })
    }

    private fun ask(activity: Activity, message: String, shown: () -> Unit, dismissed: () -> Unit) {
        val dialog = AlertDialog.Builder(activity)
            .setTitle("Privacy")
            .setMessage(message)
            .setPositiveButton("Accept") { _, _ -> listener?.consentChanged(ConsentManager.ConsentType.ACCEPTED) }
            .setNegativeButton("Reject") { _, _ -> listener?.consentChanged(ConsentManager.ConsentType.REJECTED) }
            .setOnDismissListener {
                reset()
                dismissed()
            }
            .create()
        dialog.show()
        reset()
        shown()
    }
}
