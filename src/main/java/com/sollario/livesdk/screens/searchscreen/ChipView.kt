/*
 * Draws one tappable category chip as a rounded Card whose colors and font weight change when it
 * equals the selected category. A tap only reports the category through the callback, so the
 * caller holds the selection and recomposes the chips with the new value.
 */
package com.sollario.livesdk.screens.searchscreen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sollario.livesdk.ui.theme.LocalCustomColorPalette

/**
 * Selection is decided by comparing category and selectedCategory with equality, separately for
 * the container color, the content color and the font weight.
 */
@Composable
fun ChipView(
    category: Category,
    selectedCategory: Category,
    onCategorySelected: (Category) -> Unit
) {
    // Modifier order matters: the end and vertical paddings come before clickable, so those
    // margins are not tappable. Null indication removes the press ripple.
    Card(
        modifier = Modifier
            .padding(end = 15.dp)
            .wrapContentWidth()
            .padding(vertical = 8.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { onCategorySelected(category) }
            ),
        shape = RoundedCornerShape(13.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (category == selectedCategory) MaterialTheme.colorScheme.primary
            else LocalCustomColorPalette.current.tertiaryColor,

            contentColor = if (category == selectedCategory) LocalCustomColorPalette.current.inverseTextColor
            else LocalCustomColorPalette.current.textColor
        )
    ) {
        // The explicit fontSize parameter takes precedence over the style's fontSize. Both are
        // 12.sp here.
        Text(
            text = category.name,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            fontSize = 12.sp,
            style = MaterialTheme.typography.labelSmall.copy(
                lineHeight = 17.sp,
                letterSpacing = 0.sp,
                fontSize = 12.sp,
                fontWeight = if (category == selectedCategory) FontWeight.Bold else FontWeight.Normal
            )
        )
    }
}
