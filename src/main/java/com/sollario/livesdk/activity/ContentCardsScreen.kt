/*
 * Shows Braze's content cards list inside Compose. It wraps a fragment container view in
 * AndroidView and adds the fragment through the activity's fragment manager when that view is
 * created.
 */
package com.sollario.livesdk.activity

import android.view.View
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import com.braze.ui.contentcards.ContentCardsFragment

/**
 * The user's Braze content cards: Braze's own content cards list, hosted in the activity.
 */
@Composable
fun ContentCardsScreen() {
    // The composition's context must be a FragmentActivity, or this cast throws.
    val activity = LocalContext.current as FragmentActivity
    AndroidView(
        factory = { ctx ->
            FragmentContainerView(ctx).apply {
                // A fresh view id gives the fragment transaction a container it can target.
                id = View.generateViewId()
                activity.supportFragmentManager.beginTransaction()
                    .replace(id, ContentCardsFragment())
                    .commit()
            }
        },
        modifier = Modifier.fillMaxSize()
    )
}
