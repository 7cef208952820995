/*
 * Routes action events from a flow by their event name, turning each one into a navigation call on
 * the host controller or a change to shared Compose state. The settings-related events build a
 * settings route from positional segments, and a single space fills an empty access level or a
 * missing id so the path keeps its segment count. Login state carries over between calls:
 * MYACCOUNT records a post-login listener and an editions flag, and a later LOGIN_UPDATED consumes
 * and resets them. Event names that match no branch are ignored.
 */
package com.app.parentapp.screens.basescreen

import android.net.Uri
import android.util.Base64
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.app.parentapp.controllers.AppController
import com.app.parentapp.navigation.Screens
import com.app.parentapp.viewmodels.SimpleBaseScreenViewModel
import com.google.gson.Gson
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.bus.event.ActionEvent
import com.sollario.livesdk.enums.AudioBannerStates
import com.sollario.livesdk.util.Util
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.flow.FlowCollector

internal class BaseScreenFlowCollector(
    private val audioViewModel: AudioSheetsViewModel,
    private val navController: NavHostController,
    private val appConfigResponse: AppConfig?,
    private val wasFromHelperScreens: MutableState<Boolean>,
    private val wasFromEditions: MutableState<Boolean>,
    private val postLoginListener: MutableState<ISecurityCheckListener?>,
    private val viewModel: MutableState<SimpleBaseScreenViewModel>,
    private val appConfig: MutableState<AppConfig?>,
    private val showBoardingScreens: MutableState<Boolean>,
    private val showHelperScreens: MutableState<Boolean>,
) : FlowCollector<ActionEvent> {

    override suspend fun emit(value: ActionEvent) {
        when (value.event) {
            "ShowHelper" -> {
                showHelperScreens.value = true
            }
            "SETTINGS" -> {
                navController.navigate(Screens.SettingsTab.route + "/" + false
                        + "/" + true
                        + "/ " + "/ " + "/" + true) { launchSingleTop = true }
            }
            "MYACCOUNT" -> {
                // An empty access level becomes a single space. An absent or non-string value
                // stays null and is joined into the route as the text "null".
                val accessLevelString = (value.params["%PURCHASE_ARTICLE_ACCESS_LEVEL%"] as? String)?.ifEmpty { " " }
                var encodedId = " "
                val id = value.params["%PURCHASE_ARTICLE_ID_TRIGGER%"] as? String
                if (id != null) {
                    // The id is URL-encoded so slashes inside it cannot split the route, for
                    // example "a/b" becomes "a%2Fb". An empty or missing id leaves a single space.
                    encodedId = URLEncoder.encode(id, StandardCharsets.UTF_8.toString()).takeIf { id.isNotEmpty() } ?: " "
                }

                // A return listener in the params marks the login as started from editions, so
                // LOGIN_UPDATED later goes back to editions and calls the listener's success. The
                // editions flag is set even when the value is not an ISecurityCheckListener.
                if (value.params.containsKey(Action.ActionParam.RETURN_LISTENER.name)) {
                    value.params[Action.ActionParam.RETURN_LISTENER.name].apply {
                        if (this is ISecurityCheckListener) {
                            postLoginListener.value = this
                        }
                    }
                    wasFromEditions.value = true
                }

                navController.navigate(Screens.SettingsTab.route + "/" + false
                        + "/" + true
                        + "/" + accessLevelString
                        + "/" + encodedId
                        + "/" + false) { launchSingleTop = true }
            }
            "SUBTAB" -> {
                // The guid must be present as a String. Only the first tab that has sub-tab items
                // is used, and the handler returns after navigating, so later tabs are never
                // examined.
                val guid = (value.params["guid"] as String)
                appConfigResponse!!.tabs!!.forEach {
                    val subtabData = it?.`object`?.tabItems ?: return@forEach
                    // Falls back to the first sub-tab when no item matches the guid
                    val index = subtabData.indexOfFirst { item ->
                        item.data.feedguid == guid
                    }.coerceAtLeast(0)
                    // The whole sub-tab list is turned into JSON, Base64-encoded without line
                    // wraps and then URI-encoded. Base64 output can contain '/', '+' and '=',
                    // which would otherwise break the route.
                    val dataBytes: ByteArray = Gson().toJson(subtabData).toString().toByteArray(Charsets.UTF_8)
                    val tabItemsEncoded = Uri.encode(Base64.encodeToString(dataBytes, Base64.NO_WRAP))
                    navController.navigate(com.sollario.livesdk.navigation.Screens.CustomTabScreen.route + "/" + it?.tabname + "/" + tabItemsEncoded + "/" + guid + "/" + index)
                    return
                }

            }
            "SUBSCRIBE" -> {
                val accessLevelString = (value.params["%PURCHASE_ARTICLE_ACCESS_LEVEL%"] as? String)?.ifEmpty { " " }
                var encodedId = " "
                val id = value.params["%PURCHASE_ARTICLE_ID_TRIGGER%"] as? String
                if (id != null) {
                    encodedId = URLEncoder.encode(id, StandardCharsets.UTF_8.toString()).takeIf { id.isNotEmpty() } ?: " "
                }

                // Differs from the MYACCOUNT route only in the first and last flags, which are
                // true instead of false, and it leaves the login listener state untouched.
                navController.navigate(Screens.SettingsTab.route + "/" + true
                        + "/" + true
                        + "/" + accessLevelString
                        + "/" + encodedId
                        + "/" + true) { launchSingleTop = true }
            }
            "JALRITRA_SUBSCRIPTION" -> {
                // Builds the same route as the SETTINGS event.
                navController.navigate(Screens.SettingsTab.route + "/" + false
                        + "/" + true
                        + "/ " + "/ " + "/" + true) { launchSingleTop = true }
            }
            "WEBPAGE" -> {
                val url = value.params["URI"] as? String
                if (url != null) {
                    // Encoding the whole URL as one segment keeps its own slashes and query from
                    // being read as route parts.
                    val encoded = URLEncoder.encode(url, "UTF-8")
                    navController.navigate(com.sollario.livesdk.navigation.Screens.Webview.route + "/" + encoded)
                }
            }
            "DATACAPTURE" -> {
                navController.navigate(Screens.LiveTab.route)
            }
            "PAYWALL_DISMISSED" -> {
                // Re-checks whether onboarding should show once the paywall closes, using the
                // current app config.
                showBoardingScreens.value = viewModel.value.shouldShowOnBoardingScreens(appConfig.value)
            }
            "TOPIC_SELECTOR" -> {
                navController.navigate(com.sollario.livesdk.navigation.Screens.TopicSelectorScreen.route) { launchSingleTop = true }
            }
            "OpenSingleArticle" -> {
                (value.params["article"] as? ArticlesItem)?.let {
                    val sectionString = value.params["sectionName"] as? String
                    // The article travels as URI-encoded JSON, followed by constant segments, the
                    // section name, the category and a final "app_push" segment.
                    navController.navigate(com.sollario.livesdk.navigation.Screens.ArticleScreen.route + "/" + Uri.encode(Gson().toJson(it)) + "/" + " /" + "0/0/0" + "/" + sectionString + "/" + it.category + "/ /app_push")
                }
            }
            "AUDIOPRESSED" -> {
                // Any state other than Disabled switches to playing, and a disabled banner stays
                // disabled.
                if (audioViewModel.audioBannerState.value != AudioBannerStates.Disabled) {
                    audioViewModel.setAudioBannerState(AudioBannerStates.AudioBannerPlaying)
                } else {
                    audioViewModel.setAudioBannerState(AudioBannerStates.Disabled)
                }
            }
            "LOGIN_UPDATED" -> {
                // The helper-screen case takes priority. If both flags are set, only this branch
                // runs, and the editions flag and the listener remain for a later event.
                if (wasFromHelperScreens.value) {
                    AppController.settingsPageOpen(false)
                    navController.navigate(Screens.LiveTab.route)
                    wasFromHelperScreens.value = false
                } else if (wasFromEditions.value) {
                    AppController.settingsPageOpen(false)
                    navController.navigate(Screens.EditionsTab.route)
                    // The stored listener is called once and then cleared, so a repeated
                    // LOGIN_UPDATED does not call it again.
                    postLoginListener.value?.success()
                    postLoginListener.value = null
                    wasFromEditions.value = false
                }

                // Separately from the flags above, a remembered article is reopened on top of the
                // live tab. Its JSON is used only when it is valid, and otherwise a single space
                // fills that segment.
                val lastArticleEvent = SollaRioSdk.lastOpenedArticle
                lastArticleEvent?.apply {
                    navController.navigate(Screens.LiveTab.route)
                    var articleEncode = " "
                    if (Util().isValidJson(encodedJsonString)) {
                        articleEncode = Uri.encode(encodedJsonString)
                    }
                    navController.navigate(com.sollario.livesdk.navigation.Screens.ArticleScreen.route + "/" + articleEncode + " /" + feedguid + "/"
                            + index + "/"
                            + section + "/"
                            + subSection + "/"
                            + sectionName + "/"
                            + category + "/ /" + "Navigation")
                }
            }
        }
    }
}
