package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.MotionEvent
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.R
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.screens.articleviewerscreen.FontSlider
import com.sollario.livesdk.ui.shared.CustomActionBar
import com.sollario.livesdk.ui.shared.DisplayOfflineUI
import com.sollario.livesdk.screens.play.WebViewState
import com.sollario.livesdk.util.translation.JavaScriptInterface
import com.sollario.livesdk.viewmodels.ArticleViewerViewModel
import com.sollario.reader_sdk.ReaderManagerInstance
import java.net.URLDecoder
import kotlinx.coroutines.launch

/** ArticleViewer Screen -
 * - Renders an ArticleGuid to HTML View
 * - Parent composable allows for pager view when multiple items by swiping left/right
 * @param uniqueId ID of Article e.g. ArticleGuid or ShareLink
 * @param articleGuid Article identifier handed to the view model as article JSON
 * @param feedGuid Unique feed ID string used to identify feed content
 * @param index Index of current article in article list
 * @param section SollaRio Section ID
 * @param subSection SollaRio SubSection ID
 * @param sectionName SollaRio SectionName or FeedTitle
 * @param category Category of content being rendered
 * @param navigationType Type of composable navigation calling the screen
 * @param navController Parent navController
 * @param openGallery Callback to open a gallery by unique ID and category
 * @param navigateUp Callback for back navigation*/

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ArticleViewerScreen(uniqueId: String, articleGuid: String, feedGuid: String, index: Int, section: Int, subSection: Int, sectionName: String, category: String, navigationType: String, navController: NavController, openGallery: (String, String) -> Unit, navigateUp: () -> Unit) {

    // The model is created once and kept across recompositions of this screen.
    val model = remember {
        SollaRioSdk.sollaRioSdkContainer.articleViewerViewModelFactory.create()
    }

    // These are written on every recomposition, outside remember, so the remembered model always
    // holds the latest arguments.
    model.articleJson = articleGuid //Article JSON used to determine content display
    model.feedGuid = feedGuid //Feed guid used to determine feed
    model.pageIndex = index //Article index used to determine targeted page content
    model.section = section //Section ID
    model.subSection = subSection //SubSection ID
    model.sectionName = sectionName //SectionName
    model.category = category //Category of content being rendered

    val context = LocalContext.current
    var isBookmarked by remember { mutableStateOf(false) }
    var dataItem by remember { mutableStateOf<ArticlesItem?>(null) }
    val displayLoad = remember { mutableStateOf(false) }

    // Flag to control ActionBar visibility without affecting layout dimensions
    val showActionBar = remember { mutableStateOf(true) }

    // SnackBar
    val snackbarHostState = remember { SnackbarHostState() }

    //Populate Pages
    LaunchedEffect(true) {
        model.populateArticlesList() //Get List of articles to be populated into pager/gallery

        // This collector only acts on SendActionBarStatus; the other event types are handled by the
        // separate collectors. It starts only after populateArticlesList returns.
        model.sharedFlow.collect(ArticleViewerEventsCollector(showActionBar))
    }

    //Gallery View
    LaunchedEffect(true) {
        // This runs alongside the collector above and reacts only to NavigateToGallery.
        model.sharedFlow.collect(ArticleViewerGalleryCollector(openGallery))
    }

    //PagerList - render articles/media in viewpager using ViewModel.articlesList
    val articles = model.articleList.observeAsState() //Observed list of articles
    // This light grey is used for the divider strips under the action bar.
    val color = Color(android.graphics.Color.parseColor("#EFEFEF"))

    //ScrollBehaviour
    val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior()

    //Attempt with Content Padding Support
    Scaffold(
        topBar = {},
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState) { snackbarData ->
                ArticleViewerSnackbarContent(snackbarHostState, snackbarData)
            }
        })
    { contentPadding ->
        if (displayLoad.value) {
            Box(
                modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart
            ) {
                // Absolutely centered loading indicator on top of everything
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center)
                )
            }
        }
        // The pager is composed only once the observed list has items.
        if (articles.value!!.isNotEmpty()) { //Display PagerContent when ViewmodelList is populated
            Column(modifier = Modifier.padding(contentPadding), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) { //Display pagerContent only when articlesList has been populated
                //TopBar put inside column as space taken up during full screen via Layout Constraints
                // Use AnimatedVisibility to control ActionBar visibility
                AnimatedVisibility(visible = showActionBar.value) {
                    // TopBar sits inside the Column, so hiding it hands its height to the pager
                    // instead of overlaying it.
                    TopBar(isBookmarked, dataItem, model, color, context, scrollBehavior, snackbarHostState, navigateUp)
                }
                ArticlePager(
                    uniqueId = uniqueId,
                    navigationType = navigationType,
                    articles = articles,
                    viewModel = model,
                    displayLoad = displayLoad,
                    values = contentPadding, //Included to ensure pager expands content in desired scaffold window based on AnimateVisibility of ActionBar
                    navController = navController
                ) { page ->

                    //Hide font slider on page change
                    model.showSlider = false

                    //Update article metadata for the top bar buttons
                    dataItem = model.articleList.value?.getOrNull(page)
                    // bookmarkStatus may be null, and null counts as not bookmarked.
                    isBookmarked = dataItem?.bookmarkStatus == true
                }
            }
        }
    }
}

