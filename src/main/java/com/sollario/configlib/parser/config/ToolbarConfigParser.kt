/*
 * Turns a toolbar JSON node into Toolbar, ToolbarConfig and ToolbarItem models, and gives each
 * item the states and actions the reader needs to draw it and react to taps. parseToolbar reads
 * the shared paddings first and hands them to each per-context parseToolbarConfig call. Those
 * calls go through parseToolbarItems and parseToolbarItem, which recurse for nested "items"
 * arrays. Each item's default state, and any ACTIVE state, then get a PSConfigAction from
 * makeActionForState, and a fixed set of action names gain extra ACTIVE or INACTIVE states. Every
 * parse method catches its own failures, reports them through ReaderManager.reportError and
 * returns null, so one bad node drops only its own model.
 */
package com.sollario.configlib.parser.config

import android.graphics.Color
import android.text.TextUtils
import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.R
import com.sollario.configlib.model.Alternative
import com.sollario.configlib.model.AlternativeConfig
import com.sollario.configlib.model.ArticlePopOverHeader
import com.sollario.configlib.model.Keyline
import com.sollario.configlib.model.Padding
import com.sollario.configlib.model.Size
import com.sollario.configlib.model.TemplateAction
import com.sollario.configlib.model.Toolbar
import com.sollario.configlib.model.ToolbarConfig
import com.sollario.configlib.model.ToolbarItem
import com.sollario.configlib.util.StateMachineUtils
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.config.PSConfigAction
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState.ITEM_STATE
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ContentException.Reason.EXCEPTION
import com.sollario.reader_sdk.component.parser.MapParser
import com.sollario.reader_sdk.component.parser.config.ConfigItemStateParser
import com.sollario.utilities.ColourUtils
import com.sollario.utilities.DeviceUtils
import java.util.Locale
import java.util.UUID
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

/**
 * The configInstance supplies the application context for density scaling in parsePaddingConfig
 * and is handed to every FontsConfigParser this class creates. The class is open and most helpers
 * are open or overridable, so subclasses can change how items, states and actions are built.
 */
