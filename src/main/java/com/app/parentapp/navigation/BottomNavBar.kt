/*
 * Builds a bottom navigation bar from a remote list of tabs and renders it with Material 3.
 * createBottomBarMenu turns each TabsItem into a NavigationItem by its type, packing subtab
 * settings into a route, and may swap the Editions and Live tabs to match the reader preference.
 * BottomNavBar rebuilds that list on each recomposition and picks the highlighted route with
 * findCurrentPage. It also registers a destination listener that moves the highlight and records a
 * tracking event. Taps go through BottomAppBarContent's callback, which tracks the tap, clears the
 * settings flag and navigates; font, icon and bar sizes come from the screen width.
 */
package com.app.parentapp.navigation

import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import com.app.parentapp.MainActivity
import com.app.parentapp.R
import com.app.parentapp.controllers.AppController
import com.app.parentapp.util.HelpfulUtils
import com.app.parentapp.viewmodels.SimpleBaseScreenViewModel
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.google.gson.Gson
import com.sollario.livesdk.appconfig.TabsItem
import com.sollario.livesdk.navigation.Screens
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.Util
import com.sollario.livesdk.util.translation.TranslateString
import java.util.Collections

/**
 * BottomNavBar - Shows the bottom menu built from the remote tab configuration and keeps
 * the selected item in sync with the current navigation destination.
 */

@Composable
fun BottomNavBar(
    navController: NavHostController,
    showingTopicSelector: Boolean,
    viewModel: SimpleBaseScreenViewModel,
) {
    // The hosting context must be a MainActivity; observing its readerPref LiveData means a
    // preference change recomposes the bar and can reorder the Editions and Live tabs.
    val mainActivity = LocalContext.current as MainActivity
    val pagePrefs by mainActivity.readerPref.observeAsState()
    // A new list is built on every recomposition from the view model's current items. The effect
    // below is keyed on it, so the listener is re-registered whenever the new list is not equal to
    // the previous one.
    val navItems = createBottomBarMenu(viewModel.bottomBarItems.value,pagePrefs)
    // On the first composition the collected entry is still the initial null, so currentRoute
    // usually starts as null and the fallback route below is used.
    val currentBackStackEntry by navController.currentBackStackEntryFlow.collectAsState(initial = null)
    // Remembered without a key, so later back stack changes do not update it; only the click
    // handler writes it.
    var currentRoute by remember {
        mutableStateOf(currentBackStackEntry?.destination?.route)
    }
    // Read once from the controller and never updated, so it only serves as the starting fallback.
    val currentDestinationRoute by remember {
        mutableStateOf(navController.currentDestination?.route)
    }
    // Keyed on currentRoute, so setting currentRoute after a tap creates a fresh state seeded by
    // findCurrentPage. The listener and the click handler both write into this state.
    val selectedNavItem = remember(currentRoute) {
        mutableStateOf(findCurrentPage(currentRoute ?: currentDestinationRoute, navItems))
    }

    DisposableEffect(navController, navItems, selectedNavItem) {
        // Matches the destination route against the items in two passes per item. For a route
        // "a/b", any item whose route contains "a" is selected, and a later match overwrites an
        // earlier one. If an item's title contains "b", that item is selected and the loop stops.
        val listener = NavController.OnDestinationChangedListener { _, destination, _ ->
            val splitRoute = destination.route?.split("/")
            var matchedNavItem: NavigationItem? = null
            for (navItem in navItems) {
                if (navItem.route.contains(
                        splitRoute?.get(0) ?: ""
                    )
                ) { selectedNavItem.value = navItem.route
                    matchedNavItem = navItem }
                // The second segment is checked only when the route has at least two parts,
                // because contains("") would match every title.
                if ((splitRoute?.size ?: 0) > 1){
                    if (navItem.title.contains(
                            splitRoute?.get(1) ?: ""
                        )
                    ) {
                        selectedNavItem.value = navItem.route
                        matchedNavItem = navItem
                        break
                    } }
            }
            // Fires for each destination change that matches an item, including navigation started
            // from the bar itself.
            matchedNavItem?.let { viewModel.trackBottomBarItemEvent(it.title) }
        }
        navController.addOnDestinationChangedListener(listener)
        // Removing the listener on dispose keeps restarts of the effect from stacking listeners on
        // the controller.
        onDispose { navController.removeOnDestinationChangedListener(listener) }
    }
    val configuration = LocalConfiguration.current
    val screenWidth = remember(configuration) {
        configuration.screenWidthDp.dp
    }
    val height = remember(screenWidth) {
        // Recomputed only when the configuration gives a new screen width.
        Util().calculateAppNavBarHeight(screenWidth.value)
    }
    NavigationBar(
        modifier = Modifier
            .padding(start = 8.dp, top = 4.dp, end = 8.dp, bottom = 4.dp)
            .height(height),
        containerColor = MaterialTheme.colorScheme.background,
        contentColor = LocalCustomColorPalette.current.textColor
    ) {

        //Bottom Menu.
        BottomAppBarContent(
            navItems,
            selectedNavItem.value
        ) { itemRoute, itemName ->
            viewModel.trackBottomBarItemEvent(itemName)
            // Order matters: the highlight moves before navigation starts. Updating currentRoute
            // afterwards re-keys selectedNavItem so it is rebuilt from the new route.
            AppController.settingsPageOpen(false)
            selectedNavItem.value = itemRoute
            navController.navigate(itemRoute)
            currentRoute = itemRoute
        }
    }
}