/** Top action bar with back, audio, share, font size and bookmark actions */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopBar(isBookmarked: Boolean, dataItem: ArticlesItem?, viewModel: ArticleViewerViewModel, color: Color, context: Context, scrollBehavior: TopAppBarScrollBehavior, snackbarState: SnackbarHostState, prssedBack: () -> Unit) {

    val localContext = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    Box(contentAlignment = Alignment.TopCenter) {
        Column {
            //Audio is offered to logged in or subscribed readers
            val securityManager = ReaderManagerInstance.getInstance()?.securityManager
            // With no security manager, the reader is treated as having no access.
            val hasAccess = if (securityManager != null) securityManager.isLoggedIn() || securityManager.hasSubscription() else false
            val showAudio = if (hasAccess) {
                dataItem?.audioFile?.length
                true
            } else false

            CustomActionBar(
                false,
                isBookmarked,
                showAudio,
                false,
                { prssedBack() },
                { viewModel.pressedAudio(dataItem) },
                {
                    if (dataItem != null) {
                        viewModel.trackArticleShareEvent(dataItem)
                        viewModel.pressedShare(dataItem, localContext)
                    }
                },
                { viewModel.showSlider = !viewModel.showSlider },
                { cancelBookmarkAction: () -> Unit ->
                    if (dataItem != null) {
                        // The message is chosen before bookmarkArticle runs, so it describes the
                        // action being taken, not the resulting state.
                        val message = if (dataItem.bookmarkStatus == true) localContext.getString(R.string.ps_removing_bookmarking) else localContext.getString(R.string.ps_bookmarking_article)
                        viewModel.trackArticleBookmarkEvent(dataItem)
                        viewModel.bookmarkArticle(dataItem)
                        coroutineScope.launch {
                            // This suspends until the snackbar times out or its action is pressed.
                            // Only the Undo press reverts.
                            val result = snackbarState.showSnackbar(message = message, actionLabel = "Undo", duration = SnackbarDuration.Short)
                            if (result == SnackbarResult.ActionPerformed) {
                                //Revert bookmark change when undone
                                cancelBookmarkAction()
                                // Calling bookmarkArticle a second time with the same item is what
                                // reverts the first call.
                                viewModel.bookmarkArticle(dataItem)
                            }
                        }
                    }
                },
                scrollBehavior
            )
            // These 2 dp strips frame the font slider.
            Spacer(modifier = Modifier.size(2.dp).background(color))
            FontSlider(viewModel)
            Spacer(modifier = Modifier.size(2.dp).background(color))
        }
    }
}

