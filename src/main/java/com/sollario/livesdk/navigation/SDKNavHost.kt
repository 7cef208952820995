/*
 * Builds a nested navigation graph named "SDKROUTE" that opens on the live tab and maps string
 * routes to composable screens. Screens pass data by joining values into slash-separated route
 * strings whose segments line up with the {placeholder} names in the target pattern. The target
 * reads them back from the back stack entry's arguments, converting numbers and filling in
 * defaults. Custom tab routes come from the AppConfig given at build time, so the set of routes
 * depends on that config. Back actions call navigateUp on the shared controller.
 */
package com.sollario.livesdk.navigation

import android.net.Uri
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.screens.customtabscreen.CustomTabScreen
import com.sollario.livesdk.screens.livescreen.FeedPage
import com.sollario.livesdk.screens.livescreen.LiveScreen
import kotlinx.serialization.json.Json
import unnamed.ArticleViewerScreen
import unnamed.TopicSelector

fun NavGraphBuilder.SollaRioSDKNavGraph(
    navController: NavHostController,
    appConfig: AppConfig
) {

    navigation(
        startDestination = Screens.LiveTab.route,
        route = "SDKROUTE"
    ) {
        composable(Screens.LiveTab.route) {
            // The selection callback builds a nine-segment article route. sectionname and category
            // are URI-encoded so that a slash inside them cannot add segments. A blank uniqueId
            // becomes a single space so its segment is never empty, and the callback ignores its
            // last parameter.
            LiveScreen(
                selectedItem = { uniqueId, articleGuid, feedguid, index, section, subsection, sectionname, category, _ ->
                    navController.navigate(Screens.ArticleScreen.route + "/" + articleGuid + "/" + feedguid + "/" + index + "/" + section + "/" + subsection + "/" + Uri.encode(sectionname) + "/" + Uri.encode(category) + "/" + uniqueId.ifBlank { " " } + "/" + "Navigation")
                }, topicSelector = {
                    navController.navigate(Screens.TopicSelectorScreen.route)
                }, navigateToScreen = { route ->
                    navController.navigate(route)
                }
            )
        }


        // Reads feedGuid and sectionName from the route and passes them to FeedPage as they are,
        // which may be null.
        composable(Screens.FeedScreen.route + "/" + "{feedGuid} /" + "{sectionName}") { backStackEntry ->
            FeedPage(backStackEntry.arguments?.getString("feedGuid"),  backStackEntry.arguments?.getString("sectionName")) { uniqueId, articleGuid, feedguid, index, section, subsection, sectionname, category ->
                // A blank unique id is sent as a single space so the route segment is not empty
                if(uniqueId.isNotBlank())
                    // This uses the same segment order as the LiveScreen callback, so both must
                    // stay in step with the ArticleScreen pattern below.
                    navController.navigate(Screens.ArticleScreen.route + "/" + articleGuid + "/" +feedguid + "/" + index+ "/" +section+ "/" +subsection+ "/" +Uri.encode(sectionname)+ "/" +Uri.encode(category)+ "/" +uniqueId + "/" +"Navigation")
                else
                    navController.navigate(Screens.ArticleScreen.route + "/" + articleGuid + "/" +feedguid + "/" + index+ "/" +section+ "/" +subsection+ "/" +Uri.encode(sectionname)+ "/" +Uri.encode(category)+ "/" +" " + "/" +"Navigation")
            }
        }
        // One custom tab route is registered per "subtabs" tab in the app config
        val tabs = appConfig.tabs?.filterNotNull()?.toMutableList() ?: mutableListOf()
        // Only tabs whose type equals "subtabs" get a destination, and tabs with a null type are
        // skipped by that comparison.
        for (page in tabs) {
            if (page.type.equals("subtabs")) {
                // The tab's name is a fixed part of the pattern, so each tabname gives a distinct
                // route. An example is ".../news/{json}/{guid}/{startPage}".
                composable(Screens.CustomTabScreen.route + "/" + page.tabname + "/" + "{json}/{guid}/{startPage}") { backStackEntry ->
                    val json = backStackEntry.arguments?.getString("json")
                    val guid = backStackEntry.arguments?.getString("guid")
                    // The "0" fallback applies only when the argument key is missing. A route
                    // ending in "/2" opens page 2, and a non-numeric segment makes toInt throw.
                    val startPage = if (backStackEntry.arguments?.containsKey("startPage") == true) {
                        backStackEntry.arguments?.getString("startPage")
                    } else {
                        "0"
                    }

                    CustomTabScreen(guid, json, navController, startPage!!.toInt())
                }
            }
        }

        // The nine placeholders must stay in the order that the callers above concatenate. The
        // articleGuid and feedguid defaults are a single space, which matches the blank-segment
        // convention.
        composable(Screens.ArticleScreen.route + "/{articleGuid}/" + "{feedguid}/" + "{index}/" + "{section}/" + "{subsection}/" + "{sectionname}/" + "{category}/" + "{uniqueId}/" + "{navigationtype}")
        { backStackEntry ->
            val uniqueId = backStackEntry.arguments?.getString("uniqueId")  ?: ""
            val articleGuid = backStackEntry.arguments?.getString("articleGuid")  ?: " "
            val feedguid = backStackEntry.arguments?.getString("feedguid")  ?: " "
            // This uses toInt rather than toIntOrNull, so a non-numeric index, section or
            // subsection segment throws instead of falling back to 0.
            val index = backStackEntry.arguments?.getString("index")?.toInt()  ?: 0
            val section = backStackEntry.arguments?.getString("section")?.toInt()  ?: 0
            val subsection = backStackEntry.arguments?.getString("subsection")?.toInt()  ?: 0
            val sectionname = backStackEntry.arguments?.getString("sectionname")
            val category = backStackEntry.arguments?.getString("category")  ?: ""
            val navigationtype = backStackEntry.arguments?.getString("navigationtype")  ?: ""
            // openGallery puts imagearray into the route as received, together with the decoded
            // sectionname. The gallery destination applies Uri.decode to the image segment before
            // parsing it as JSON.
            ArticleViewerScreen(
                uniqueId = uniqueId,
                articleGuid = articleGuid,
                feedGuid = feedguid,
                index = index,
                section = section,
                subSection = subsection,
                sectionName = sectionname ?: "",
                category = category,
                navigationType = navigationtype,
                navController = navController,
                openGallery = { imagearray,imageIndex ->
                    navController.navigate(Screens.GalleryScreen.route + "/" + imagearray + "/" + sectionname + "/" +imageIndex)
                },
                navigateUp = {
                    navController.navigateUp()
                }
            )
        }

        composable("${Screens.GalleryScreen.route}/{imageJson}/{sectionname}/{imageIndex}") { backStackEntry ->

            val encodedImageJson = backStackEntry.arguments?.getString("imageJson")
            val sectionname = backStackEntry.arguments?.getString("sectionname") ?: " "

            // Any failure while decoding or parsing yields an empty list instead of an exception.
            // For example, "[]" gives an empty list, and malformed JSON does too.
            val imageList = try {
                // This is true whenever the argument is non-null and non-empty.
                if (!encodedImageJson.isNullOrEmpty() || !encodedImageJson.isNullOrBlank()) {
                    val decodedJson = Uri.decode(encodedImageJson)
                    Json.decodeFromString<List<SollaRioImages>>(decodedJson)
                } else {
                    emptyList()
                }
            } catch (e: Exception) {
                emptyList()
            }
            val indexString = backStackEntry.arguments?.getString("imageIndex")
            // A missing or non-numeric index such as "abc" starts the gallery at 0.
            val imageIndex = indexString?.toIntOrNull() ?: 0

            GalleryViewScreenNavigation(
                items = imageList,
                overrideName = sectionname,
                startIndex = imageIndex
            ) {
                navController.navigateUp()
            }
        }

        // This is the one-segment puzzle route. A two-segment route with a URL matches the next
        // pattern instead.
        composable("${Screens.PuzzleViewer.route}/{puzzleId}") { backStackEntry ->

            val decodedJson = backStackEntry.arguments?.getString("puzzleId")
            val decodedPuzzleId = Uri.decode(decodedJson)
            val puzzleId = decodedPuzzleId ?: ""
            PuzzleScreen(puzzleId, unsw = true)
        }

        composable("${Screens.PuzzleViewer.route}/{puzzleId}/{puzzleUrl}") { backStackEntry ->

            val decodedJson = backStackEntry.arguments?.getString("puzzleId")
            val decodedPuzzleUrl = backStackEntry.arguments?.getString("puzzleUrl")
            val decodedPuzzleId = Uri.decode(decodedJson)
            val puzzleId = decodedPuzzleId ?: ""
            // puzzleUrl is passed without decoding, and the non-null assertion throws if the
            // argument is absent.
            PuzzleScreen(puzzleId, decodedPuzzleUrl!!, unsw = true)
        }

        composable("${Screens.PodcastViewer.route}/{episodeId}/{podcastTitle}/{podcastImage}") { backStackEntry ->
            val episodeId = backStackEntry.arguments?.getString("episodeId")
            val podcastTitle = backStackEntry.arguments?.getString("podcastTitle")
            val podcastImage = backStackEntry.arguments?.getString("podcastImage")
            // All three podcast arguments are asserted non-null, so a missing one throws before
            // the player is shown.
            PodcastPlayer(episodeId!!,podcastTitle!!,podcastImage!!)
        }
        composable(Screens.DataCaptureScreen.route) {
            NotificationPermissionCheck()
        }
        composable(Screens.TopicSelectorScreen.route) {
            // The true flag and the shared appConfig are passed straight to TopicSelector.
            TopicSelector(true, appConfig)
        }

        composable("${Screens.WebviewLoader.route}/{url}/{heading}/{subheading}") { backStackEntry ->
            val url = backStackEntry.arguments?.getString("url")
            val heading = backStackEntry.arguments?.getString("heading")
            val subheading = backStackEntry.arguments?.getString("subheading")
            // url, heading and subheading may be null here and are forwarded unchanged, and the
            // trailing lambda closes the screen.
            WebLoadingScreen(url ,heading,subheading , true){
                navController.navigateUp()
            }
        }

        composable("${Screens.Webview.route}/{url}") { backStackEntry ->
            val url = backStackEntry.arguments?.getString("url")
            // The url must be present, because the assertion throws on null.
            EmbeddedWebView(url!!) {
                navController.navigateUp()
            }
        }
    }
}
