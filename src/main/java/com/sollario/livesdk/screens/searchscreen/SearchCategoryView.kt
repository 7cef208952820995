/*
 * Lays out one ChipView per category in a horizontal row, in list order. Each chip receives the
 * currently selected category and the shared callback, so it can draw its own selected state and
 * report taps back to the caller.
 */
package com.sollario.livesdk.screens.searchscreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import com.sollario.livesdk.appconfig.AppConfig

@Composable
fun SearchCategoryView(config: AppConfig?, categories: List<Category>, selectedCategory: Category, onCategorySelected: (Category) -> Unit){
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ){
        for(category in categories){
            ChipView(category, selectedCategory, onCategorySelected)
        }
    }

}
