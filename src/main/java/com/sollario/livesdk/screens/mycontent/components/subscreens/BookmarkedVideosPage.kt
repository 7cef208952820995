package com.sollario.livesdk.screens.mycontent.components.subscreens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

/**
 * Page containing a list of all bookmarked video articles the user has.
 * @param navController NavHostController - Navigation controller
 * @param snackbarHostState SnackbarHostState - Snackbar host state passed to the list
 * @param coroutineScope CoroutineScope - Coroutine scope passed to the list
 */
@Composable
fun BookmarkedVideosPage(
    navController: NavHostController,
    snackbarHostState: SnackbarHostState,
    coroutineScope: CoroutineScope
) {
    // Display bookmarked video articles
    BookmarkArticlesList(navController, snackbarHostState,"videos", coroutineScope)
}