//Function gets the current Selected Route.
fun findCurrentPage(currentRoute: String?, items: List<NavigationItem>): String {
    // Walks the items in order and returns the first route that matches. For custom tab routes,
    // the "{json}" placeholder is stripped before the containment test. A null route is treated as
    // "", which every route contains, so the first item wins. The list must not be empty, because
    // the fallback reads items[0].
    for (i in items.indices) {
        if (currentRoute != null){
            if (currentRoute.contains(Screens.CustomTabScreen.route)){
                val splitRoute = currentRoute.replace("{json}","")
                if (items[i].route.contains(splitRoute)) return items[i].route
            }
        }
        if (items[i].route.contains(currentRoute ?: "")) return items[i].route
    }
    return items[0].route
}

/**
 * Renders one NavigationBarItem per item. Material's own selected state is always false, so the
 * highlight comes only from the manual colouring through isSelected. A tap on the item that is
 * already selected does nothing.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun BottomAppBarContent(
    items: List<NavigationItem>,
    selectedItem: String,
    onItemClicked: (route: String, menuName: String) -> Unit,

    ) {
    // Grey used for both the icon and the label of unselected items.
    val iconSizeGrey = Color(0xFFA2A2A2)
    val configuration = LocalConfiguration.current
    val screenWidth = remember(configuration) {
        configuration.screenWidthDp.dp
    }
    // Keyed only on the screen width; a change in item count alone does not recompute it within
    // the same composition.
    val fontSize = remember(screenWidth) {
        calculateFontSize(items.size,screenWidth.value)
    }

    BoxWithConstraints {
        // Uses the width available to this box, not the screen width. For example, a maxWidth of
        // 400dp gives 22dp icons and 480dp or more gives 26dp.
        val iconSize = when {
            maxWidth < 320.dp -> 20.dp
            maxWidth < 480.dp -> 22.dp
            else -> 26.dp
        }
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            items.forEach { item ->

                val isSelected = (selectedItem == item.route)
                    NavigationBarItem(
                        selected = false,
                        onClick = {
                            if (selectedItem != item.route) {
                                onItemClicked(item.route, item.title)
                            }
                        },
                        icon = {
                            val color = when {
                            //if the selected route equals this item's route, set the selected Color to Colorprimary
                            isSelected -> MaterialTheme.colorScheme.primary
                            //else set the non-selected Color
                            else -> iconSizeGrey
                            }
                            if (item.iconUrl.isNotBlank()) {
                                // A remote icon URL takes precedence and is tinted like the local
                                // drawable; the local resource is used only when the URL is blank.
                                GlideImage(
                                    model = item.iconUrl,
                                    contentDescription = "",
                                    modifier = Modifier
                                        .size(iconSize),
                                    contentScale = ContentScale.Fit,
                                    colorFilter = ColorFilter.tint(color)
                                )
                            } else {
                                Icon(
                                    painter = painterResource(id = item.icon),
                                    contentDescription = TranslateString.getTranslation(item.getTitle(LocalContext.current)),
                                    modifier = Modifier.size(iconSize),
                                    tint = color
                                )
                            }
                        },
                        label = {
                            val tab = TranslateString.getTranslation(item.getTitle(LocalContext.current))
                            if (tab != null) {
                                // The label is drawn only when a translation is returned;
                                // otherwise the item shows just its icon.
                                val color = when {
                                    //if the selected route equals this item's route, set the selected Color to Colorprimary
                                    isSelected -> MaterialTheme.colorScheme.primary
                                    //else set the non-selected Color
                                    else -> iconSizeGrey
                                }
                                Text(
                                    text = tab,
                                    color = color,
                                    fontSize = fontSize.sp,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Center,
                                    overflow = TextOverflow.Visible,
                                    softWrap = false,
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                        }
                    )
                }
        }
    }
}

//Create the BottomMenu.
fun createBottomBarMenu(bottomBarContent: List<TabsItem>,readerPref:String?): List<NavigationItem> {
    // Each tab goes to the first branch whose type matches. Tabs with a type no branch handles are
    // dropped, and the output keeps the input order before the optional swap.
    val listOfNavItems = arrayListOf<NavigationItem>()
    bottomBarContent.forEach {
        when {
            it.type == NavigationItem.Live.type -> { val item = NavigationItem.Live.updateDataFromRemote(it.tabname,it.tabicon)
                listOfNavItems.add(item) }
            it.type == NavigationItem.Subtabs.type->{
                val subTabs =it.`object`?.tabItems
                // The subtab list is serialized to JSON and Base64-encoded without line breaks. It
                // is then URI-encoded so characters such as '/', '+' and '=' cannot split the
                // route into extra segments.
                val json = if (subTabs != null) Gson().toJson(subTabs) else ""
                val encode = Uri.encode(Base64.encodeToString(json.toByteArray(Charsets.UTF_8), Base64.NO_WRAP))

                // The route is CustomTabScreen.route followed by the tab name, the encoded JSON, a
                // single-space segment and "0".
                val route = Screens.CustomTabScreen.route+"/${it.tabname}/$encode"+"/ /0"
                Log.v("NavBottom",it.tabname.toString())
                // The item is created only when both tabname and tabicon are present; otherwise
                // this tab is skipped.
                val item = it.tabname?.let { it1 -> it.tabicon?.let { it2 ->
                    NavigationItem.createCustomItem(route,R.string.search_tab, R.drawable.search_icon, it1, "subtabs",
                        it2
                    )
                } }
                item?.let { it1 -> listOfNavItems.add(it1) }
            }
            it.type == NavigationItem.Feed.type -> {
                //Feed item.
                NavigationItem.Feed.route = Screens.FeedScreen.route+"/${it.`object`?.feedguid} "+"/${it.`object`?.sectionname}"
                val item = NavigationItem.Feed.updateDataFromRemote(it.tabname,it.tabicon)
                listOfNavItems.add(item) }
            it.type == NavigationItem.Editions.type -> { val item = NavigationItem.Editions.updateDataFromRemote(it.tabname,it.tabicon)
                listOfNavItems.add(item) }
            it.type == NavigationItem.Play.type -> {
                // A Play tab whose value is "webview" becomes the WebviewPuzzle item instead of
                // Play.
                if (it.value == "webview"){
                    val item = NavigationItem.WebviewPuzzle.updateDataFromRemote(it.tabname,it.tabicon)
                    listOfNavItems.add(item)
                }else{
                    val item = NavigationItem.Play.updateDataFromRemote(it.tabname,it.tabicon)
                    listOfNavItems.add(item)
                } }
            it.type == NavigationItem.MyContent.type -> {val item = NavigationItem.MyContent.updateDataFromRemote(it.tabname, it.tabicon)
                listOfNavItems.add(item) }
            it.type == NavigationItem.Settings.type -> {val item = NavigationItem.Settings.updateDataFromRemote(it.tabname,it.tabicon)
                listOfNavItems.add(item) }
            it.type == NavigationItem.TopicSelector.type -> {val item = NavigationItem.TopicSelector.updateDataFromRemote(it.tabname,it.tabicon)
                listOfNavItems.add(item) }
            it.type == NavigationItem.Search.type -> {val item = NavigationItem.Search.updateDataFromRemote(it.tabname,it.tabicon)
                listOfNavItems.add(item) }
            it.type == NavigationItem.Watch.type -> {val item = NavigationItem.Watch.updateDataFromRemote(it.tabname,it.tabicon)
                listOfNavItems.add(item) }
            it.type == NavigationItem.WebView.type -> {
                // The "{url}" placeholder is filled with the encoded tab value, with a null value
                // treated as empty, before the item is updated.
                NavigationItem.WebView.updatePathParameters("{url}", HelpfulUtils.encodeURL(it.value ?: ""))
                val item = NavigationItem.WebView.updateDataFromRemote(it.tabname,it.tabicon)
                listOfNavItems.add(item)
            }
            it.type == NavigationItem.Podcast.type ->{
                val item = NavigationItem.Podcast.updateDataFromRemote(it.tabname,it.tabicon)
                listOfNavItems.add(item)
            }
        }
    }
    // indexOf returns the first equal item, or -1 when the tab is absent, which the guard below
    // uses to skip the swap.
    val readerIndex = listOfNavItems.indexOf(NavigationItem.Editions)
    val liveIndex = listOfNavItems.indexOf(NavigationItem.Live)
    // With both tabs present, a swap happens when the preferred reader type is Editions and
    // Editions comes after Live, or when it is Live and Live comes after Editions. For example, [Live, Feed,
    // Editions] with readerPref equal to the Editions type gives indices 2 and 0, and the result
    // is [Editions, Feed, Live].
    if (readerIndex >= 0 && liveIndex >= 0 && (readerPref == NavigationItem.Editions.type && readerIndex > liveIndex || readerPref == NavigationItem.Live.type && liveIndex > readerIndex)){
        Collections.swap(listOfNavItems,readerIndex,liveIndex)
    }
    return listOfNavItems
}

/**
 * Below 360 the size is 8.5 whatever the count. Otherwise it is 12 for fewer than five items and
 * 10 for five or more; for example, a width of 411 with 5 items gives 10.
 */
fun calculateFontSize(itemCount: Int, screenWidth: Float): Float {
    return when {
        screenWidth < 360 -> {
            when {
                itemCount < 5 -> 8.5f
                else -> 8.5f
            }
        }
        else -> {
            when {
                itemCount < 5 -> 12f
                else -> 10f
            }
        }
    }
}
