/*
 * Renders subscription product cards in a vertical list. Each card shows a title, an optional
 * promotional line, a price and a subscribe button that starts a purchase through
 * PaymentsViewModel. SubscriptionsList walks the list and hands each entry to SubscriptionItem,
 * passing on the same view model, theme object and base text style. A null theme gives a light
 * gray, square-cornered card with a Material Button. A present theme takes its card, font and
 * accent colors from strings and shows a FilledButton instead. All displayed text is built by the
 * view model's convert methods, not formatted here.
 */
package com.app.parentapp.screens.settings.subscriptions

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.app.parentapp.R
import com.app.parentapp.screens.settings.account.FilledButton
import com.app.parentapp.viewmodels.PaymentsViewModel
import com.sollario.livesdk.appconfig.ThemeSubscriptions
import com.sollario.livesdk.payments.SKUHolder
import com.sollario.livesdk.util.translation.TranslateString

@Composable
fun SubscriptionsList(
    list: List<SKUHolder>?,
    viewModel: PaymentsViewModel,
    subscriptions: ThemeSubscriptions? = null,
    textStyle: TextStyle,
) {
    // A null or empty list emits nothing, not even an empty Column.
    list?.takeIf { it.isNotEmpty() }?.let {
        Column {
            it.forEach {
                SubscriptionItem(it, viewModel, subscriptions, textStyle)
                // The spacer follows every card, the last one included, so the list ends with a
                // 16dp gap.
                Spacer(Modifier.size(16.dp))
            }
        }

    }
}

@Composable
fun SubscriptionItem(
    item: SKUHolder?,
    viewModel: PaymentsViewModel,
    subscriptions: ThemeSubscriptions? = null,
    textStyle: TextStyle,
) {
    // A null or blank cardBoxColor falls back to light gray. Otherwise the string must be in a
    // form parseColor accepts, such as "#RRGGBB".
    val backgroundColor =
        if (subscriptions?.cardBoxColor.isNullOrBlank()) Color(0xFFEFEFEF) else Color(
            android.graphics.Color.parseColor(subscriptions?.cardBoxColor)
        )
    // Read during composition, because MaterialTheme can't be queried from the click lambda. Only
    // the unthemed button uses it.
    val primaryColor = MaterialTheme.colorScheme.primary
    // Defaults to black when the theme gives no font color. This color is applied to every text on
    // the card and to the themed button's content.
    val fontColor =
        if (subscriptions?.cardFontColor.isNullOrBlank()) Color.Black else Color(
            android.graphics.Color.parseColor(subscriptions?.cardFontColor)
        )
    // Captured during composition because the onClick lambdas run later, outside composition,
    // where LocalContext can't be read.
    val context = LocalContext.current
    // Corners are rounded to 20dp only when a theme object is supplied.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                backgroundColor,
                if (subscriptions != null) RoundedCornerShape(20.dp) else RoundedCornerShape(0.dp)
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The title appears only when description is non-null, even though convertIapTitle
        // receives the whole item.
        item?.takeIf { it.description != null }?.let {
            Text(
                text = viewModel.convertIapTitle(it),
                modifier = Modifier
                    .padding(start = 10.dp, top = 20.dp, end = 10.dp),
                textAlign = TextAlign.Center,
                style = textStyle.copy(
                    color = fontColor,
                    fontSize = 24.sp,
                    fontWeight = FontWeight(700),
                    lineHeight = 39.2.sp,
                )
            )
        }
        item?.let {
            // The promotional line is skipped when the converter returns null or an empty string.
            viewModel.convertIapPromotionalTitle(it)?.takeIf { it.isNotEmpty() }?.let {
                Text(
                    text = it,
                    modifier = Modifier
                        .padding(top = 8.dp),
                    style = textStyle.copy(
                        color = fontColor,
                        fontSize = 18.sp,
                        fontWeight = FontWeight(400),
                        lineHeight = 25.2.sp,
                    )
                )
            }
        }
        // The price is shown for every non-null item, with no further check.
        item?.let {
            Text(
                text = viewModel.convertIapPrice(it),
                modifier = Modifier
                    .padding(8.dp),
                style = textStyle.copy(
                    color = fontColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight(400),
                    lineHeight = 25.2.sp,
                )
            )
        }
        // Both branches pass the item to startPurchase as given, nullable type included. The
        // button appears even when item is null and every text above was skipped.
        if (subscriptions == null) {
            Button(
                onClick = {
                    viewModel.startPurchase(context, item)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 32.dp, top = 10.dp, end = 32.dp, bottom = 20.dp),
                shape = RectangleShape,
                colors = ButtonDefaults.buttonColors(
                    containerColor = primaryColor,
                )
            ) {
                Text(
                    TranslateString.getTranslation(stringResource(R.string.ps_subscribe)),
                )
            }
        } else {
            // Themed subscription card button
            TranslateString.getTranslation(stringResource(R.string.ps_subscribe))?.let {
                // Shown only when the translation is non-null. A null or blank accentColor falls
                // back to the theme's primary color; otherwise the accent string is parsed like
                // the card colors.
                FilledButton(
                    text = it,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 32.dp, top = 10.dp, end = 32.dp, bottom = 20.dp),
                    onClick = {
                        viewModel.startPurchase(context, item)
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (subscriptions.accentColor.isNullOrBlank()) MaterialTheme.colorScheme.primary else Color(
                            android.graphics.Color.parseColor(
                                subscriptions.accentColor
                            )
                        ),
                        contentColor = fontColor,
                    ),
                    textStyle = textStyle.copy(
                        color = fontColor,
                        fontSize = 18.sp,
                        fontWeight = FontWeight(700),
                        textAlign = TextAlign.Center,
                        lineHeight = 25.2.sp,
                    ),
                    contentPadding = PaddingValues(top = 10.dp, bottom = 10.dp),
                )
            }
        }
    }
}