open class ToolbarConfigParser(protected val configInstance: ConfigInstance) :
    IToolbarConfigParser {
    /**
     * Returns null for a null node or when any step throws. Any sub-node that is missing becomes a
     * null field instead of failing the whole toolbar.
     */
    override fun parseToolbar(node: JSONObject?, isHeader: Boolean, brandColour: String?): Toolbar? {
        try {
            if (node != null) {
                // These three paddings are parsed once and passed into every per-context toolbar
                // config. Left, middle and right item columns therefore share the same spacing in
                // the article, page, advert, replica and pdf toolbars.
                val leftItemPadding = parsePaddingConfig(node.optJSONObject("leftItemPadding"))
                val midItemPadding = parsePaddingConfig(node.optJSONObject("middleItemPadding"))
                val rightItemPadding = parsePaddingConfig(node.optJSONObject("rightItemPadding"))
                // Each context toolbar (article, bookmarkArticle, page, advert, replicaArticle,
                // replicaPage, pdf) is parsed the same way. Because parseToolbarConfig returns
                // null for a missing object, a config that omits a context leaves that field null.
                val articleToolbar = parseToolbarConfig(
                    node.optJSONObject("article"),
                    leftItemPadding, midItemPadding, rightItemPadding,
                    isHeader = isHeader, brandColour = brandColour
                )
                // optString gives an empty string for a missing key, so colour fields are never
                // null here, only possibly empty.
                val backgroundColor = node.optString("backgroundcolor")
                val bookmarkArticleToolbar = parseToolbarConfig(
                    node.optJSONObject("bookmarkArticle"),
                    leftItemPadding, midItemPadding, rightItemPadding,
                    isHeader = isHeader, brandColour = brandColour
                )
                val buttonColor = node.optString("buttoncolor")
                val highlightColor = node.optString("highlightcolor")
                // The top-level items take the left item padding and omit brandColour, so the
                // interface's default value for that parameter applies.
                val items = parseToolbarItems(node.optJSONArray("items"), leftItemPadding)
                val keylineBottom = parseKeylineConfig(node.optJSONObject("keylineBottom"))
                val padding = parsePaddingConfig(node.optJSONObject("padding"))
                val pageToolbar = parseToolbarConfig(
                    node.optJSONObject("page"),
                    leftItemPadding, midItemPadding, rightItemPadding, isHeader = isHeader, brandColour = brandColour
                )
                val advertToolbar = parseToolbarConfig(
                    node.optJSONObject("advert"),
                    leftItemPadding, midItemPadding, rightItemPadding, isHeader = isHeader, brandColour = brandColour
                )
                val replicaArticleToolbar = parseToolbarConfig(
                    node.optJSONObject("replicaArticle"),
                    leftItemPadding, midItemPadding, rightItemPadding, isHeader = isHeader, brandColour = brandColour
                )
                val replicaPageToolbar = parseToolbarConfig(
                    node.optJSONObject("replicaPage"),
                    leftItemPadding, midItemPadding, rightItemPadding, isHeader = isHeader, brandColour = brandColour
                )
                val pdfToolbar = parseToolbarConfig(
                    node.optJSONObject("pdf"),
                    leftItemPadding, midItemPadding, rightItemPadding, isHeader = isHeader, brandColour = brandColour
                )
                // Uses the lowercase key "roundedcorners", while per-context configs read
                // "roundedCorners"; both go through parseRoundedCorners.
                val roundedCorners = parseRoundedCorners(node.optJSONArray("roundedcorners"))
                // optDouble yields NaN when the key is absent, and optInt yields 0.
                val shadowOpacity = node.optDouble("shadowOpacity")
                val shadowRadius = node.optInt("shadowRadius")
                val alternativeHeaders = parseAlternativeHeaders(node.optJSONObject("alternative"))
                val articlePopOverHeader = parseHeaders(node.optJSONObject("articlePopOverHeader"))
                val footerColor = node.optString("footercolor")
                val headerLogo = node.optString("headerlogo")
                val homeHeight = node.optString("homeheight")
                val keylineTop = parseKeylineConfig(node.optJSONObject("keylineTop"))
                val naturalHeight = node.optString("naturalheight")
                val readerHeader = parseHeaders(node.optJSONObject("readerHeader"))
                val toolbar = Toolbar(
                    articleToolbar,
                    backgroundColor,
                    bookmarkArticleToolbar,
                    null,
                    buttonColor,
                    highlightColor,
                    items,
                    keylineBottom,
                    leftItemPadding,
                    padding,
                    pageToolbar,
                    advertToolbar,
                    replicaArticleToolbar,
                    replicaPageToolbar,
                    rightItemPadding,
                    roundedCorners,
                    shadowOpacity,
                    shadowRadius,
                    alternativeHeaders,
                    articlePopOverHeader,
                    footerColor,
                    headerLogo,
                    homeHeight,
                    keylineTop,
                    naturalHeight,
                    readerHeader,
                    midItemPadding,
                    pdfToolbar,
                    false
                )
                // The top-level background colour is converted once and pushed into the settings
                // of every context toolbar. Contexts whose config or settings are null are skipped
                // by the safe calls. The advert toolbar is not among them, so its settings keep
                // whatever colour they already hold.
                val colour = ColourUtils.convertRgbToColour(toolbar.backgroundColor)
                toolbar.page?.settings?.backgroundColor = colour
                toolbar.article?.settings?.backgroundColor = colour
                toolbar.bookmarkArticle?.settings?.backgroundColor = colour
                toolbar.replicaArticle?.settings?.backgroundColor = colour
                toolbar.replicaPage?.settings?.backgroundColor = colour
                toolbar.pdf?.settings?.backgroundColor = colour
                return toolbar
            }
        } catch (throwable: Throwable) {
            // Catches Throwable, not just Exception, so even errors raised while building the
            // toolbar are reported and turned into a null result.
            ReaderManager.reportError(
                ContentException(
                    EXCEPTION,
                    javaClass.simpleName,
                    throwable
                )
            )
        }
        // Reached both for a null node and after a reported failure, so callers cannot tell the
        // two cases apart.
        return null
    }

    /**
     * Wraps the parsed "actions" array in an ArticlePopOverHeader. A present node with no usable
     * actions still yields a header whose action list is null.
     */
    override fun parseHeaders(node: JSONObject?): ArticlePopOverHeader? {
        try {
            if (node != null) {
                val actions = parseActions(node.optJSONArray("actions"))
                return ArticlePopOverHeader(actions)
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    EXCEPTION,
                    javaClass.simpleName,
                    throwable
                )
            )
        }
        return null
    }

    /**
     * Builds one TemplateAction per JSON object, reading "tabname", "type" and "value", each of
     * which defaults to an empty string.
     */
    override fun parseActions(node: JSONArray?): List<TemplateAction>? {
        try {
            if (node != null) {
                val numActions = node.length()
                // An empty array returns null, not an empty list, so callers see the same result
                // for a missing array and an empty one.
                if (numActions > 0) {
                    val actions: ArrayList<TemplateAction> = ArrayList()
                    for (index in 0 until numActions) {
                        val actionObject = node.optJSONObject(index)
                        // Entries that are not JSON objects, such as strings or numbers, are
                        // skipped without being reported, so the list can be shorter than the
                        // array.
                        if (actionObject != null) {
                            val name = actionObject.optString("tabname")
                            val type = actionObject.optString("type")
                            val value = actionObject.optString("value")
                            actions.add(TemplateAction(name, type, value))
                        }
                    }
                    // trimToSize drops unused capacity because the list is kept in the model for
                    // the life of the config.
                    actions.trimToSize()
                    return actions
                }
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    EXCEPTION,
                    javaClass.simpleName,
                    throwable
                )
            )
        }
        return null
    }

    /**
     * Maps each key of the "alternative" object to its AlternativeConfig. An empty or null object
     * returns null, while a non-empty object whose values are all non-objects returns an
     * Alternative with an empty map.
     */
    override fun parseAlternativeHeaders(node: JSONObject?): Alternative? {
        try {
            if (node != null && node.length() > 0) {
                val alternativeConfigs: HashMap<String, AlternativeConfig> = HashMap()
                var key: String
                // The keys keep their JSON names unchanged. Because the results go into a HashMap,
                // iteration order does not follow the JSON order.
                for (jsonKeys in node.keys()) {
                    key = jsonKeys.toString()
                    val alternativeConfigObj = node.optJSONObject(key)
                    // Values that are not objects are skipped. A null AlternativeConfig, which
                    // happens only when parsing threw and was reported, is left out as well.
                    if (alternativeConfigObj != null) {
                        val alternativeConfig = parseAlternativeConfig(alternativeConfigObj)
                        if (alternativeConfig != null) {
                            alternativeConfigs[key] = alternativeConfig
                        }
                    }
                }
                return Alternative(alternativeConfigs)
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    EXCEPTION,
                    javaClass.simpleName,
                    throwable
                )
            )
        }
        return null
    }

    /**
     * Only "headerlogo" is read from an alternative entry. If it is absent the logo is an empty
     * string, not null.
     */
    override fun parseAlternativeConfig(node: JSONObject?): AlternativeConfig? {
        try {
            if (node != null) {
                val headerLogo = node.optString("headerlogo")
                return AlternativeConfig(headerLogo)
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    EXCEPTION,
                    javaClass.simpleName,
                    throwable
                )
            )
        }
        return null
    }

    /**
     * Builds one context toolbar: its height, its three item columns each with its own padding,
     * and its shadow and corner styling. The paddings arrive already density-scaled from
     * parseToolbar and are applied only to the items built from them.
     */
    override fun parseToolbarConfig(
        node: JSONObject?,
        leftItemPadding: Padding?,
        middleItemPadding: Padding?,
        rightItemPadding: Padding?,
        isHeader: Boolean,
        brandColour: String?
    ): ToolbarConfig? {
        try {
            if (node != null) {
                // A missing height becomes 0 through optInt.
                val height = node.optInt("height")
                val leftItems = parseToolbarItems(
                    node.optJSONArray("leftItems"),
                    leftItemPadding, brandColour
                )
                val middleItems = parseToolbarItems(
                    node.optJSONArray("middleItems"),
                    middleItemPadding, brandColour
                )
                val rightItems = parseToolbarItems(
                    node.optJSONArray("rightItems"),
                    rightItemPadding, brandColour
                )
                // The JSON key is "hasShadow" (singular), so a config that writes "hasShadows"
                // reads as false.
                val hasShadows = node.optBoolean("hasShadow")
                val padding = parsePaddingConfig(node.optJSONObject("padding"))
                val roundedCorners =
                    parseRoundedCorners(node.optJSONArray("roundedCorners"))
                // A missing shadowOpacity comes back as NaN, not 0.
                val shadowOpacity = node.optDouble("shadowOpacity")
                val shadowRadius = node.optInt("shadowRadius")
                val toolbarConfig = ToolbarConfig(
                    height,
                    leftItems,
                    middleItems,
                    rightItems,
                    hasShadows,
                    padding,
                    roundedCorners,
                    shadowOpacity,
                    shadowRadius
                )
                // The header flag is applied only when the constructed config exposes non-null
                // settings. parseToolbar passes its own isHeader on to all its contexts.
                toolbarConfig.settings?.setHeader(isHeader)
                return toolbarConfig
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    EXCEPTION,
                    javaClass.simpleName,
                    throwable
                )
            )
        }
        return null
    }

    /**
     * Parses an array of toolbar items, dropping entries that are not objects and items whose
     * parsing returned null. Returns an ArrayList, which parseToolbarItem depends on when it casts
     * nested results to MutableList.
     */
    override fun parseToolbarItems(
        node: JSONArray?,
        itemPadding: Padding?,
        brandColour: String?
    ): List<ToolbarItem>? {
        try {
            if (node != null) {
                val numToolbarItems = node.length()
                // An empty array returns null, the same as a missing array.
                if (numToolbarItems > 0) {
                    val items: ArrayList<ToolbarItem> = ArrayList()
                    for (index in 0 until numToolbarItems) {
                        val itemObj = node.optJSONObject(index)
                        if (itemObj != null) {
                            // The array index is passed as the item position. It counts skipped
                            // non-object entries too, so indices in the built list can have gaps:
                            // for an array [obj, "x", obj] the items get positions 0 and 2.
                            val item = parseToolbarItem(index, itemObj, itemPadding, brandColour)
                            if (item != null) {
                                items.add(item)
                            }
                        }
                    }
                    // Sizes the list to the items actually kept.
                    items.trimToSize()
                    return items
                }
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    EXCEPTION,
                    javaClass.simpleName,
                    throwable
                )
            )
        }
        return null
    }

    /**
     * Builds one ToolbarItem in this order: it parses nested children, applies type-specific
     * defaults for the action and children, reads the plain fields, merges any "states" map, makes
     * sure a default state exists, builds actions through makeActionForState, and finally adds
     * synthetic ACTIVE or INACTIVE states for a few action names. Only Exception is caught here,
     * so a thrown Error propagates to the caller's Throwable catch in parseToolbarItems.
     */
    protected open fun parseToolbarItem(
        i: Int,
        itemObj: JSONObject,
        itemPadding: Padding?,
        brandColour: String?
    ): ToolbarItem? {
        try {
            // Nested items are parsed with the same padding, but without brandColour, so nested
            // ACTIVE states are not recoloured from the caller's brand colour. The cast works
            // because parseToolbarItems returns an ArrayList or null.
            var childToolbarItems: MutableList<ToolbarItem>? =
                parseToolbarItems(itemObj.optJSONArray("items"), itemPadding) as MutableList<ToolbarItem>?
            val type = itemObj.optString("type")
            // The action may be rewritten below according to type. The final value decides which
            // branch of makeActionForState applies.
            var action = itemObj.optString("action")
            var text: String? = null
            // Types not listed here fall straight through to the common field parsing with their
            // JSON action and children unchanged.
            when (type) {
                "textsize" -> {
                    // A textsize item with no action is routed to OPEN_CUSTOM_MENU.
                    // makeActionForState then takes its "textsize" branch, which sets the "Change
                    // text size" title and the font-size icon.
                    if (TextUtils.isEmpty(action)) {
                        action = Action.ActionName.OPEN_CUSTOM_MENU.configName
                    }
                    // Built-in children are added only when the config gives none, so a config
                    // that lists its own "items" fully replaces this default menu.
                    if (childToolbarItems == null || childToolbarItems.isEmpty())
                    {
                        childToolbarItems = ArrayList()

                        var tempSubToolbarItem = ToolbarItem(
                            Action.ActionName.UPDATE_SETTING.configName,
                            "rgb(0, 0, 0)",
                            text = "Enable double-tap to zoom"
                        )
                        // Each built-in child gets a default state from makeDefaultState, and that
                        // state's action is set afterwards. The last argument is the position
                        // value handed to StateMachineUtils.
                        var tempSubToolbarItemState = makeDefaultState(tempSubToolbarItem, null, 0)
                        var tempSubToolbarItemAction = PSConfigAction()
                        tempSubToolbarItem.itemType = "toggleItem"
                        tempSubToolbarItemAction.name = Action.ActionName.UPDATE_SETTING.configName
                        tempSubToolbarItemAction.args = HashMap()
                        // FORCE_NOTIFY is set to true on every text-size entry and on the
                        // double-tap toggle, but not on the data-menu toggles below.
                        tempSubToolbarItemAction.args[Action.ActionParam.FORCE_NOTIFY.name] = true
                        // The toggle is linked to a setting through the FLAG argument, here
                        // "enableDoubleTap".
                        tempSubToolbarItemAction.args[Action.ActionParam.FLAG.name] = "enableDoubleTap"
                        tempSubToolbarItemState.action = tempSubToolbarItemAction
                        childToolbarItems.add(tempSubToolbarItem)

                        tempSubToolbarItem = ToolbarItem(
                            Action.ActionName.UPDATE_SETTING.configName,
                            "rgb(0, 0, 0)",
                            text = "Small text size"
                        )
                        tempSubToolbarItemState = makeDefaultState(tempSubToolbarItem, null, 0)
                        tempSubToolbarItemAction = PSConfigAction()
                        tempSubToolbarItemAction.name = Action.ActionName.UPDATE_SETTING.configName
                        tempSubToolbarItemAction.args = HashMap()
                        tempSubToolbarItemAction.args[Action.ActionParam.FORCE_NOTIFY.name] = true
                        // Text-size entries carry their size through the FONT_SIZE argument
                        // instead of FLAG. They use the same UPDATE_SETTING action and differ only
                        // in this value.
                        tempSubToolbarItemAction.args[Action.ActionParam.FONT_SIZE.name] =
                            "textSizeSmall"
                        tempSubToolbarItemState.action = tempSubToolbarItemAction
                        childToolbarItems.add(tempSubToolbarItem)

                        tempSubToolbarItem = ToolbarItem(
                            Action.ActionName.UPDATE_SETTING.configName,
                            "rgb(0, 0, 0)",
                            text = "Regular text size"
                        )
                        // The position argument goes 0, 0, 1, 2, 2 across the five built-in
                        // children, not matching their list order.
                        tempSubToolbarItemState = makeDefaultState(tempSubToolbarItem, null, 1)
                        tempSubToolbarItemAction = PSConfigAction()
                        tempSubToolbarItemAction.name = Action.ActionName.UPDATE_SETTING.configName
                        tempSubToolbarItemAction.args = HashMap()
                        tempSubToolbarItemAction.args[Action.ActionParam.FORCE_NOTIFY.name] = true
                        tempSubToolbarItemAction.args[Action.ActionParam.FONT_SIZE.name] =
                            "textSizeMedium"
                        tempSubToolbarItemState.action = tempSubToolbarItemAction
                        childToolbarItems.add(tempSubToolbarItem)

                        tempSubToolbarItem = ToolbarItem(
                            Action.ActionName.UPDATE_SETTING.configName,
                            "rgb(0, 0, 0)",
                            text = "Large text size"
                        )
                        tempSubToolbarItemState = makeDefaultState(tempSubToolbarItem, null, 2)
                        tempSubToolbarItemAction = PSConfigAction()
                        tempSubToolbarItemAction.name = Action.ActionName.UPDATE_SETTING.configName
                        tempSubToolbarItemAction.args = HashMap()
                        tempSubToolbarItemAction.args[Action.ActionParam.FORCE_NOTIFY.name] = true
                        tempSubToolbarItemAction.args[Action.ActionParam.FONT_SIZE.name] =
                            "textSizeLarge"
                        tempSubToolbarItemState.action = tempSubToolbarItemAction
                        childToolbarItems.add(tempSubToolbarItem)

                        tempSubToolbarItem = ToolbarItem(
                            Action.ActionName.UPDATE_SETTING.configName,
                            "rgb(0, 0, 0)",
                            text = "Extra large text size"
                        )
                        tempSubToolbarItemState = makeDefaultState(tempSubToolbarItem, null, 2)
                        tempSubToolbarItemAction = PSConfigAction()
                        tempSubToolbarItemAction.name = Action.ActionName.UPDATE_SETTING.configName
                        tempSubToolbarItemAction.args = HashMap()
                        tempSubToolbarItemAction.args[Action.ActionParam.FORCE_NOTIFY.name] = true
                        tempSubToolbarItemAction.args[Action.ActionParam.FONT_SIZE.name] =
                            "textSizeXLarge"
                        tempSubToolbarItemState.action = tempSubToolbarItemAction
                        childToolbarItems.add(tempSubToolbarItem)
                    }
                }
                "data" -> {
                    // Like textsize, a data item with no action becomes OPEN_CUSTOM_MENU.
                    // makeActionForState then gives it the "Data management" title and, if no icon
                    // is set, the data_usage icon.
                    if (TextUtils.isEmpty(action)) {
                        action = Action.ActionName.OPEN_CUSTOM_MENU.configName
                    }
                    // As with textsize, the built-in data menu is used only when the config
                    // supplies no children.
                    if (childToolbarItems == null || childToolbarItems.isEmpty())
                    {
                        childToolbarItems = ArrayList()

                        var tempSubToolbarItem = ToolbarItem(
                            Action.ActionName.UPDATE_SETTING.configName,
                            "rgb(0, 0, 0)",
                            text = "Use higher resolution images"
                        )
                        // Here itemType is set before the state is made, whereas in the textsize
                        // block it is set after. Either way the item is marked as a toggle before
                        // it is returned.
                        tempSubToolbarItem.itemType = "toggleItem"
                        var tempSubToolbarItemState = makeDefaultState(tempSubToolbarItem, null, 0)
                        var tempSubToolbarItemAction = PSConfigAction()
                        tempSubToolbarItemAction.name = Action.ActionName.UPDATE_SETTING.configName
                        tempSubToolbarItemAction.args = HashMap()
                        // The data toggles send only FLAG with no FORCE_NOTIFY:
                        // "downloadLowResImages" for the resolution toggle and
                        // "downloadOnWifiOnly" for the Wi-Fi toggle.
                        tempSubToolbarItemAction.args[Action.ActionParam.FLAG.name] = "downloadLowResImages"
                        tempSubToolbarItemState.action = tempSubToolbarItemAction
                        childToolbarItems.add(tempSubToolbarItem)

                        tempSubToolbarItem = ToolbarItem(
                            Action.ActionName.UPDATE_SETTING.configName,
                            "rgb(0, 0, 0)",
                            text = "Allow download on Wi-Fi only"
                        )
                        tempSubToolbarItem.itemType = "toggleItem"
                        tempSubToolbarItemState = makeDefaultState(tempSubToolbarItem, null, 0)
                        tempSubToolbarItemAction = PSConfigAction()
                        tempSubToolbarItemAction.name = Action.ActionName.UPDATE_SETTING.configName
                        tempSubToolbarItemAction.args = HashMap()
                        tempSubToolbarItemAction.args[Action.ActionParam.FLAG.name] = "downloadOnWifiOnly"
                        tempSubToolbarItemState.action = tempSubToolbarItemAction
                        childToolbarItems.add(tempSubToolbarItem)

                        // One storage option per label, valued from the matching entry of dataManagement_values
                        val storageLabels = ReaderManagerInstance.getInstance().getApplicationContext()
                            .getResources().getStringArray(R.array.dataManagement_text)
                        // Stays null when the label resource array is empty, so the Edition
                        // Storage entry built below then has no children.
                        var storageItems: ArrayList<ToolbarItem>? = null
                        // The values array is read only when labels exist. It must be at least as
                        // long as the labels array.
                        if (storageLabels.isNotEmpty()) {
                            val storageValues = ReaderManagerInstance.getInstance().getApplicationContext()
                                .getResources().getIntArray(R.array.dataManagement_values)
                            storageItems = ArrayList()
                            for (label in storageLabels) {
                                val storageItem = ToolbarItem(
                                    Action.ActionName.UPDATE_SETTING.configName,
                                    "rgb(0, 0, 0)",
                                    text = label,
                                    items = null,
                                    subText = label
                                )
                                // Every storage option uses position 1 in makeDefaultState,
                                // whatever its place in the list.
                                val storageItemState = makeDefaultState(storageItem, null, 1)
                                val storageItemAction = PSConfigAction()
                                storageItemAction.name = Action.ActionName.UPDATE_SETTING.configName
                                storageItemAction.args = HashMap()
                                storageItemAction.args[Action.ActionParam.CUSTOM_ACTION_NAME.name] =
                                    "editionStorage"
                                // indexOf returns the first matching label, so duplicate labels
                                // all take the value of the first occurrence. If the values array
                                // is shorter than the labels, the lookup throws, the outer catch
                                // reports it, and the whole data item becomes null.
                                storageItemAction.args[Action.ActionParam.VALUE.name] =
                                    storageValues[storageLabels.indexOf(label)]
                                storageItemState.action = storageItemAction
                                storageItems.add(storageItem)
                            }
                            storageItems.trimToSize()
                        }

                        // The Edition Storage entry opens a custom menu whose children are the
                        // storage options. Its action names the "editionStorage" view, matching
                        // the CUSTOM_ACTION_NAME given to each option.
                        tempSubToolbarItem = ToolbarItem(
                            Action.ActionName.OPEN_CUSTOM_MENU.configName,
                            "rgb(0, 0, 0)",
                            text = "Edition Storage",
                            items = storageItems,
                            subText = "Edition Storage"
                        )
                        tempSubToolbarItemState = makeDefaultState(tempSubToolbarItem, null, 1)
                        tempSubToolbarItemAction = PSConfigAction()
                        tempSubToolbarItemAction.name = Action.ActionName.OPEN_CUSTOM_MENU.configName
                        tempSubToolbarItemAction.args = HashMap()
                        // The CUSTOM_VIEW value "editionStorage" is the same key the storage
                        // options send as CUSTOM_ACTION_NAME.
                        tempSubToolbarItemAction.args[Action.ActionParam.CUSTOM_VIEW.name] = "editionStorage"
                        tempSubToolbarItemState.action = tempSubToolbarItemAction
                        childToolbarItems.add(tempSubToolbarItem)

                        // Delete all data uses CUSTOM_ACTION, not UPDATE_SETTING, and names the
                        // operation through CUSTOM_ACTION_NAME "deleteAllData".
                        tempSubToolbarItem = ToolbarItem(
                            Action.ActionName.CUSTOM_ACTION.configName,
                            "rgb(0, 0, 0)",
                            text = "Delete all data"
                        )
                        tempSubToolbarItemState = makeDefaultState(tempSubToolbarItem, null, 2)
                        tempSubToolbarItemAction = PSConfigAction()
                        tempSubToolbarItemAction.name = Action.ActionName.CUSTOM_ACTION.configName
                        tempSubToolbarItemAction.args = HashMap()
                        tempSubToolbarItemAction.args[Action.ActionParam.CUSTOM_ACTION_NAME.name] =
                            "deleteAllData"
                        tempSubToolbarItemState.action = tempSubToolbarItemAction
                        childToolbarItems.add(tempSubToolbarItem)
                    }
                }
                "registerAccount" -> {
                    // The action is forced to the type name, so the registerAccount branches of
                    // makeActionForState and of the state synthesis below always apply, whatever
                    // action the JSON gave.
                    action = "registerAccount"
                }
                "login" -> {
                    action = "login"
                }
                "submenu" -> {
                    // A submenu without a "subgroup" object keeps any children parsed from
                    // "items". With a subgroup present, those children are discarded.
                    val subgroupJson = itemObj.optJSONObject("subgroup")
                    if (subgroupJson != null) {
                        text = subgroupJson.optString("name")
                        val subType = subgroupJson.optString("type")
                        // Only a custom subgroup with no explicit action is routed to
                        // OPEN_CUSTOM_MENU, which makes makeActionForState title the menu with the
                        // item text. A JSON-supplied action is kept as is.
                        if (TextUtils.isEmpty(action) && "custom" == subType) {
                            action = Action.ActionName.OPEN_CUSTOM_MENU.configName
                        }
                        val replacementChildToolbarItems: ArrayList<ToolbarItem> = ArrayList()
                        // The replacement list is assigned before the subgroup items are read. A
                        // subgroup without an "items" array therefore leaves the item with an
                        // empty, non-null child list.
                        childToolbarItems = replacementChildToolbarItems
                        val subgroupItemsJson = subgroupJson.optJSONArray("items")
                        if (subgroupItemsJson != null)
                        {
                            val numSubgroupItems = subgroupItemsJson.length()
                            var subgroupItemJson: JSONObject?
                            var tempSubToolbarItem: ToolbarItem?
                            for (index in 0 until numSubgroupItems) {
                                // Subgroup entries go through parseSubgroupItem, not
                                // parseToolbarItem, so they do not get nested children, states or
                                // makeActionForState actions.
                                subgroupItemJson = subgroupItemsJson.optJSONObject(index)
                                tempSubToolbarItem = if (subgroupItemJson != null) parseSubgroupItem(index, subgroupItemJson) else null
                                if (tempSubToolbarItem != null) {
                                    replacementChildToolbarItems.add(tempSubToolbarItem)
                                }
                            }
                        }
                    }
                }
            }
            // Black is the fallback colour string when "color" is absent, the same literal used
            // for the built-in children.
            val color = itemObj.optString("color", "rgb(0, 0, 0)")
            val font = getFontParser().parseFont(itemObj.optJSONObject("font"))
            // An explicit "text" wins. Otherwise the subgroup name set above is used, and items
            // without one get an empty string.
            text = itemObj.optString("text", text ?: "")
            val isAvailablePhone = itemObj.optBoolean("availablePhone")
            val size = parseSize(itemObj.optJSONObject("size"))
            val hideOn = parseHideOn(itemObj.optJSONArray("hideOn"))
            // The raw "state" string goes to the constructor. The currentState assignments below
            // can still override the resulting state.
            val currentState = itemObj.optString("state")
            val tintColor = itemObj.optString("tintColor")
            val value = itemObj.optString("value")
            val iconUrl = itemObj.optString("iconUrl")
            val isButton = itemObj.optBoolean("isButton")
            val itemObjPadding = parsePaddingConfig(itemObj.optJSONObject("padding"))
            val subText = itemObj.optString("subText")
            val itemBackgroundColor = itemObj.optString("backgroundcolor")

            val config = ToolbarItem(
                action, color, font, text, isAvailablePhone, size, currentState, hideOn,
                tintColor, childToolbarItems, value, iconUrl, isButton, itemBackgroundColor,
                itemObjPadding, subText
            )
            config.type = type
            // A fresh random guid is generated on every parse, so the same JSON parsed twice gives
            // items with different ids.
            config.guid = UUID.randomUUID().toString()
            // A new empty map is installed before states are merged, so states are keyed only by
            // ITEM_STATE values added below.
            config.itemStates = HashMap<ITEM_STATE, PSConfigItemState>()

            // The "states" object is parsed by the MapParser from getItemStatesParser. A result
            // that is not a HashMap is ignored, leaving the map empty.
            if (itemObj.optJSONObject("states") != null) {
                val itemStates = getItemStatesParser().parse(itemObj.getJSONObject("states"))
                if (itemStates is HashMap<*, *>) {
                    for (name in itemStates.keys) {
                        try {
                            val state =
                                ITEM_STATE.valueOf(name.uppercase(Locale.getDefault()))
                            val configItemState = itemStates[name]
                            if (configItemState != null) {
                                // A non-empty brand colour replaces the ACTIVE state's background,
                                // overriding any background that state had in the JSON.
                                if (!brandColour.isNullOrEmpty() && state == ITEM_STATE.ACTIVE) {
                                    configItemState.backgroundColor = ColourUtils.convertRgbToColour(brandColour)
                                }
                                config.itemStates?.put(state, configItemState)
                            }
                        } catch (ex: Throwable) {
                            // Reports the bad state name with the exception attached and carries
                            // on with the remaining names.
                            ReaderManager.reportError(
                                ContentException(
                                    EXCEPTION,
                                    javaClass.simpleName
                                ).apply { setInternalException(ex) })
                        }
                    }
                }
            }

            // The JSON DEFAULT state is used when present. Otherwise one is built with the column
            // padding and the item's array position, which is the only place itemPadding reaches a
            // parsed item's state.
            val defaultState = config.getState(ITEM_STATE.DEFAULT) ?: makeDefaultState(config, itemPadding, i)
            // Gives the default state its PSConfigAction, and may set its icon url, from the
            // item's action and type.
            makeActionForState(config, defaultState)

            // The ACTIVE state is captured here, before the synthetic states below are added. A
            // JSON ACTIVE state therefore gets a generated action, while synthetic ones keep the
            // action they are given explicitly.
            val activeState = config.getState(ITEM_STATE.ACTIVE)
            if (activeState != null) {
                makeActionForState(config, activeState)
            }

            // Captured here so the login branch can add an INACTIVE state only when the JSON did
            // not define one.
            val inactiveState = config.getState(ITEM_STATE.INACTIVE)
            // For bookmarks, makeActionForState has already given the default state ADD_BOOKMARK
            // with the inactive icon. The synthesized ACTIVE copy swaps in REMOVE_BOOKMARK and the
            // active icon, so toggling the state toggles the bookmark.
            if (config.action == "Bookmark") {
                if (activeState == null) {
                    // The default state is cloned so that changing the action and url leaves the
                    // default state untouched.
                    val tempDefaultState = defaultState.clone()
                    val tempDefaultAction = PSConfigAction()
                    tempDefaultAction.name = Action.ActionName.REMOVE_BOOKMARK.configName
                    tempDefaultState.action = tempDefaultAction
                    tempDefaultState.url = "bookmark_active_icon"
                    config.itemStates?.put(ITEM_STATE.ACTIVE, tempDefaultState)
                }
            } else if (config.action == "login") {
                // Login gets up to two synthetic states: an ACTIVE "Log Out" copy and a disabled
                // INACTIVE copy. Each is added only if the JSON did not define that state.
                if (activeState == null) {
                    val tempActiveState = defaultState.clone()
                    tempActiveState.label = "Log Out"
                    // Writes into the clone's action args, which makeActionForState filled for
                    // login with VALUE set to "login". The active copy asks for "logout" instead.
                    tempActiveState.action.args[Action.ActionParam.VALUE.name] = "logout"
                    config.itemStates?.put(ITEM_STATE.ACTIVE, tempActiveState)
                }

                // The INACTIVE copy keeps the default label and action but is disabled.
                if (inactiveState == null) {
                    val tempInactiveState = defaultState.clone()
                    tempInactiveState.enabled = false
                    config.itemStates?.put(ITEM_STATE.INACTIVE, tempInactiveState)
                }

                // A subscription takes precedence: a subscribed user sees the disabled INACTIVE
                // state even when logged in. Only a logged-in user without a subscription sees Log
                // Out.
                if (ReaderManagerInstance.getInstance().getSecurityManager().hasSubscription()) {
                    config.currentState = ITEM_STATE.INACTIVE
                } else if (ReaderManagerInstance.getInstance().getSecurityManager().isLoggedIn()) {
                    config.currentState = ITEM_STATE.ACTIVE
                }
            } else if (config.action == "registerAccount") {
                // registerAccount adds an ACTIVE copy whose only difference is the "Unregister
                // Account" label, so it keeps the REGISTER_ACCOUNT action.
                if (activeState == null) {
                    val tempActiveState = defaultState.clone()
                    tempActiveState.label = "Unregister Account"
                    config.itemStates?.put(ITEM_STATE.ACTIVE, tempActiveState)
                }

                // Registered users start on the ACTIVE state. Otherwise the fallback to DEFAULT
                // below applies, unless a state was already set.
                if (ReaderManagerInstance.getInstance().getSecurityManager().isRegistered()) {
                    config.currentState = ITEM_STATE.ACTIVE
                }
            } else if (config.action == "toggleTextSize") {
                // The synthetic ACTIVE text-size state keeps FONT_ADJUSTER as its action but
                // without the CUSTOM_VIEW argument the default state has. It swaps in the active
                // icon and fixed blue background with white tint.
                if (activeState == null) {
                    val tempDefaultState = defaultState.clone()
                    val tempDefaultAction = PSConfigAction()
                    tempDefaultAction.name = Action.ActionName.FONT_ADJUSTER.configName
                    tempDefaultState.action = tempDefaultAction
                    tempDefaultState.url = "ic_active_textresize"
                    tempDefaultState.backgroundColor = Color.BLUE
                    tempDefaultState.tintColor = Color.WHITE
                    config.itemStates?.put(ITEM_STATE.ACTIVE, tempDefaultState)
                }
            }

            // Guarantees every returned item has a current state. When nothing above chose one,
            // DEFAULT is used.
            if (config.currentState == null) {
                config.currentState = ITEM_STATE.DEFAULT
            }
            return config
        } catch (throwable: Exception) {
            // Any Exception during item parsing, including one from the storage-value lookup,
            // discards the whole item. parseToolbarItems then leaves it out of the list.
            ReaderManager.reportError(
                ContentException(
                    EXCEPTION,
                    javaClass.simpleName,
                    throwable
                )
            )
        }
        return null
    }

    /**
     * Builds a PSConfigAction for one state, whichever state is passed despite the parameter name,
     * from the item's action name and type. It can also set the state's icon url or colours. The
     * first when maps known action names, the second fills in an action whose name is still empty,
     * and the result is stored only when a name exists. Items whose action is "None" get no action
     * from here.
     */
    protected open fun makeActionForState(config: ToolbarItem, defaultState: PSConfigItemState) {
        try {
            // With "None" the state keeps whatever action makeDefaultState or the JSON gave it.
            if ("None" != config.action) {
                val action = PSConfigAction()
                // Seeding the name with the raw action means branches that set no name, such as an
                // OPEN_CUSTOM_MENU item of another type, keep the configured action name.
                action.name = config.action

                // Several branches also set the state's icon url, always overwriting for Share,
                // Bookmark, Settings, Print, toggleTts and toggleTextSize. Other branches fill the
                // url only when it is empty.
                when (config.action) {
                    "Share" -> {
                        action.name = Action.ActionName.SHARE_PAGE.configName
                        defaultState.url = "share_icon_svg"
                    }
                    "PageBrowser" -> {
                        action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                        action.args = HashMap()
                        action.args[Action.ActionParam.CUSTOM_VIEW.name] = config.action
                    }
                    "Bookmark" -> {
                        action.name = Action.ActionName.ADD_BOOKMARK.configName
                        defaultState.url = "bookmark_inactive_icon"
                    }
                    "Settings" -> {
                        defaultState.url = "settings_icon_svg"
                        action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                        action.args = HashMap()
                        action.args[Action.ActionParam.CUSTOM_VIEW.name] = config.action
                    }
                    "Editions" -> {
                        action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                        action.args = HashMap()
                        action.args[Action.ActionParam.CUSTOM_VIEW.name] = config.action
                    }
                    "Print" -> {
                        action.name = Action.ActionName.PRINT_PAGE.configName
                        defaultState.url = "ic_print_black_24dp"
                    }
                    "toggleTts" -> {
                        action.name = Action.ActionName.TOGGLE_TTS_DIALOG.configName
                        defaultState.url = "ic_tts"
                        action.args = HashMap()
                        action.args[Action.ActionParam.CUSTOM_VIEW.name] = config.action
                    }
                    "toggleTextSize" -> {
                        action.name = Action.ActionName.FONT_ADJUSTER.configName
                        defaultState.url = "ic_textresize"
                        action.args = HashMap()
                        action.args[Action.ActionParam.CUSTOM_VIEW.name] = config.action
                    }
                    "login" -> {
                        action.name = Action.ActionName.ACCESS_CHECK_USER.configName
                        action.args = HashMap()
                        action.args[Action.ActionParam.VALUE.name] = config.action
                    }
                    "registerAccount" -> {
                        action.name = Action.ActionName.REGISTER_ACCOUNT.configName
                    }
                    "BackToSection" -> {
                        action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                        action.args = HashMap()
                        action.args[Action.ActionParam.CUSTOM_VIEW.name] =
                            if (!TextUtils.isEmpty(config.action)) config.action else config.type
                    }
                    // OPEN_CUSTOM_MENU items get their menu title from the type: a fixed title for
                    // data and textsize, and the item text for submenu. Any other type keeps the
                    // seeded name with no arguments.
                    Action.ActionName.OPEN_CUSTOM_MENU.configName -> {
                        when (config.type) {
                            "data" -> {
                                action.name = Action.ActionName.OPEN_CUSTOM_MENU.configName
                                action.args = HashMap()
                                action.args[Action.ActionParam.TITLE.name] = "Data management"
                                action.args[Action.ActionParam.CUSTOM_VIEW.name] = config.type
                                if (TextUtils.isEmpty(defaultState.url)) {
                                    defaultState.url = "data_usage"
                                }
                            }
                            "submenu" -> {
                                action.name = Action.ActionName.OPEN_CUSTOM_MENU.configName
                                action.args = HashMap()
                                action.args[Action.ActionParam.TITLE.name] = config.text
                                action.args[Action.ActionParam.CUSTOM_VIEW.name] = config.type
                            }
                            "textsize" -> {
                                action.name = Action.ActionName.OPEN_CUSTOM_MENU.configName
                                action.args = HashMap()
                                action.args[Action.ActionParam.TITLE.name] = "Change text size"
                                action.args[Action.ActionParam.CUSTOM_VIEW.name] = config.type
                                if (TextUtils.isEmpty(defaultState.url)) {
                                    defaultState.url = "ic_font_size_black_24dp"
                                }
                            }
                        }
                    }
                    // CLOSE_VIEW is passed through with no arguments.
                    Action.ActionName.CLOSE_VIEW.configName -> {
                        action.name = Action.ActionName.CLOSE_VIEW.configName
                    } else -> {
                        // Unknown action names, including an empty action, fall back to the item
                        // type: contact and webview open a custom view carrying the item value as
                        // URI, and helper opens its own view with the info icon by default.
                        when (config.type) {
                            "contact", "webview" -> {
                                action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                                action.args = HashMap()
                                action.args[Action.ActionParam.CUSTOM_VIEW.name] = config.type
                                action.args[Action.ActionParam.URI.name] = config.value
                            }
                            "helper" -> {
                                if (TextUtils.isEmpty(defaultState.url)) {
                                    defaultState.url = "info"
                                }
                                action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                                action.args = HashMap()
                                action.args[Action.ActionParam.CUSTOM_VIEW.name] = config.type
                            }
                            else -> {
                                // For any other type, an action already on the state is copied
                                // over. This keeps actions set by makeDefaultState or the JSON,
                                // including their args map. Only when there is none is a custom
                                // view opened, named by the action or, if that is empty, by the
                                // type.
                                if (defaultState.action != null) {
                                    action.name = defaultState.action.name
                                    action.args = defaultState.action.args
                                } else {
                                    action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                                    action.args = HashMap()
                                    action.args[Action.ActionParam.CUSTOM_VIEW.name] = if (!TextUtils.isEmpty(config.action)) config.action else config.type
                                }
                            }
                        }
                    }
                }

                // Reached when no branch left a name, for example when an existing state action
                // with an empty name was copied. Contact and webview items then open their value
                // as a URI directly instead of through a custom view.
                if (TextUtils.isEmpty(action.name)) {
                    when (config.type) {
                        "contact", "webview" -> {
                            action.name = Action.ActionName.OPEN_URI.configName
                            action.args = HashMap()
                            action.args[Action.ActionParam.URI.name] = config.value
                        }
                        "helper" -> {
                            if (TextUtils.isEmpty(defaultState.url)) {
                                defaultState.url = "info"
                            }
                            action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                            action.args = HashMap()
                            action.args[Action.ActionParam.CUSTOM_VIEW.name] = config.type
                        }
                        else -> {
                            action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                            action.args = HashMap()
                            action.args[Action.ActionParam.CUSTOM_VIEW.name] = config.type
                        }
                    }
                } else {
                    // With a name in place, only cosmetic defaults are applied. A helper that came
                    // through the else branch already has the info icon, so helper_screens is used
                    // only for helper items whose action matched a named branch.
                    when (config.type) {
                        "helper" -> {
                            if (TextUtils.isEmpty(defaultState.url)) {
                                defaultState.url = "helper_screens"
                            }
                        }
                        "login" -> {
                            defaultState.backgroundColor = Color.parseColor("#38618D")
                            defaultState.textColor = Color.WHITE
                        }
                    }
                }
                // The built action replaces the state's action only when it has a name, so an
                // unnamed result leaves any earlier action in place.
                if (!TextUtils.isEmpty(action.name)) {
                    defaultState.action = action
                    // For BackNavigationController, the same action object is also given to the
                    // ACTIVE entry of config.states when that map holds one, so both states
                    // trigger the same navigation.
                    if (config.action == "BackNavigationController") {
                        if (config.states?.containsKey(ITEM_STATE.ACTIVE) == true) {
                            config.states?.get(ITEM_STATE.ACTIVE)?.let {
                                it.action = action
                            }
                        }
                    }
                }
            }
        } catch (throwable: Exception) {
            ReaderManager.reportError(
                ContentException(
                    EXCEPTION,
                    javaClass.simpleName,
                    throwable
                )
            )
        }
    }

    /**
     * Builds a plain submenu entry from "text", "value", "iconUrl" and "type" alone. Its action is
     * chosen by type: custom and webview open a custom view carrying the text as VALUE and the
     * value as URI, contact opens an email to the value, and helper and privacyOptions open their
     * own views.
     */
    protected open fun parseSubgroupItem(
        index: Int,
        itemJson: JSONObject
    ): ToolbarItem? {
        // The item is still returned if building its action fails after creation
        var toolbarItem: ToolbarItem? = null
        try {
            val text = itemJson.optString("text")
            val value = itemJson.optString("value")
            val iconUrl = itemJson.optString("iconUrl")
            // Colour is fixed to black and the action name stays unset, so this item does not go
            // through makeActionForState.
            toolbarItem = ToolbarItem(color = "rgb(0, 0, 0)", text = text, value = value, iconUrl = iconUrl)
            toolbarItem.type = itemJson.optString("type")
            val itemState = makeDefaultState(toolbarItem, null, index)
            val itemAction = PSConfigAction()
            itemAction.args = HashMap()

            // For an unlisted type the action keeps a null name and empty args.
            when (toolbarItem.type) {
                "custom", "webview" -> {
                    itemAction.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                    itemAction.args[Action.ActionParam.CUSTOM_VIEW.name] = toolbarItem.type
                    itemAction.args[Action.ActionParam.VALUE.name] = toolbarItem.text
                    itemAction.args[Action.ActionParam.URI.name] = toolbarItem.value
                }
                "contact" -> {
                    itemAction.name = Action.ActionName.OPEN_EMAIL.configName
                    itemAction.args[Action.ActionParam.EMAIL.name] = toolbarItem.value
                }
                "helper" -> {
                    itemAction.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                    itemAction.args[Action.ActionParam.CUSTOM_VIEW.name] = toolbarItem.type
                }
                "privacyOptions" -> {
                    itemAction.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                    itemAction.args[Action.ActionParam.CUSTOM_VIEW.name] = toolbarItem.type
                }
            }
            // The action is set on the state returned by makeDefaultState, built for this item at
            // its subgroup index.
            itemState.action = itemAction

            return toolbarItem
        } catch (throwable: Exception) {
            ReaderManager.reportError(
                ContentException(
                    EXCEPTION,
                    javaClass.simpleName,
                    throwable
                )
            )
        }

        return toolbarItem
    }

    /**
     * Every default state goes through a new StateMachineUtils instance. Subclasses can override
     * this single point to change the state built for both parsed and built-in items.
     */
    protected open fun makeDefaultState(
        config: ToolbarItem,
        itemPadding: Padding?,
        i: Int
    ): PSConfigItemState {
        return StateMachineUtils().makeDefaultState(config, itemPadding, i)
    }

    /**
     * Collects "hideOn" entries as strings. optString turns non-string elements into their string
     * form instead of skipping them, and an empty array returns null.
     */
    override fun parseHideOn(node: JSONArray?): List<String>? {
        try {
            if (node != null) {
                val numHideOn = node.length()
                if (numHideOn > 0) {
                    val hideOn: MutableList<String> = ArrayList()
                    for (index in 0 until numHideOn) {
                        // The list is not trimmed, unlike the item and action lists.
                        hideOn.add(node.optString(index))
                    }
                    return hideOn
                }
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    EXCEPTION,
                    javaClass.simpleName,
                    throwable
                )
            )
        }
        return null
    }

    /**
     * Missing "height" or "width" become 0, so a present but empty size object yields a 0 by 0
     * Size, not null.
     */
    override fun parseSize(node: JSONObject?): Size? {
        try {
            if (node != null) {
                val height = node.optInt("height")
                val width = node.optInt("width")
                return Size(height, width)
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    EXCEPTION,
                    javaClass.simpleName,
                    throwable
                )
            )
        }
        return null
    }

    /**
     * Creates a new FontsConfigParser on every call, once per parsed item, so parsers hold no
     * state from one item to the next.
     */
    override fun getFontParser(): FontsConfigParser {
        return FontsConfigParser(configInstance)
    }

    /**
     * A new MapParser wrapping a ConfigItemStateParser is created for each item that has a
     * "states" object.
     */
    override fun getItemStatesParser(): MapParser<PSConfigItemState> {
        return MapParser(ConfigItemStateParser())
    }

    /**
     * Returns null for any input, so every roundedCorners field this class builds is null unless a
     * subclass overrides this method.
     */
    override fun parseRoundedCorners(node: JSONArray?): List<Any>? {
        return null
    }

    /**
     * A keyline is a background colour string and an integer height. Missing keys give an empty
     * colour and a height of 0.
     */
    override fun parseKeylineConfig(node: JSONObject?): Keyline? {
        try {
            if (node != null) {
                val backgroundColor = node.optString("backgroundcolor")
                val height = node.optInt("height")
                return Keyline(backgroundColor, height)
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    EXCEPTION,
                    javaClass.simpleName,
                    throwable
                )
            )
        }
        return null
    }

    /**
     * Converts the four padding values from config units to pixels by multiplying by the screen
     * density scale and rounding. Missing sides become 0.
     */
    override fun parsePaddingConfig(node: JSONObject?): Padding? {
        try {
            if (node != null) {
                // The density is read from the application context for every padding object
                // parsed.
                val screenDensityScale = DeviceUtils
                    .getScreenDensityScale(configInstance.getReaderManager().getApplicationContext())

                // roundToInt rounds halves up: with a scale of 1.5, a value of 5 gives 7.5 and
                // becomes 8, and with a scale of 2.625, a value of 8 gives exactly 21.
                val bottom = (node.optInt("bottom") * screenDensityScale).roundToInt()
                val leftPadding = (node.optInt("left") * screenDensityScale).roundToInt()
                val rightPadding = (node.optInt("right") * screenDensityScale).roundToInt()
                val topPadding = (node.optInt("top") * screenDensityScale).roundToInt()

                // The constructor argument order is bottom, left, right, top, not the clockwise
                // order used in CSS.
                return Padding (bottom,leftPadding,rightPadding,topPadding)
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    EXCEPTION,
                    javaClass.simpleName,
                    throwable
                )
            )
        }
        return null
    }
}