//Pager
@OptIn(ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class)
@SuppressLint("CoroutineCreationDuringComposition")
@Composable
fun ArticlePager(uniqueId: String, navigationType: String, viewModel: ArticleViewerViewModel, articles: State<List<ArticlesItem>?>, values: PaddingValues, displayLoad: MutableState<Boolean>, navController: NavController, pageChanged: (Int) -> Unit) {

    // Decoding turns %XX escapes back into characters and '+' into a space. For example, "a%2Bb"
    // becomes "a+b", while "a+b" becomes "a b".
    val decodedUniqueId = URLDecoder.decode(uniqueId, "UTF-8") //URL decode unique_id to handle +URL-safe characters for Articles with + character in slug or GUID

    //Finding first matching article index - falls back to viewModel.pageIndex when no match
    val index = viewModel.articleList.value?.indexOfFirst {
        // An empty decoded id never matches, so the index falls back to viewModel.pageIndex. A
        // match on either uniqueID or shareLink is accepted.
        !decodedUniqueId.isNullOrEmpty() && (it?.uniqueID == decodedUniqueId || it?.shareLink == decodedUniqueId)    // Match decodedUniqueId
    }?.takeIf { it != -1 } ?: viewModel.pageIndex

    // The page count lambda reads the observed list on each call, so the pager follows later list
    // updates.
    val pagerState = rememberPagerState(initialPage = index, pageCount = { articles.value!!.size })

    LaunchedEffect(true) {
        viewModel.sharedFlow.collect { event: ScreenEvents ->
            when (event) {

                is ScreenEvents.LoadNextPage -> {
                    //Carry out scroll
                    pagerState.scrollToPage(pagerState.currentPage + event.pageIndex)
                }

                is ScreenEvents.LoadPrevPage -> {
                    //Carry out scroll
                    pagerState.scrollToPage(pagerState.currentPage - event.pageIndex)
                }

                is ScreenEvents.NavigateToInSectionArticle, is ScreenEvents.NavigateToMostReadArticle -> {
                    ArticlePagerNavigationCollector(pagerState, navController).emit(event)
                }

                else -> {}
            }
        }
    }

    // This is keyed to pagerState, so it restarts only when the pager state instance changes.
    // snapshotFlow emits the initial page and then each distinct new page, so the first article
    // shown is tracked too.
    LaunchedEffect(pagerState) {

        snapshotFlow { pagerState.currentPage }
            .collect(ArticlePagerPageCollector(articles, viewModel, navigationType, pageChanged)) //Update current Page when settled state
    }

    // Returning false leaves the touch unconsumed, so paging and the WebView still receive it. The
    // down press is only used to hide the font slider.
    HorizontalPager(
        modifier = Modifier.pointerInteropFilter { event -> //Reset Slider when user presses down
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    Log.v("TAPTAG", "Pressed")
                    viewModel.showSlider = false
                    false
                }

                else -> false
            }
        }.fillMaxSize().padding(0.dp), state = pagerState
    ) { page -> //Pager List with Content
        // Each page is a single LazyColumn item holding the whole article view and the section widgets.
        LazyColumn(
            modifier = Modifier.fillMaxSize(), content = ArticlePagerColumnContent(viewModel, page)
        )
    }
}

/***
 * Article Page Composable
 *
 * @param viewModel Pass down view model for local content viewing
 * @param page Targeted page number from parent for previewing
 */
@Composable
fun ArticlePage(viewModel: ArticleViewerViewModel, page: Int) {

    val context = LocalContext.current

    //Cached HTML for this page
    val htmlContent = viewModel.htmlCache[page]

    var articleFontSize by remember { mutableFloatStateOf(10f) }

    // This runs once per page composition. It fetches when nothing is cached or when the cached
    // entry is the offline marker, so a page that failed offline is retried.
    LaunchedEffect(true) {
        if (htmlContent == null || htmlContent == "No Internet") { //Fetch HTML when not cached or previously offline
            viewModel.fetchHTML(page, context)
        }
    }

    // Nothing is drawn for this page until the cache holds an entry for it.
    if (htmlContent != null) {
        BoxWithConstraints( //WebView - For viewing Article/Galleries
            modifier = Modifier.fillMaxSize()
        ) {
            // The pixel height is converted to dp so the WebView fills the page inside the
            // LazyColumn, which gives its item unbounded height. For example, 2400 px at density 3
            // is 800 dp.
            val height = with(LocalDensity.current) { constraints.maxHeight.toDp() }

            // The "No Internet" cache value is a marker, not HTML.
            if (htmlContent == "No Internet") {
                DisplayOfflineUI(viewModel.appConfig) { viewModel.fetchHTML(page, context) }
            } else {
                // relative URLs in the HTML resolve against this base.
                var baseurl = viewModel.appConfig?.app?.articlebaseurl ?: "file:///android_res/" //Default to generic common folder if null
                RememberWebView(height, viewModel, baseurl, htmlContent, articleFontSize)
            }
        }
    }
}

