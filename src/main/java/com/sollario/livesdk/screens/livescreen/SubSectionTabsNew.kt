/*
 * Draws a scrolling row of pill-shaped tabs, one per entry of the section's data list, each
 * labelled with its name. The caller owns selection: the tab at index selected gets the primary
 * fill and white text, and a tap only reports its index through tabSelected, which the caller must
 * pass back as selected.
 */
package com.sollario.livesdk.screens.livescreen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.appconfig.SectionsItem

@Composable
fun SubSectionTabsNew(sectionsItem: SectionsItem, selected: Int, currentPage: Int, tabSelected: (Int) -> Unit) {
  // Grey fill for unselected tabs.
  val tabListColor = Color(0xFFEFEFEF)
  // The empty divider and indicator leave each tab's fill and text colour as the only selection
  // cue, and edgePadding 0 puts the first tab flush with the edge.
  ScrollableTabRow(
    selectedTabIndex = selected,
    modifier = Modifier.wrapContentHeight(),
    contentColor = Color.Transparent,
    edgePadding = 0.dp,
    divider = {},
    indicator = {}
  ) {
    //THE TABS
    sectionsItem.data!!.forEachIndexed { index, item ->
      Tab(
        selected = selected == index,
        onClick = remember(tabSelected, index) { { tabSelected.invoke(index) } },
        modifier = Modifier
          .height(50.dp)
          .padding(horizontal = 5.dp, vertical = 10.dp)
          .background(if (selected != index) tabListColor else MaterialTheme.colorScheme.primary, RoundedCornerShape(50))
          .padding(5.dp),
        text = {
          Text(
            text = item!!.name!!.toString(),
            color = if (selected != index) Color.Black else Color.White,
            fontSize = 13.sp,
            style = MaterialTheme.typography.bodyLarge
          )
        }
      )
    }
  }
}
