/*
 * Renders a push settings screen: either a searchable list of topics with on/off switches, or,
 * when the system has notifications off for the app, a prompt with a button to the app's
 * notification settings. PushSettings asks SettingsScreenViewModel for the topic list and the
 * subscription map once. It then observes both as LiveData, so each new value the view model posts
 * recomposes the list. The search field swaps the view model's topic list between search results
 * and the full list, and a "Select All" row is prepended only while the search is empty. Topic
 * labels go through BoldBeforeDashItalicAfterText, which bolds the text before the first dash.
 */
package com.app.parentapp.screens.settings

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.app.parentapp.viewmodels.SettingsScreenViewModel
import com.sollario.livesdk.messaging.push.PushManager
import com.sollario.livesdk.ui.shared.SettingsSubscreenDescription
import com.sollario.livesdk.ui.shared.SettingsSubscreenTitle
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.ComposableLifecycle
import com.sollario.livesdk.util.translation.TranslateString

/**
 * A topic's key (the pair's first element) is both its on-screen label and the key used with
 * subscribedTopics and setSubscribedToTopic.
 */
@Composable
fun PushSettings(
    settingsScreenViewModel: SettingsScreenViewModel,
    title: String,
    description: String,
    isFromOnboarding: Boolean? = true
) {
    // The key true never changes, so both loads run once when the composable enters composition
    // and are not repeated on recomposition.
    LaunchedEffect(true) {
        settingsScreenViewModel.getAppTopics()
        settingsScreenViewModel.getSubscribedTopics()
    }

    val context = LocalContext.current
    var search by remember {
        mutableStateOf("")
    }

    var isNotificationEnabled by remember {
        // Seeded from the system flag on first composition; remember keeps the value across
        // recompositions until the lifecycle callback below replaces it.
        mutableStateOf(PushManager.getInstance().areNotificationsEnabled(context))
    }

    ComposableLifecycle({
        // Re-reads the system flag each time ComposableLifecycle invokes this lambda, so a change
        // the user makes outside the app shows up the next time the callback runs.
        isNotificationEnabled = PushManager.getInstance().areNotificationsEnabled(context)
    })

    // Both are null until their LiveData holds a value. The code below treats null topics as an
    // empty list and null subscriptions as all switches off.
    val topics by settingsScreenViewModel.topics.observeAsState()
    val subscribedTopics by settingsScreenViewModel.subscribedTopics.observeAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ){
        SettingsSubscreenTitle(title)
        SettingsSubscreenDescription(description)
        if(isNotificationEnabled) {

            // Clearing the field calls getAppTopics instead of searching for an empty string,
            // which puts the full list back.
            OutlinedTextField(
                value = search,
                onValueChange = { value ->
                    search = value
                    if (value.isNotEmpty()) {
                        settingsScreenViewModel.searchAppTopics(value)
                    } else {
                        settingsScreenViewModel.getAppTopics()
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 8.dp, top = 8.dp, end = 8.dp, bottom = 10.dp),
                placeholder = {
                    Text(text = TranslateString.getTranslation("aEHintSearch"))
                },
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.Search,
                        contentDescription = null,
                        tint = LocalCustomColorPalette.current.textColor
                    )
                },
                minLines = 1,
                maxLines = 1
            )

            // Entries with an empty value are dropped, because an empty value marks the Select All
            // row further down. For example, {"News-Daily" to "n1", "X" to ""} becomes the single
            // pair ("News-Daily", "n1").
            var items: List<Pair<String, String>> = topics?.filter {
                it.value.isNotEmpty()
            }?.toList() ?: emptyList()

            //Used to determine switch turn on and off
            val selectableItems = subscribedTopics?.let { subscribed ->
                items.associate { it.first to (subscribed[it.first] == true) }
            }

            //If "Select All" is visible, add another item
            if(items.isNotEmpty() && search.isEmpty()) {
                // The empty second element is how the Select All handler skips this row.
                // selectableItems was built before this line, so it holds only real topics.
                items = listOf(Pair(TranslateString.getTranslation("selectAll"), "")) + items
            }

            LazyColumn(
                modifier = Modifier.padding(horizontal = 8.dp)
            ) {
                // Index 0 is the Select All row only when that row was prepended. The check below
                // also compares the label, so while a search is active the first topic still gets
                // an ordinary switch.
                itemsIndexed(
                    items = items
                ) { index, item ->

                    var switchValue = subscribedTopics?.get(item.first)

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(end = 24.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // The label text is the topic key, split for styling at its first dash.
                        BoldBeforeDashItalicAfterText(
                            text = item.first,
                            modifier = Modifier
                                .padding(top = 8.dp, end = 8.dp, bottom = 8.dp)
                                .weight(1f)
                                .clickable { }
                        )

                        //Selected All Functionality
                        if(index == 0 && item.first == TranslateString.getTranslation("selectAll")) {
                            // This reflects every topic that is currently listed. A listed topic
                            // missing from subscribedTopics counts as off. If subscribedTopics is
                            // null, it gives false.
                            val allSelected = selectableItems?.all { value -> value.value == true } ?: false

                            // Example: A is true, B is false, and C has no entry, so the switch
                            // shows off. Turning it on sends calls for B and C only, since get
                            // returns false and null, and both differ from true. Turning it off
                            // from an all-true state sends a call for every listed topic.
                            Switch(
                                checked = allSelected,
                                onCheckedChange = { newValue: Boolean ->
                                    items.forEach {
                                        // The "Select All" entry itself has no topic value
                                        if (it.second.isNotEmpty() && subscribedTopics?.get(it.first) != newValue)
                                            // Topics already in the requested state are skipped,
                                            // so only the ones that change reach the view model.
                                            settingsScreenViewModel.setSubscribedToTopic(
                                                it.first,
                                                newValue
                                            )
                                    }
                                },
                                modifier = Modifier.padding(end = 8.dp)
                            )
                        } else {
                            // The checked state is read from subscribedTopics, so a toggle shows
                            // its new position once that LiveData posts a map with the updated
                            // value. A topic missing from the map shows as off.
                            Switch(
                                checked = switchValue ?: false,
                                onCheckedChange = { newValue: Boolean ->
                                    switchValue = newValue
                                    settingsScreenViewModel.setSubscribedToTopic(
                                        item.first,
                                        newValue
                                    )
                                },
                                modifier = Modifier.padding(end = 8.dp)
                            )
                        }
                    }
                    // The divider is drawn under every row, the Select All row included.
                    HorizontalDivider(thickness = 1.dp, color = LocalCustomColorPalette.current.dividerColor)
                }
            }
        }
        else {
            // Shown in place of the search field and the list while notifications are off, so no
            // topic switches can be changed from here.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 30.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    modifier = Modifier
                        .wrapContentWidth()
                        .padding(start = 16.dp, top = 60.dp, end = 16.dp, bottom = 10.dp),
                    text = TranslateString.getTranslation("turnOnNotificationMessage"),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )

                // The action string is the value of Settings.ACTION_APP_NOTIFICATION_SETTINGS, and
                // EXTRA_APP_PACKAGE tells the system which app's page to open.
                OutlinedButton(
                    onClick = {
                        val intent = Intent()
                        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                        context.startActivity(intent)
                    },
                    modifier = Modifier
                        .wrapContentWidth()
                        .padding(start = 16.dp, top = 20.dp, end = 16.dp, bottom = 10.dp),
                    shape = RectangleShape,
                    border = BorderStroke(1.dp, LocalCustomColorPalette.current.textColor),
                ) {
                    // The label is uppercased after translation, so the translated text decides
                    // what gets uppercased.
                    Text(
                        text = TranslateString.getTranslation("goToSettings").uppercase(),
                        fontWeight = FontWeight.Bold,
                        fontSize = 16.sp
                    )
                }
            }
        }
    }
}

/**
 * Draws one line of 16sp text. The part before the first dash is bold, and the rest is normal
 * weight, joined by " - ".
 */
@Composable
fun BoldBeforeDashItalicAfterText(
    text: String,
    modifier: Modifier = Modifier
) {
    // limit = 2 splits only at the first dash. "A-B-C" gives ["A", "B-C"] and shows as bold "A"
    // then " - B-C". Text with no dash gives one part, so the whole text is bold.
    val parts = text.split("-", limit = 2)

    val annotatedString = buildAnnotatedString {
        // Append the part before the dash in bold
        if (parts.isNotEmpty()) {
            withStyle(
                style = SpanStyle(fontWeight = FontWeight.Bold)
            ) {
                append(parts[0])
            }
        }

        // Append the part after the dash in normal weight
        if (parts.size > 1) {
            // The dash is added back with a space on each side, and any spaces around the original
            // dash are kept. So "A - B" splits into "A " and " B" and shows as "A  -  B".
            append(" - ")
            withStyle(
                style = SpanStyle(fontWeight = FontWeight.Normal)
            ) {
                append(parts[1])
            }
        }
    }

    Text(
        text = annotatedString,
        modifier = modifier,
        fontSize = 16.sp
    )
}