/** Remember Webview into current scope to handle JS interface functions etc.
 * @param height Height of WebView
 * @param viewModel Viewmodel for server Actions on WebView HTML events
 * @param baseurl URL for webview content domain for handling relative urls
 * @param html Rendered HTML for WebView
 * @param articleFontSize Article font size from the parent page*/

@Composable
fun RememberWebView(height: Dp, viewModel: ArticleViewerViewModel, baseurl: String, html: String, articleFontSize: Float) {

    //WEB_VIEW STATE
    val webViewState = remember { WebViewState(html) }

    // This is a plain local, not remembered, so it starts as null on every recomposition. The
    // update block assigns it again so the slider effect can reach the view; until then, calls
    // through it do nothing.
    var webView: WebView? = null //Create WebView Instance

    //Font scale from slider position
    var size: Float = if (viewModel.sliderPosition == 15f) 2f //Huge
    else if (viewModel.sliderPosition == 12f) 1.75f //Large
    else if (viewModel.sliderPosition == 9f) 1.5f //Medium
    else if (viewModel.sliderPosition == 6f) 1.25f //Small
    else 1f //TINY

    // The counters are reset when this WebView leaves composition, for example when its page is
    // disposed by the pager.
    DisposableEffect(Unit) {
        //Reset WebView state
        WebViewDisposable(webViewState)
    }

    // This restarts whenever sliderPosition changes and also runs once on entry. On entry webView
    // may still be null, which is why onPageFinished applies the scale as well.
    LaunchedEffect(viewModel.sliderPosition) {
        viewModel.storeTextSizeValue() //Store text size value and persist

        //Recalculate font scale on slider position change
        size = if (viewModel.sliderPosition == 15f) 2f //Huge
        else if (viewModel.sliderPosition == 12f) 1.75f //Large
        else if (viewModel.sliderPosition == 9f) 1.5f //Medium
        else if (viewModel.sliderPosition == 6f) 1.25f //Small
        else 1f //TINY

        //Javascriptinterface eval
        webView?.loadUrl("javascript:multiplyFontSize($size)")
    }

    //WebView - To display article etc.
    AndroidView(factory = { context ->

        WebView(context).apply {
            // This keeps a reference so JavaScript calls can be sent to the view from outside the
            // factory.
            webView = this

            //HANDLERS
            webChromeClient = object : WebChromeClient() {}

            // This reapplies the current scale after each load, because the slider effect may
            // have run before the page and its script existed.
            webViewClient = ArticleViewerWebViewClient(viewModel, context) { size }

            // JavaScript is needed for multiplyFontSize and the two interfaces below.
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true

            // WEBVIEW ZOOM
            settings.loadWithOverviewMode = true // Zoom out to fit the page
            settings.builtInZoomControls = true  // Enable zooming via built-in controls

            // Page script reaches these two handlers by the names "Android" and
            // "AndroidInterface", so renaming either breaks the page calls.
            addJavascriptInterface(JavaScriptInterface { message -> viewModel.jsCallbackHandler(message) }, "Android")

            addJavascriptInterface(JavaScriptInterface { message -> viewModel.androidInterfaceCallbackHandler(message) }, "AndroidInterface")

            // The history URL is null, so no separate URL is recorded for this content.
            loadDataWithBaseURL(baseurl, html, "text/html", "", null)
        }
    }, modifier = Modifier //WebView Assigned Size
        .fillMaxWidth()
        .height(height)
        .clip(RectangleShape), update = {
        webView = it
    })
}
