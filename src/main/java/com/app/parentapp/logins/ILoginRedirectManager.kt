package com.app.parentapp.logins

import com.sollario.livesdk.managers.verification.VerificationResponse

/**
 * Told when a login's verification answers with a page to go to instead (a redirect URL).
 */
interface ILoginRedirectManager {
    fun onRedirect(response: VerificationResponse) {}
}
