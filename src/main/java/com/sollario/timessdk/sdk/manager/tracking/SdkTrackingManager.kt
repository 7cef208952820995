/*
 * Connects reader actions to a set of pluggable tracking systems. setup stores the keys and the
 * configs, asks makeTrackingBuilders for builders keyed by config type, and subscribes trackAction
 * to the reader's action manager. Trackers are built only once a current activity is known, and
 * are rebuilt on every activity start. Each observed action is tied to an edition and a page, then
 * turned into an event name and a map of placeholder-keyed params, and doTrack sends that event to
 * every built tracker. mTrackers, mCurrentActivity and mPendingSessionParams are the shared state,
 * and nothing is tracked until setup has run and a build has produced at least one tracker.
 */
package com.sollario.timessdk.sdk.manager.tracking

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.sollario.configlib.model.ToolbarItem
import com.sollario.configlib.model.TrackingSystemConfig
import com.sollario.configlib.model.TrackingSystemConfigs
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ContentException.Reason.EXCEPTION
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.PopupPage
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.ReaderPage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateImage
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo
import com.sollario.reader_sdk.component.tracking.PSTrackingManager
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.timessdk.SdkManagerInstance
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Tracking manager used to control the trackers
 */
open class SdkTrackingManager(mReaderManager: IReaderManager): PSTrackingManager(mReaderManager), ISdkTrackingManager {

    /**
     * Each call to setup replaces this helper, and buildTrackingSystems hands it to every builder
     * it uses through withTrackingHelper.
     */
    protected open var mTrackingHelper: ITrackingHelper? = null

    /**
     * setup stores these keys, and they are passed unchanged to each builder through withKeys.
     */
    protected open var mKeys: HashMap<String, String>? = null
    /**
     * Each entry's type selects a builder and becomes that tracker's key in mTrackers. When this
     * is null or empty, buildTrackingSystems leaves everything as it is.
     */
    protected open var mTrackingConfig: TrackingSystemConfigs? = null
    /**
     * Live trackers, keyed by config type. The map stays null until the first build pass runs.
     * While it is null, setSessionParams queues params and shouldTrackEvent reports false.
     */
    protected open var mTrackers: HashMap<String,ITrackingSystem>? = null
    /**
     * Builders keyed by config type, filled from makeTrackingBuilders during setup. A type with no
     * builder here gets no tracker.
     */
    protected open var mBuilders: HashMap<String,ITrackingSystemBuilder>? = null
    /**
     * Session params that arrive while mTrackers is null. Calls are merged together, handed to
     * each tracker built on the next pass, and then cleared.
     */
    protected var mPendingSessionParams: MutableMap<String, Any?>? = null

    /**
     * The observer that setup registers. It is kept so that a later setup can remove it and so
     * that enableTracking and disableTracking can toggle it.
     */
    protected open var mActionListener: IActionListener? = null
    /**
     * Stops repeated setup calls from registering the activity lifecycle callbacks more than once.
     */
    private var mLifecycleCallbacksRegistered = false

    /**
     * Updated on every activity start and resume. Builds wait until this is non-null, and doTrack
     * passes it to each tracker.
     */
    protected open var mCurrentActivity: Activity? = null
    override fun getCurrentActivity(): Activity? = mCurrentActivity

