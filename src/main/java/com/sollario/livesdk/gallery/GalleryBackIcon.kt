/*
 * Composable lambda that draws the back vector drawable as a white icon, with "Back" as its
 * content description, for use in the gallery.
 */
package com.sollario.livesdk.gallery

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.sollario.livesdk.R

val galleryBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = ImageVector.vectorResource(R.drawable.back),
        contentDescription = "Back",
        tint = Color.White
    )
}
