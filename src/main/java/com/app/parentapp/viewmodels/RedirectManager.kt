package com.app.parentapp.viewmodels

import com.app.parentapp.logins.ILoginRedirectManager
import com.sollario.livesdk.managers.verification.VerificationResponse
import com.sollario.reader_sdk.ReaderManagerInstance

/**
 * Where a login's verification sends the user instead of signing in (a redirect URL): the page
 * opens in a custom tab over the reader's current activity.
 */
class RedirectManager(private val viewModel: PaymentsViewModel) : ILoginRedirectManager {
    override fun onRedirect(response: VerificationResponse) {
        val activity = ReaderManagerInstance.getInstance()?.activity ?: return
        response.redirectURL?.let { viewModel.openTab(it, activity) }
    }
}
