/*
 * Renders up to three legal links (privacy policy, terms of service and terms of use), each shown
 * only when the view model returns a non-null URL for it. Each row's text comes from the matching
 * label getter, and tapping the row calls the matching open method with the current context.
 * PolicyTermText draws each row, and the optional style is passed through to it unchanged.
 */
package com.app.parentapp.ui.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.app.parentapp.viewmodels.PaymentsViewModel

@Composable
fun LegalText(
    viewModel: PaymentsViewModel,
    textStyle: TextStyle? = null
) {
    // The context is read during composition and captured by all three click lambdas.
    val ctx = LocalContext.current
    // Privacy gets 8dp top padding against 4dp for the others, since it is the first row drawn.
    val privacyPolicyModifier = Modifier
        .padding(
            start = 8.dp,
            top = 8.dp,
            end = 8.dp,
            bottom = 4.dp
        ).fillMaxWidth().clickable {
            viewModel.openPrivacyPolicy(ctx)
        }
    val termsOfServiceModifier = Modifier.padding(
        start = 8.dp,
        top = 4.dp,
        end = 8.dp,
        bottom = 4.dp
    ).fillMaxWidth().clickable { viewModel.openTerms(ctx) }
    val termsOfUseModifier = Modifier
        .padding(start = 8.dp, top = 4.dp, end = 8.dp, bottom = 4.dp)
        .fillMaxWidth().clickable { viewModel.openTermsOfUse(ctx) }
    // Only the URL is checked, not the label, so zero to three rows may appear.
    if (viewModel.getPrivacyPolicyUrl() != null) {
        PolicyTermText(
            text = viewModel.getPrivacyPolicyLabel(),
            modifier = privacyPolicyModifier,
            textStyle = textStyle
        )
    }
    if (viewModel.getTermsAndConditionUrl() != null) {
        PolicyTermText(
            text = viewModel.getTermsOfServiceLabel(),
            modifier = termsOfServiceModifier,
            textStyle = textStyle
        )
    }
    if (viewModel.getTermsOfUseUrl() != null) {
        PolicyTermText(
            text = viewModel.getTermsOfUseLabel(),
            modifier = termsOfUseModifier,
            textStyle = textStyle
        )
    }
}
