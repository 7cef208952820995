/*
 * Builds a settings screen's tab row, a short underline beneath the chosen tab, and the scrolling
 * list of settings rows. SetupTabs makes one Tab per entry in the view model's tabs and, as each
 * title is laid out, writes that title's pixel width into textWidths at the tab's index.
 * SetupTabsIndicator reads a width back from that same list to size the line it draws, so it
 * relies on widths that title layout has already recorded. ItemsList observes the debug flag and
 * hands row building to ItemsListItem.
 */
package com.app.parentapp.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.parentapp.viewmodels.SettingsItem
import com.app.parentapp.viewmodels.SettingsScreenViewModel
import com.sollario.livesdk.appconfig.ThemeSubscriptions

@Composable
internal fun SetupTabs(
    model: SettingsScreenViewModel,
    selectedPage: Int,
    tabSelected: (page: Int) -> Unit,
    textColor: Color,
    textWidths: List<MutableFloatState>
) {
    // The tabs value must already be set: a null list, or a null entry at tab!!, throws during
    // composition.
    model.tabs.value!!.forEachIndexed { index, tab ->
        Tab(
            selected = (selectedPage == index),
            onClick = { tabSelected(index) },
            text = {
                Text(
                    text = tab!!.tabTitle,
                    modifier = if(model.tabs.value!!.size > index) {
                        // Width is stored in pixels, e.g. a 120 px wide title puts 120f at its
                        // index, so textWidths needs at least as many entries as there are tabs.
                        Modifier.onGloballyPositioned { coordinates ->
                            textWidths[index].value = coordinates.size.width.toFloat()
                        }
                    }else{
                        Modifier.onGloballyPositioned { _ -> }
                    },
                    color = textColor,
                    fontSize = 14.sp,
                    fontWeight = if (selectedPage == index) {
                        FontWeight.Bold
                    } else FontWeight.Normal,
                    style = if(model.appConfig?.app?.theme?.ribbontheme?.useSecondaryFont ?: false){
                        MaterialTheme.typography.labelLarge
                    }else{
                        MaterialTheme.typography.titleMedium
                    }
                )
            }
        )
    }

}

@Composable
internal fun SetupTabsIndicator(
    model: SettingsScreenViewModel,
    selectedPage: Int,
    mSelected: Int,
    textWidths: List<MutableFloatState>,
    canvasColor: Color,
    modifier: Modifier
) {
    // Nothing is drawn when selectedPage is past the end of the tabs list.
    if (model.tabs.value!!.size > selectedPage) {
        Canvas(modifier) {
            try {
                val indicatorHeight = 2.dp.toPx()

                // The width comes from the mSelected index; an index with no entry throws and is
                // caught below.
                val indicatorWidth = textWidths[mSelected].value
                // Centres the bar: a 300 px canvas with a 120 px title gives startX 90.
                val startX = (size.width - indicatorWidth) / 2f
                // The bar's bottom edge ends 6.5dp above the canvas bottom.
                val y = size.height - 6.5.dp.toPx() - indicatorHeight  // near the bottom
                drawRect(
                    color = canvasColor,
                    topLeft = Offset(startX, y),
                    size = Size(indicatorWidth, indicatorHeight)
                )
            } catch (ex: Exception) {
                // nothing is drawn if the width lookup fails
            }
        }

    }
}
@Composable
internal fun ItemsList(
    model: SettingsScreenViewModel,
    settingsItems: List<SettingsItem>,
    subscriptions: ThemeSubscriptions?,
    clickAction: () -> Unit
){

    // Holds null until the LiveData first emits, and recomposes this list whenever the flag
    // changes.
    val isDebugMode = model.isDebugMode.observeAsState()

    val context = LocalContext.current
    LazyColumn(modifier = Modifier.fillMaxHeight()) {
        // Each row is made by ItemsListItem: the version row, the developer row (debug mode only)
        // and every other row, each sent to the view model's itemClicked.
        items(settingsItems.size, itemContent = ItemsListItem(settingsItems, model, subscriptions, context, isDebugMode))
    }
}