    /**
     * Parses publish times written with milliseconds and a trailing Z. The Z is a quoted literal,
     * so no offset is read from it. convertTimestampToDate also uses this pattern for formatting.
     */
    protected open val mPublishDatetimeParser: SimpleDateFormat = SimpleDateFormat("y-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    /**
     * Formats a parsed publish time as year/month/day, then hours:minutes, then the full weekday
     * name, all in the default locale.
     */
    protected open val mPublishDatetimeFormatter: SimpleDateFormat = SimpleDateFormat("y/MM/dd HH:mm EEEE", Locale.getDefault())
    protected open val mMediaTimeFormatter: SimpleDateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    /**
     * Factory hook that setup calls on every run, so a subclass can supply its own helper.
     */
    override fun makeTrackingHelper(): ITrackingHelper {
        return SdkTrackingHelper()
    }

    /**
     * Returns true once the config is stored, the observer is attached and the lifecycle hooks are
     * in place. It returns false only when something throws, and it reports the error first.
     */
    override fun setup(keys: HashMap<String, String>?, trackingSystemConfigs: TrackingSystemConfigs?): Boolean {
        try {
            mTrackingHelper = makeTrackingHelper()
            mKeys = keys
            mTrackingConfig = trackingSystemConfigs
            mBuilders = makeTrackingBuilders()

            // The previous observer is removed first. Without this, a second setup would leave two
            // observers, and each action would be tracked twice.
            if(mActionListener != null)
                mReaderManager?.actionManager?.removeObserver(mActionListener)

            // Every action from the action manager goes through trackAction. Its boolean result is
            // not used here.
            mActionListener = IActionListener { action ->
                trackAction(action)
            }
            mReaderManager?.actionManager?.addObserver(mActionListener)

            // Builds only when there is no map yet. If no activity is known at this point, the
            // build does nothing and waits for onActivityStarted.
            if(mTrackers == null)
                buildTrackingSystems()

            if(!mLifecycleCallbacksRegistered) {
            // mApplication is inherited from the parent class. The callbacks are attached once,
            // and from then on they keep mCurrentActivity current for both building and tracking.
            mApplication.registerActivityLifecycleCallbacks(object: Application.ActivityLifecycleCallbacks {
                override fun onActivityPaused(activity: Activity) {

                }

                // Rebuilding on each start hands the new activity to every existing tracker. It
                // also gives types whose builder produced nothing before another chance to build.
                override fun onActivityStarted(activity: Activity) {
                    mCurrentActivity = activity
                    buildTrackingSystems()
                }

                override fun onActivityDestroyed(activity: Activity) {

                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

                }

                override fun onActivityStopped(activity: Activity) {

                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

                }

                // A resume only updates the activity reference. Trackers keep whatever activity
                // they were given at the last start.
                override fun onActivityResumed(activity: Activity) {
                    mCurrentActivity = activity
                }
            })
            mLifecycleCallbacksRegistered = true
            }

            return true
        }catch (ex:Throwable){
            ReaderManager.reportError(ContentException(EXCEPTION, javaClass.simpleName, ex))
        }
        return false
    }

    /**
     * Forwards params to the live trackers, or queues them until the first build. Example: before
     * any build, a call with {a:1} followed by one with {a:2,b:3} leaves {a:2,b:3} pending. A null
     * argument does nothing.
     */
    override fun setSessionParams(params: Map<String, Any?>?) {
        try {
            params?.let {
                // A non-null but empty tracker map sends the params nowhere and does not queue
                // them either.
                if (mTrackers != null) {
                    mTrackers?.forEach {
                        it.value.setSessionParams(params)
                    }
                } else {
                    // Later calls win on duplicate keys through putAll. The first call copies the
                    // incoming map into a new mutable map, so the caller's map is never changed.
                    mPendingSessionParams = (if(mPendingSessionParams != null) {
                        mPendingSessionParams?.putAll(params)
                        mPendingSessionParams
                    }else {
                       params.map { x -> x.key to x.value }.toMap().toMutableMap()
                    })
                }
            }
        }catch (ex:Exception){
            ReaderManager.reportError(ContentException(EXCEPTION, javaClass.simpleName, ex))
        }
    }

    /**
     * Builds a new map from the config list on each pass. If a tracker already exists for a type,
     * it is reused with the current activity. Otherwise the type's builder creates one, and the
     * new tracker receives any pending session params.
     */
    protected open fun buildTrackingSystems() {
        try {
            // Both a current activity and a non-empty config are required. If either is missing,
            // mTrackers and the pending params stay untouched.
            if (mCurrentActivity != null
                && mTrackingConfig != null && mTrackingConfig?.isNotEmpty() == true) {
                val trackers = HashMap<String, ITrackingSystem>()
                mTrackingConfig?.forEach {
                    // Configs with a null type are skipped. If two configs share a type, the map
                    // keeps the tracker from the later one, because each assignment overwrites the
                    // previous one.
                    it.type?.let { type ->
                        val builtTracker: ITrackingSystem? = mTrackers?.get(type)?.let { tracker ->
                            tracker.updateActivity(mCurrentActivity!!)
                            tracker
                        } ?: run {
                            // If there is no builder for the type, or any step of the builder
                            // chain returns null, the type gets no tracker on this pass. A later
                            // activity start tries again.
                            mBuilders?.get(type)?.let { builder ->
                                builder.withContext(mCurrentActivity)
                                    ?.withKeys(mKeys)
                                    ?.withConfig(it)
                                    ?.withTrackingHelper(mTrackingHelper)
                                    ?.buildTrackingSystem()?.let {
                                        // This may pass null when nothing was queued.
                                        it.setSessionParams(mPendingSessionParams)
                                        return@run it
                                    }
                            }
                        }
                        builtTracker?.let {
                            trackers[type] = it
                        }
                    }
                }
                // Replacing the whole map drops every tracker whose type is no longer in the
                // config.
                mTrackers = trackers
                // Pending params are cleared even when some types failed to build. A tracker built
                // on a later pass is handed null here.
                mPendingSessionParams = null
            }
        }catch (ex:Exception){
            ReaderManager.reportError(ContentException(EXCEPTION, javaClass.simpleName, ex))
        }
    }

    /**
     * The base version returns null. With no builders, a build pass leaves mTrackers as an empty
     * map, so nothing is tracked unless a subclass maps config types to builders.
     */
    override fun makeTrackingBuilders() : HashMap<String, ITrackingSystemBuilder>? = null

    /**
     * Resolves an edition and a page for the action, writes each one it finds back into
     * action.params, and calls trackWithContent after each step. The first call that succeeds
     * makes the method return true. Editions are tried in this order: the current edition when its
     * id matches EDITION_GUID, the edition in the action, the current edition, then an
     * asynchronous load by GUID. Pages are tried in this order: a lookup by PAGE_GUID, a default
     * page, the current page, then an asynchronous database load.
     */
    override fun trackAction(action: Action): Boolean {
        try {
            action.params?.let {
                var result = false
                var checkedEdition = false
                var checkedPage = false
                // PAGE may hold a PageGroup, which is unwrapped to its page. Any other type counts
                // as no page.
                var edition: ReaderEdition? = it[Action.ActionParam.EDITION] as? ReaderEdition
                var page: BaseReaderPage? = it[Action.ActionParam.PAGE]?.let { o ->
                    when (o) {
                        is PageGroup -> {
                            o.page
                        }
                        is BaseReaderPage -> {
                            o
                        }
                        else -> {
                            null
                        }
                    }
                }

                val editionGuid: String? = it[Action.ActionParam.EDITION_GUID] as? String
                val pageGuid: String? = it[Action.ActionParam.PAGE_GUID] as? String

                // A matching EDITION_GUID is used only when the action carries no edition object.
                // The GUID must equal the current edition's id.
                if(!editionGuid.isNullOrEmpty()
                    && edition == null
                    && mCurrentEdition != null
                    && mCurrentEdition?.id == editionGuid) {
                    edition = mCurrentEdition as? ReaderEdition
                    it[Action.ActionParam.EDITION] = edition
                    checkedEdition = true
                    // This can only track if the action already carried a page, because
                    // trackWithContent needs both an edition and a page.
                    result = trackWithContent(action, edition, page)
                    if(result)
                        return true
                }

                // The action's own edition is tried only if the GUID match above did not claim the
                // edition step.
                if(!checkedEdition
                    && edition != null){
                    checkedEdition = true
                    result = trackWithContent(action, edition, page)
                    if(result)
                        return true
                }

                // Falls back to the current edition even when EDITION_GUID names a different one.
                if(!checkedEdition
                    && mCurrentEdition != null) {
                    edition = mCurrentEdition as? ReaderEdition
                    it[Action.ActionParam.EDITION] = edition
                    checkedEdition = true
                    result = trackWithContent(action, edition, page)
                    if(result)
                        return true
                }

                // Runs only when no edition has been found by any means. The listener fills in
                // edition and page later, so its outcome never reaches this method's return value,
                // and load errors are dropped.
                if(!checkedEdition
                    && !editionGuid.isNullOrEmpty()) {
                    val options = ContentOptions()
                    mReaderManager?.contentManager?.getEdition(editionGuid, options, object : IContentManager.IContentListener<PageCollection> {
                        override fun onComplete(collection: PageCollection) {
                            edition = collection as? ReaderEdition
                            if(edition != null) {
                                it[Action.ActionParam.EDITION] = edition
                                checkedEdition = true
                                result = trackWithContent(action, edition, page)
                            }
                        }

                        override fun onError(error: ContentException) {

                        }
                    })
                }

                //get page
                if(!pageGuid.isNullOrEmpty()
                    && page == null) {
                    if(mCurrentPage != null
                        && mCurrentPage?.id == pageGuid){
                        page = mCurrentPage
                        it[Action.ActionParam.PAGE] = page
                        checkedPage = true
                        result = trackWithContent(action, edition, page)
                        if(result)
                            return true
                    }else {
                        val foundPage = mCurrentEdition?.let { current -> current.pageGroups.getPageById(pageGuid) }
                        if(foundPage != null) {
                            page = foundPage
                            it[Action.ActionParam.PAGE] = page
                            checkedPage = true
                            result = trackWithContent(action, edition, page)
                            if(result)
                                return true
                        }
                    }
                }else if(pageGuid == null
                    && page == null
                    && edition != null){
                    if(mCurrentPage != null) {
                        page = mCurrentPage
                        it[Action.ActionParam.PAGE] = page
                    }else {
                        edition?.pages?.get(0)?.let { p ->
                            page = p
                            it[Action.ActionParam.PAGE] = page
                        }
                    }
                }

                //get page locally
                if(!checkedPage
                    && page != null) {
                    checkedPage = true
                    result = trackWithContent(action, edition, page)
                    if(result)
                        return true
                }

                // The last local fallback is the current page. It is used even when PAGE_GUID
                // named another page that could not be found.
                if(!checkedPage
                    && mCurrentPage != null) {
                    page = mCurrentPage
                    it[Action.ActionParam.PAGE] = page
                    checkedPage = true
                    result = trackWithContent(action, edition, page)
                    if(result)
                        return true
                }

                // A database lookup by edition and page GUID, reached only if no page has been
                // tried yet. editionGuid may be null here. As with the edition load, the result
                // arrives after this method has returned.
                if(!checkedPage
                    && !pageGuid.isNullOrEmpty()) {
                    mReaderManager?.contentManager?.getPageFromDb(editionGuid, pageGuid, object : IContentManager.IContentListener<BaseReaderPage> {
                        override fun onComplete(loadedPage: BaseReaderPage?) {
                            page = loadedPage
                            if(page != null) {
                                it[Action.ActionParam.PAGE] = page
                                checkedPage = true
                                result = trackWithContent(action, edition, page)
                            }
                        }

                        override fun onError(error: ContentException) {

                        }
                    })
                }
            }
        }catch (ex:Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, javaClass.simpleName, ex))
        }
        // False covers three cases: missing action params, every attempt declining, and a thrown
        // error.
        return false
    }

    /**
     * A direct entry point for named events that skips edition and page resolution. The params go
     * unchanged to every tracker. The result says whether the event passed shouldTrackEvent, not
     * what the trackers did with it.
     */
    override fun trackEvent(eventName: String, params: HashMap<String, Any?>?): Boolean {
        return try {
            val result = shouldTrackEvent(eventName, params)
            if(result) {
                doTrack(eventName, params)
            }
            result
        }catch (ex:Exception) {
            ReaderManager.reportError(ContentException(EXCEPTION, javaClass.simpleName, ex))
            false
        }
    }

    //region internal
    protected open fun trackWithAction(action: Action): Boolean {
        // Params are built only after the name has passed the gate. A null event name returns
        // false without calling shouldTrackEvent.
        try {
            convertActionToEventName(action)?.let { eventName ->
                val result = shouldTrackEvent(eventName, null)
                if(result) {
                    // If building the params fails, the failure is reported and null comes back.
                    // doTrack still sends the event, with null params.
                    val eventParams = convertActionToEventParams(action, eventName)
                    doTrack(eventName, eventParams)
                }
                return result
            }
        }catch (ex:Exception) {
            ReaderManager.reportError(ContentException(EXCEPTION, javaClass.simpleName, ex))
        }
        return false
    }

    /**
     * The content gate used by trackAction: an action is tracked only once both an edition and a
     * page are known. The edition and page arguments are not forwarded, because trackAction has
     * already written them into action.params, and trackWithAction reads them from there.
     */
    protected open fun trackWithContent(action: Action, edition: ReaderEdition?, page: BaseReaderPage?) : Boolean {
        return if(edition != null && page != null)
            trackWithAction(action)
        else
            false
    }

    /**
     * An explicit EVENT_NAME param wins. Otherwise, certain action names map to fixed event names,
     * often refined by page type, origin or custom view. Whatever is still null falls back to the
     * action name's trackingKey. Returns null when no name results, or after reporting a thrown
     * error.
     */
    protected open fun convertActionToEventName(action: Action) : String? {
        return try {
            var eventName: String? = action.params.get(Action.ActionParam.EVENT_NAME) as? String
            if(TextUtils.isEmpty(eventName)) {
                when (action.name) {
                    Action.ActionName.CUSTOM_ACTION -> {
                        (action.params.get(Action.ActionParam.CUSTOM_ACTION_NAME) as? String)?.let { ca ->
                            eventName = ca
                        }
                    }
                    Action.ActionName.ARTICLE_SELECTED -> {
                        // A missing PAGE_INDEX or VALUE counts as 0. Example: PAGE_INDEX 0 with
                        // VALUE 0 gives the front-page main-article event, and PAGE_INDEX 2 with
                        // VALUE 1 gives the section-front event for a non-main article.
                        val pageIndex = action.params.get(Action.ActionParam.PAGE_INDEX) ?: 0
                        when (val articleIndex = action.params.get(Action.ActionParam.VALUE) ?: 0) {
                            0 -> {
                                when(pageIndex) {
                                    0 -> {
                                        eventName = "edition.frontPageLaunchMainAritcleFromWidget"
                                    }
                                    else -> {
                                        eventName = "edition.sectionFrontLaunchMainAritcleFromWidget"
                                    }
                                }
                            }
                            else -> {
                                when(pageIndex) {
                                    0 -> {
                                        eventName = "edition.frontPageLaunchAritcleFromWidget"
                                    }
                                    else -> {
                                        eventName = "edition.sectionFrontLaunchAritcleFromWidget"
                                    }
                                }
                            }
                        }
                    }
                    Action.ActionName.UPDATE_SETTING -> {
                        // Only setting updates that carry FONT_SIZE get a name here. Every other
                        // update falls back to the action name.
                        if(action.params.containsKey(Action.ActionParam.FONT_SIZE))
                            eventName = "menu.openTextSize"
                    }
                    Action.ActionName.PAGEBROWSER_VISBILITY_CHANGED -> {
                        // Only View.VISIBLE counts as open; INVISIBLE, GONE and any other value
                        // count as closed. A missing VISIBILITY leaves the name for the fallback.
                        action.params.get(Action.ActionParam.VISIBILITY)?.let { visibility ->
                            eventName = if(visibility == View.VISIBLE) {
                                "reader.Navigation.PageBrowser.open"
                            } else {
                                "reader.Navigation.PageBrowser.close"
                            }
                        }
                    }
                    Action.ActionName.CLOSE_VIEW -> {
                        // The origin holds an ActionTarget name. The media view and the page
                        // browser have their own close events, and every other origin is reported
                        // as a web view closing.
                        eventName = when(action.origin) {
                            Action.ActionTarget.MEDIA_VIEW.name -> {
                                "gallery.close"
                            }
                            Action.ActionTarget.PAGE_BROWSER.name -> {
                                "edition.ribbonMenu.close"
                            }
                            else -> {
                                "webBrowser.close"
                            }
                        }
                    }
                    Action.ActionName.OPEN_CUSTOM_VIEW -> {
                        // CUSTOM_VIEW is matched against fixed strings, and several views share
                        // one event name. An unknown view gives null here, which leads to the
                        // action name fallback.
                        eventName = when(action.params.get(Action.ActionParam.CUSTOM_VIEW)) {
                            "Editions", "PageBrowser" -> {
                                "edition.tappedNavBarOption"
                            }
                            "webview" -> {
                                "menu.launchWebsite"
                            }
                            "clickedImage" -> {
                                "article.clickMedia"
                            }
                            "BackNavigationController" -> {
                                // Back navigation from the reader drawer counts as closing the
                                // menu. From anywhere else it counts as closing the ribbon menu.
                                when(action.origin) {
                                    Action.ActionTarget.READER_ACTIVITY_DRAWER.name -> {
                                        "menu.close"
                                    }
                                    else -> {
                                        "edition.ribbonMenu.close"
                                    }
                                }
                            }
                            "Home" -> {
                                "article.tappedLogo"
                            }
                            "Settings" -> {
                                "screen.Settings.AppSettings"
                            }
                            "DismissSettings" -> {
                                "menu.close"
                            }
                            "SelectEdition" -> {
                                "edition.ribbonMenu.selectEdition"
                            }
                            "MyContent" -> {
                                "edition.tappedNavBarOption"
                            }
                            else -> {
                                null
                            }
                        }
                    }
                    Action.ActionName.OPEN_CUSTOM_MENU -> {
                        // Any custom menu other than textsize is reported as a settings subpage.
                        eventName = when (action.params.get(Action.ActionParam.CUSTOM_VIEW)) {
                            "textsize" -> {
                                "menu.changeTextSize"
                            }
                            else -> {
                                "screen.Settings.AppSettingsSubPages"
                            }
                        }
                    }
                    Action.ActionName.PAGE_VIEWED -> {
                        // A page view that carries CONTENT uses the action's own tracking key
                        // directly.
                        if(action.params.get(Action.ActionParam.CONTENT) != null) {
                            eventName = action.name?.trackingKey
                        }
                        if(TextUtils.isEmpty(eventName)){
                            // Without content, the page type decides, and the first matching type
                            // wins. A TemplatePage match leaves eventName unset, so it reaches the
                            // trackingKey fallback, as does any page outside the three types.
                            getPageFromAction(action)?.let { bp ->
                                when (bp) {
                                    is TemplatePage -> {
                                        action.name?.trackingKey
                                    }
                                    is PopupPage -> {
                                        eventName = "com.sollario.replica.articleView"
                                    }
                                    is ReaderPage -> {
                                        eventName = "com.sollario.replica.pageView"
                                    }
                                }
                            }
                        }
                    }
                    Action.ActionName.SHARE_PAGE -> {
                        // Template, popup and other pages each get their own share event. An
                        // action with no recognizable page keeps the fallback.
                        getPageFromAction(action)?.let { bp ->
                            eventName = when (bp) {
                                is TemplatePage -> {
                                   "feedEdition.share"
                                }
                                is PopupPage -> {
                                    "com.sollario.replica.article.share"
                                }
                                else -> {
                                    "com.sollario.replica.share"
                                }
                            }
                        }
                    }
                    Action.ActionName.PRINT_PAGE -> {
                        // Only popup pages get an article-level print event. Every other page type
                        // shares the generic one.
                        getPageFromAction(action)?.let { bp ->
                            eventName = when (bp) {
                                is PopupPage -> {
                                    "com.sollario.replica.article.print"
                                }
                                else -> {
                                    "com.sollario.replica.print"
                                }
                            }
                        }
                    }
                    Action.ActionName.BOOKMARK_ADDED -> {
                        // Bookmark add and remove follow the share pattern: a feed name for
                        // template pages, an article name for popups, and a generic name
                        // otherwise.
                        getPageFromAction(action)?.let { bp ->
                            eventName = when (bp) {
                                is TemplatePage -> {
                                    "feedEdition.bookmark"
                                }
                                is PopupPage -> {
                                    "com.sollario.replica.article.bookmark"
                                }
                                else -> {
                                    "com.sollario.replica.bookmark"
                                }
                            }
                        }
                    }
                    Action.ActionName.BOOKMARK_REMOVED -> {
                        getPageFromAction(action)?.let { bp ->
                            eventName = when (bp) {
                                is TemplatePage -> {
                                    "feedEdition.bookmarkDelete"
                                }
                                is PopupPage -> {
                                    "com.sollario.replica.article.bookmarkremoved"
                                }
                                else -> {
                                    "com.sollario.replica.bookmarkremoved"
                                }
                            }
                        }
                    }
                    Action.ActionName.OPEN_POPUP -> {
                        // Opening a popup is named the same way whatever the page is.
                        eventName = "com.sollario.replica.articleClick"
                    }
                    Action.ActionName.OPEN_URI -> {
                        // Link clicks inside popup pages are told apart from link clicks on any
                        // other page.
                        getPageFromAction(action)?.let { bp ->
                            eventName = when (bp) {
                                is PopupPage -> {
                                    "com.sollario.replica.article.linkClick"
                                }
                                else -> {
                                    "com.sollario.replica.linkClick"
                                }
                            }
                        }
                    }
                    Action.ActionName.DOWNLOAD_EDITION_STARTED -> {
                        eventName = "com.sollario.replica.download"
                    }
                    Action.ActionName.EDITION_LOADED -> {
                        // A null here does not suppress the event, because the final fallback
                        // substitutes the action name's trackingKey.
                        eventName = if(action.params.get(Action.ActionParam.EDITION) is TemplateEdition) {
                            null
                        }else {
                            "com.sollario.replica.launch"
                        }
                    }
                    else -> {
                        // map directly
                    }
                }
            }
            // Only null triggers the fallback. An empty EVENT_NAME that no branch replaced comes
            // back as an empty string, and shouldTrackEvent then rejects it.
            eventName ?: action.name?.trackingKey
        }catch (ex:Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, javaClass.simpleName, ex))
            null
        }
    }

    /**
     * A PageGroup yields its page, and a BaseReaderPage yields itself. Any other value, or a
     * missing PAGE, yields null.
     */
    protected open fun getPageFromAction(action: Action) : BaseReaderPage? {
       return action.params.get(Action.ActionParam.PAGE)?.let {
            if(it is PageGroup || it is BaseReaderPage){
                (if(it is PageGroup) {
                    it.page
                }else {
                    it as? BaseReaderPage
                })
            }else {
                null
            }
        }
    }

    /**
     * Builds the placeholder-keyed map sent to trackers, in layers. First come every non-null
     * action param under its trackingKey, then the event-specific fields, then page fields by page
     * type, then edition and publication fields. Later layers overwrite earlier keys unless an
     * emptiness or sign check guards the key. Returns null only after reporting a thrown error.
     */
    protected open fun convertActionToEventParams(action: Action, eventName: String) : HashMap<String, Any?>? {
        try {
            val params = HashMap<String, Any?>()

            // Stays -1 when there is no page. Later it is treated as a 1-based page number when
            // looking up a section.
            var pageIndex = -1
            action.params.forEach { entry ->
                val value = entry.value
                value?.let {
                    var key: String? = null
                    // For custom menus, the CUSTOM_VIEW value is stored under %ITEM% instead of
                    // its tracking key. Entries whose tracking key is null are dropped.
                    if(action.name == Action.ActionName.OPEN_CUSTOM_MENU
                        && Action.ActionParam.CUSTOM_VIEW == entry.key){
                        key = "%ITEM%"
                    } else {
                        key = entry.key.trackingKey
                    }
                    key?.let { k ->
                        params[k] = value
                    }
                }
            }

            val pageObject = action.params.get(Action.ActionParam.PAGE)?.let {
                if(it is PageGroup || it is BaseReaderPage){
                    (if(it is PageGroup) {
                        it.page
                    }else {
                        it as? BaseReaderPage
                    })
                }else {
                    null
                }
            }

            // Example: a page with pageNum 3 sets pageIndex to 3, which later selects section
            // index 2.
            pageObject?.let {
                pageIndex = it.pageNum
            }

            when (eventName) {
                "article.clickMedia" -> {
                    // Images supply only a caption. Videos supply both an id and a caption.
                    action.params.get(Action.ActionParam.MEDIA_OBJECT)?.let {
                        when (it) {
                            is TemplateImage -> {
                                params.put("%MEDIA_NAME%", it.imageCaption)
                            }
                            is TemplateVideo -> {
                                params.put("%MEDIA_ID%", it.videoId)
                                params.put("%MEDIA_NAME%", it.videoCaption)
                            }
                        }
                    }
                }
                "menu.launchWebsite" -> {
                    // MEDIA_OBJECT is read as a toolbar item here. Any other value gives an empty
                    // option string.
                    params.put("%OPTION%", (action.params.get(Action.ActionParam.MEDIA_OBJECT) as? ToolbarItem)?.text ?: "")
                }
                "video.play", "video.pause" -> {
                    action.params.get(Action.ActionParam.CONTENT)?.let {
                        (it as? TemplateVideo)?.let { tv ->
                            params.put("%VIDEO_ID%", tv.videoId ?: "")
                            params.put("%MEDIA_CAPTION%", tv.videoCaption ?: "")
                            // Duration and progress are read as Int milliseconds and passed
                            // through PSUtils.millisToHMS. A missing or non-Int value is stored as
                            // the number 0, not as a string.
                            params.put("%MEDIA_DURATION%", (action.params.get(Action.ActionParam.DURATION) as? Int)?.let {
                                PSUtils.millisToHMS(it)
                            } ?: 0)
                            params.put("%MEDIA_POSITION%", (action.params.get(Action.ActionParam.MEDIA_PROGRESS) as? Int)?.let {
                                PSUtils.millisToHMS(it)
                            } ?: 0)
                        }
                    }
                }
                "screen.Video.VideoView" -> {
                    (action.params.get(Action.ActionParam.CONTENT) as? TemplateVideo)?.let {
                        params.put("%MEDIA_NAME%", it.videoCaption ?: "")
                    }
                }
                "screen.Image.ImageView" -> {
                    (action.params.get(Action.ActionParam.CONTENT) as? TemplateImage)?.let {
                        params.put("%MEDIA_NAME%", it.imageCaption ?: "")
                    }
                }
                "menu.openTextSize" -> {
                    params.put("%TEXT_SIZE%", (action.params.get(Action.ActionParam.FONT_SIZE) as? String) ?: "")
                }
                "edition.tappedNavBarOption" -> {
                    params.put("%OPTION_SELECTED%", (action.params.get(Action.ActionParam.CUSTOM_VIEW) as? String) ?: "")
                }
                "edition.sectionFrontLaunchMainAritcleFromWidget",
                "edition.sectionFrontLaunchAritcleFromWidget",
                "edition.frontPageLaunchMainAritcleFromWidget",
                "edition.frontPageLaunchAritcleFromWidget" -> {
                    (action.params.get(Action.ActionParam.VALUE) as? Int)?.let {
                        // The widget position is the same VALUE that chose among these four names,
                        // so 0 marks the main article.
                        params.put("%WIDGET_POSITION%", it)
                    }
                }
                "com.sollario.replica.linkClick" -> {
                    (action.params.get(Action.ActionParam.URI) as? String)?.let {
                        params.put("%URL%", it)
                    }
                }
            }

            // Page fields come after the event-specific ones and overwrite matching keys.
            // %PAGE_NAME% is set only when it is still empty, and for template pages %PAGE_NUMBER%
            // is set only when it is not already a non-negative Int.
            pageObject?.let {
                if(it is TemplatePage) {
                    //template event.
                    it.fullArticles?.let {
                       if(!it.isEmpty()) {
                           // Only the first full article supplies the article-level fields. A
                           // template page with no articles sets only the section, type and number
                           // keys.
                           val article = it[0]
                           if(TextUtils.isEmpty(params["%PAGE_NAME%"] as? String))
                               params["%PAGE_NAME%"] = article.headline
                           params["%HEADLINE%"] = article.headline
                           params["%WIDGET_HEADLINE%"] = article.headline
                           params["%ARTICLE_ID%"] = article.articleGuid
                           params["%ARTICLEID%"] = article.articleGuid
                           params["%ARTICLE_NAME%"] = article.shortHeadline
                           params["%AUTHOR%"] = article.author
                           params["%ARTICLE_AUTHOR%"] = article.author
                           params["%ARTICLE_TEMPLATE%"] = article.articleTemplate
                           try {
                               if(!TextUtils.isEmpty(article.publishDatetime)) {
                                   var pubDate: Date? = null
                                   try {
                                       // Tries the formatted timestamp first. If parsing throws,
                                       // the string is read as epoch seconds, so 1000 becomes
                                       // 1,000,000 ms.
                                       pubDate = mPublishDatetimeParser.parse(article.publishDatetime)
                                   }catch (ex: Exception) {
                                       // A string that is in neither form makes toLong throw. The
                                       // outer catch then logs a warning and leaves the three date
                                       // keys unset, while the share link, unique id and byline
                                       // are still filled.
                                       pubDate = Date(TimeUnit.SECONDS.toMillis(article.publishDatetime!!.toLong()))
                                   }
                                   pubDate?.let {
                                       val formatted = mPublishDatetimeFormatter.format(pubDate)
                                       params["%ARTICLEPUBTIME%"] = formatted
                                       params["%PUBLISHED_DATE%"] = formatted
                                       params["%DATE%"] = formatted
                                   }
                               }
                           }catch (ex:Throwable) {
                                Log.w(javaClass.simpleName, "Error - Unable to parse ${article.publishDatetime}")
                           }
                           params["%SHARE_LINK%"] = article.shareLink
                           params["%UNIQUE_ID%"] = article.uniqueId
                           params["%BYLINE%"] = article.byline
                       }
                    }
                    params["%SECTION%"] = it.section
                    params["%PAGE_SECTION%"] = it.section
                    params["%SECTION_NAME%"] = it.section
                    params["%PAGE_TYPE%"] = it.level
                    // A page number already in the params is kept only when it is a non-negative
                    // Int. Otherwise the template page's own number is used.
                    if(((params["%PAGE_NUMBER%"] as? Int) ?: -1) < 0)
                        params["%PAGE_NUMBER%"] = it.pageNum
                }else if(it is PopupPage) {
                    params.put("%HEADLINE%", it.displayName)
                    params.put("%AUTHOR_LIST%", it.author)
                    params.put("%AUTHOR%", it.author)
                    params.put("%ARTICLE_AUTHOR%", it.author)
                    params.put("%ARTICLE_ID%", it.customUniqueId)
                    params.put("%ARTICLEID%", it.customUniqueId)
                    // The popup's date string is preferred. Failing that, lastModified is
                    // formatted with the publish-time pattern, and Date reads it as epoch
                    // milliseconds.
                    params.put("%DATE%", it.date ?: convertTimestampToDate(it.lastModified))
                    params.put("%ARTICLEPUBTIME%", it.date ?: convertTimestampToDate(it.lastModified))
                    params.put("%ARTICLEUPDATETIME%", it.date ?: convertTimestampToDate(it.lastModified))
                    // The share link has every occurrence of the source=app text removed. A null
                    // url stays null.
                    params.put("%SHARE_LINK%", it.url?.replace("source=app", ""))
                    if(TextUtils.isEmpty(params["%PAGE_NAME%"] as? String))
                        params["%PAGE_NAME%"] = it.displayName
                    // Popup pages always overwrite %PAGE_NUMBER%, unlike template pages.
                    params["%PAGE_NUMBER%"] = pageObject?.pageNum
                }else if(it is ReaderPage) {
                    params.put("%PAGE_NUMBER%", it.pageNum)
                    if(TextUtils.isEmpty(params["%PAGE_NAME%"] as? String))
                        params["%PAGE_NAME%"] = it.displayName
                }
            }

            // Edition fields come last. EDITION is read after trackAction may have written the
            // resolved edition into the params.
            action.params.get(Action.ActionParam.EDITION)?.let {
                (it as? ReaderEdition)?.let { re ->
                    val date = re.date ?: re.name
                    val dateForAnalytics = getEditionDateFormatForAnalytics(date)
                    params.put("%EDITION%", date)
                    params.put("%EDDATE%", dateForAnalytics)
                    params.put("%EDITION_NAME%", date)
                    params.put("%EDITION_TITLE_DATE%", dateForAnalytics)
                    // %TOTAL_PAGES% and %PUBLICATION_NAME% values that came from the action params
                    // are kept when they are valid.
                    if(((params["%TOTAL_PAGES%"] as? Int) ?: -1) < 0)
                        params["%TOTAL_PAGES%"] = re.pageCount
                    if(params["%PUBLICATION_NAME%"] == null)
                        params["%PUBLICATION_NAME%"] = re.publicationName
                    // The section lookup is only a fallback, used when no earlier layer set a
                    // non-null section. A missing page (-1) or page 0 skips it, and page 3 looks
                    // up section index 2.
                    if(params["%SECTION%"] == null && pageIndex > 0) {
                        re.getSectionForIndex(pageIndex - 1)?.name?.let { n ->
                            params["%SECTION%"] = n
                        }
                    }

                    // A missing config, archive list or item list skips the tracking name without
                    // any error, and null items in a list are passed over.
                    SdkManagerInstance.instance?.configModel?.let { pc ->
                        pc.archive?.let { archive ->
                            if(!archive.isEmpty()) {
                                // the first archive holding the edition's publication supplies the tracking name
                                for (arch in archive) {
                                    val items = arch.items
                                    if(items != null && !items.isEmpty()) {
                                        val pi = items.firstOrNull { i ->
                                            i?.guid == re.publicationId
                                        }
                                        if(pi != null) {
                                            params["%TRACKNAME%"] = pi.trackingName
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // A POPUP_ID replaces %HEADLINE% with the display name of the matching article
                    // from the edition. This is done after any page-level headline has been set.
                    val popupId = action.params.get(Action.ActionParam.POPUP_ID)
                    popupId?.let {
                        re.articles?.getPageById(popupId as? String)?.let { bp ->
                            params.put("%HEADLINE%", bp.displayName)
                        }
                    }
                }
            }

            return params
        }catch (ex:Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, javaClass.simpleName, ex))
        }
        return null
    }

    /**
     * Formats epoch milliseconds with the publish-time pattern. If formatting throws, it logs a
     * warning and returns null.
     */
    protected open fun convertTimestampToDate(input:Long): String?{
        try {
            return mPublishDatetimeParser.format(Date(input))
        }catch (ex:Throwable) {
            Log.w(javaClass.simpleName, "Error - Unable to parse ${input}")
        }
        return null
    }

    /**
     * Reorders a day/month/year string to month/day/year. Any string that fails to parse is
     * returned unchanged. SimpleDateFormat is lenient by default, so out-of-range fields roll over
     * instead of failing.
     */
    open fun getEditionDateFormatForAnalytics(date: String): String {
        try {
            SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
                .parse(date)?.let {
                    return SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH)
                        .format(it)
                }
        }catch (ex:Throwable) {
            Log.w(javaClass.simpleName, "Error: ${ex.message}")
        }
        return date
    }

    /**
     * Returns the config's default event properties only when they are non-empty. An empty map
     * comes back as null.
     */
    override fun createDefaultParams(trackingSystemConfig: TrackingSystemConfig): HashMap<String, String>? {
        try {
            return if(trackingSystemConfig.defaultEventProperties != null
                && trackingSystemConfig.defaultEventProperties?.isNotEmpty() == true) trackingSystemConfig.defaultEventProperties else null
        }catch (ex:Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, javaClass.simpleName, ex))
            return null
        }
    }

    /**
     * Acts on the listener stored by setup, so calling this before setup passes null.
     * disableTracking mirrors it.
     */
    override fun enableTracking(): Boolean {
        try {
            mReaderManager?.actionManager?.enableObserver(mActionListener)
        }catch (ex:Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, javaClass.simpleName, ex))
            return false
        }
        return true
    }

    override fun disableTracking(): Boolean {
        try {
            mReaderManager?.actionManager?.disableObserver(mActionListener)
        }catch (ex:Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, javaClass.simpleName, ex))
            return false
        }
        return true
    }

    /**
     * This is the only gate: at least one built tracker must exist and the name must be non-empty.
     * The params are not inspected here.
     */
    override fun shouldTrackEvent(eventName: String, params: HashMap<String, Any?>?): Boolean {
        try {
            return (mTrackers?.isNotEmpty() == true)
                    && !TextUtils.isEmpty(eventName)
        }catch (ex:Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, javaClass.simpleName, ex))
            return false
        }
    }

    /**
     * Sends the same name, the same params map and the current activity to every tracker. If one
     * tracker throws, the loop stops and the trackers after it miss the event.
     */
    protected open fun doTrack(eventName: String, params: HashMap<String, Any?>?) {
        try {
            mTrackers?.values?.forEach {
                it.trackEvent(mCurrentActivity, eventName, params)
            }
        }catch (ex:Exception){
            ReaderManager.reportError(ContentException(EXCEPTION, javaClass.simpleName, ex))
        }
    }

    /**
     * Lifecycle calls from the host reach only trackers that have already been built. onResume and
     * onPause forward in the same way, and a tracker that throws stops the rest.
     */
    override fun onNewIntent(activity: Activity) {
        try {
            mTrackers?.forEach {
                it.value.onNewIntent(activity)
            }
        }catch (ex:Exception){
            ReaderManager.reportError(ContentException(EXCEPTION, javaClass.simpleName, ex))
        }
    }

    override fun onResume(activity: Activity) {
        try {
            mTrackers?.forEach {
                it.value.onResume(activity)
            }
        }catch (ex:Exception){
            ReaderManager.reportError(ContentException(EXCEPTION, javaClass.simpleName, ex))
        }
    }

    override fun onPause(activity: Activity) {
        try {
            mTrackers?.forEach {
                it.value.onPause(activity)
            }
        }catch (ex:Exception){
            ReaderManager.reportError(ContentException(EXCEPTION, javaClass.simpleName, ex))
        }
    }
    //endregion
}
