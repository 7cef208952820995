/*
 * Builds a scrollable developer screen that lists account, push, cleanup and build identifiers,
 * one label and value pair per row. DeveloperSettings reads every value once at the top of
 * composition from SDK singletons and string resources. Any SDK value that is missing becomes
 * "[N/A]". It then lays out one Row per value, with a divider under each. Each Row uses
 * DeveloperLeftSetting for the label and DeveloperRightSetting for the value. Nothing is held in
 * remember or Compose state, so every value is read again on each recomposition.
 */
package com.app.parentapp.screens.settings

import android.util.Log
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.app.parentapp.R
import com.app.parentapp.logins.system.Auth0LoginSystem
import com.sollario.livesdk.messaging.push.PushManager
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.MiscUtils
import java.util.Calendar
import brinelor.LiveAppSecurityManager

/**
 * Log tag used by the tap handlers that echo a copied value to the debug log.
 */
private const val TAG = "DeveloperSettings"

/**
 * Shows the developer values in a vertical scroll. Most value cells copy their text to the
 * clipboard when tapped.
 */
@Composable
fun DeveloperSettings() {
    val context = LocalContext.current
    // The safe-call chain gives null if the SDK instance or its reader manager is absent, or if
    // the security manager is not a LiveAppSecurityManager. Every later read goes through ?., so a
    // null here turns email, token and customer id into "[N/A]".
    val livesecManager =
        SdkManagerInstance.getInstance()?.readerManager?.securityManager as? LiveAppSecurityManager
    val emailAddress = livesecManager?.usersEmailAddress ?: "[N/A]"
    // A token is shown only when the selected login system is an Auth0LoginSystem. Any other login
    // system, or a null token, shows "[N/A]".
    val token =
        (livesecManager?.loginManager?.getSelectedLoginSystem() as? Auth0LoginSystem)?.mAuthToken
            ?: "[N/A]"
    val customerId = livesecManager?.loginManager?.customerId ?: "[N/A]"
    // Build number and date come straight from string resources, with no "[N/A]" fallback.
    val buildNumber = context.getString(R.string.dev_build_number)
    val buildDate = context.getString(R.string.dev_build_date)

    // FCM TOKEN
    val fcmToken = SdkManagerInstance.getInstance()?.fcmToken ?: "[N/A]"
    //FID
    val fid = SdkManagerInstance.getInstance()?.firebaseInstallationId ?: "[N/A]"

    // The row value joins the resource title and the app version with " / ". For example,
    // "Version" and "1.2.3" give "Version / 1.2.3".
    val titleText = context.getString(R.string.codebase_version)
    val appVersion = MiscUtils.getAppVersion(context)
    val codeVersionStr = "$titleText / $appVersion"
    // The key check runs before the lookup. A provider that is present but maps to null, or has a
    // null userId, still falls back to "[N/A]".
    val brazeExternalId: String =
        if (PushManager.getInstance().enabledProviders.containsKey("braze")) {
            PushManager.getInstance().enabledProviders["braze"]?.userId ?: "[N/A]"
        } else {
            "[N/A]"
        }

    //Auto Cleanup
    val autoCleaner = ReaderManagerInstance.getInstance().autoCleaner
    // The branch order decides the text. A missing cleaner, or a timestamp of zero or less, gives
    // "[N/A]" even when cleanup is disabled. Only after that does a non-positive interval or a
    // disabled cleaner give "Do not delete".
    val autoCleanTime = if (autoCleaner == null) {
        "[N/A]"
    } else if (autoCleaner.selectionTimestamp <= 0L) {
        "[N/A]"
    } else if (autoCleaner.selectedInterval <= 0 || !autoCleaner.isEnabled) {
        "Do not delete"
    } else {
        // The trigger time is the selection timestamp plus selectedInterval days, in the device's
        // default time zone. For example, an interval of 7 moves the time forward seven calendar
        // days. Calendar.add carries the change into the month and year when the day passes the
        // end of either.
        val timeWhenWillBeTriggered = Calendar.getInstance()
        timeWhenWillBeTriggered.timeInMillis = autoCleaner.selectionTimestamp
        timeWhenWillBeTriggered.add(Calendar.DAY_OF_YEAR, autoCleaner.selectedInterval)
        // The pattern prints day/month/two-digit year and 24-hour time.
        val date = PSUtils.convertTimeStampToDate(
            timeWhenWillBeTriggered.timeInMillis,
            "dd/MM/yy HH:mm:ss"
        )
        // A null or empty formatted date is shown as "[N/A]" rather than a blank cell.
        if (date.isNullOrEmpty()) {
            "[N/A]"
        } else {
            date
        }
    }

    // The clipboard is taken from the composition local here because the clickable lambdas below
    // are not composable and cannot read it themselves.
    val clipboardManager = LocalClipboardManager.current

    // The column scrolls vertically because the rows may be taller than the screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(8.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The hint line appears only when the translation returns non-null. Otherwise the list
        // starts directly with the first row.
        TranslateString.getTranslation(
            stringResource(id = R.string.ps_tap_on_any_item_to_copy_the_value)
        )?.let {
            Text(
                text = it,
                modifier = Modifier.fillMaxWidth(),
                color = LocalCustomColorPalette.current.textColor,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center
            )
        }

        // Every row follows the same pattern: the label and the value each carry weight(1f), so
        // they split the row width evenly.
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 16.dp)
        ) {
            // This label is a fixed English literal and does not go through TranslateString,
            // unlike most rows.
            DeveloperLeftSetting(
                "EmailId",
                modifier = Modifier
                    .weight(1f)
            )

            DeveloperRightSetting(
                emailAddress,
                modifier = Modifier
                    .weight(1f)
                    .clickable {
                        // Tapping puts the raw email on the clipboard and also writes it to the
                        // debug log.
                        clipboardManager.setText(AnnotatedString(emailAddress))
                        Log.d(TAG, emailAddress)
                    }
            )
        }

        HorizontalDivider(
            thickness = 1.dp,
            color = LocalCustomColorPalette.current.dividerColor
        )

        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 16.dp)
        ) {
            DeveloperLeftSetting(
                "Token",
                modifier = Modifier
                    .weight(1f)
            )

            DeveloperRightSetting(
                token,
                modifier = Modifier
                    .weight(1f)
                    .clickable {
                        clipboardManager.setText(AnnotatedString(token))
                    }
            )
        }

        HorizontalDivider(
            thickness = 1.dp,
            color = LocalCustomColorPalette.current.dividerColor
        )

        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 16.dp)
        ) {
            // When the translation is null, the label is skipped. The value is then the only
            // weighted child and takes the full row width.
            TranslateString.getTranslation(stringResource(id = R.string.ps_fcm_token))?.let {
                DeveloperLeftSetting(
                    it,
                    modifier = Modifier
                        .weight(1f)
                )
            }

            DeveloperRightSetting(
                fcmToken,
                modifier = Modifier
                    .weight(1f)
                    .clickable {
                        clipboardManager.setText(AnnotatedString(fcmToken))
                        Log.d(TAG, fcmToken)
                    }
            )
        }

        HorizontalDivider(
            thickness = 1.dp,
            color = LocalCustomColorPalette.current.dividerColor
        )

        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 16.dp)
        ) {
            TranslateString.getTranslation(stringResource(id = R.string.ps_firebase_installation_id))?.let {
                DeveloperLeftSetting(
                    it,
                    modifier = Modifier
                        .weight(1f)
                )
            }

            DeveloperRightSetting(
                fid,
                modifier = Modifier
                    .weight(1f)
                    .clickable {
                        clipboardManager.setText(AnnotatedString(fid))
                        Log.d(TAG, fid)
                    }
            )
        }

        HorizontalDivider(
            thickness = 1.dp,
            color = LocalCustomColorPalette.current.dividerColor
        )

        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 16.dp)
        ) {
            TranslateString.getTranslation(stringResource(id = R.string.ps_customer_id))?.let {
                DeveloperLeftSetting(
                    it,
                    modifier = Modifier
                        .weight(1f)
                )
            }

            DeveloperRightSetting(
                customerId,
                modifier = Modifier
                    .weight(1f)
                    .clickable {
                        clipboardManager.setText(AnnotatedString(customerId))
                        Log.d(TAG, customerId)
                    }
            )
        }

        HorizontalDivider(
            thickness = 1.dp,
            color = LocalCustomColorPalette.current.dividerColor
        )

        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 16.dp)
        ) {
            TranslateString.getTranslation(stringResource(id = R.string.ps_codebase_version))?.let {
                DeveloperLeftSetting(
                    it,
                    modifier = Modifier
                        .weight(1f)
                )
            }

            DeveloperRightSetting(
                codeVersionStr,
                modifier = Modifier
                    .weight(1f)
                    .clickable {
                        clipboardManager.setText(AnnotatedString(codeVersionStr))
                        Log.d(TAG, codeVersionStr)
                    }
            )
        }

        HorizontalDivider(
            thickness = 1.dp,
            color = LocalCustomColorPalette.current.dividerColor
        )

        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 16.dp)
        ) {
            TranslateString.getTranslation(stringResource(id = R.string.ps_braze_external_id))?.let {
                DeveloperLeftSetting(
                    it,
                    modifier = Modifier
                        .weight(1f)
                )
            }

            DeveloperRightSetting(
                brazeExternalId,
                modifier = Modifier
                    .weight(1f)
                    .clickable {
                        clipboardManager.setText(AnnotatedString(brazeExternalId))
                        Log.d(TAG, brazeExternalId)
                    }
            )
        }

        HorizontalDivider(
            thickness = 1.dp,
            color = LocalCustomColorPalette.current.dividerColor
        )

        //Autocleanup Time
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 16.dp)
        ) {
            // The value shown is the cleanup trigger time or the fallback text worked out above.
            TranslateString.getTranslation(stringResource(id = R.string.ps_autocleanup_time))?.let {
                DeveloperLeftSetting(
                    it,
                    modifier = Modifier
                        .weight(1f)
                )
            }

            DeveloperRightSetting(
                autoCleanTime,
                modifier = Modifier
                    .weight(1f)
                    .clickable {
                        clipboardManager.setText(AnnotatedString(autoCleanTime))
                        Log.d(TAG, autoCleanTime)
                    }
            )
        }

        HorizontalDivider(
            thickness = 1.dp,
            color = LocalCustomColorPalette.current.dividerColor
        )

        //Build Number
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 16.dp)
        ) {
            DeveloperLeftSetting(
                "Build Number",
                modifier = Modifier
                    .weight(1f)
            )

            DeveloperRightSetting(
                buildNumber, modifier = Modifier
                    .weight(1f)
                    .clickable { }
            )
        }

        HorizontalDivider(
            thickness = 1.dp,
            color = LocalCustomColorPalette.current.dividerColor
        )

        //Build Date
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 16.dp)
        ) {
            DeveloperLeftSetting(
                "Build Date",
                modifier = Modifier
                    .weight(1f)
            )

            DeveloperRightSetting(
                buildDate,
                modifier = Modifier
                    .weight(1f)
                    .clickable { }
            )
        }

        HorizontalDivider(
            thickness = 1.dp,
            color = LocalCustomColorPalette.current.dividerColor
        )
    }
}

/**
 * Draws a row's label in the palette's gray text color at bodySmall size. The caller's modifier
 * supplies the weight.
 */
@Composable
fun DeveloperLeftSetting(displayText: String, modifier: Modifier) {
    Text(
        text = displayText,
        modifier = modifier,
        color = LocalCustomColorPalette.current.grayTextColor,
        style = MaterialTheme.typography.bodySmall
    )
}

/**
 * Draws a row's value right-aligned at bodySmall size. No color is passed, so Text uses the
 * surrounding content color. The caller's modifier carries the weight and any click handler.
 */
@Composable
fun DeveloperRightSetting(displayText: String, modifier: Modifier) {
    Text(
        text = displayText,
        modifier = modifier,
        textAlign = TextAlign.Right,
        style = MaterialTheme.typography.bodySmall
    )
}
