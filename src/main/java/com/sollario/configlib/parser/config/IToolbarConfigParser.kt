/*
 * Declares the steps that turn a toolbar JSON node into the toolbar models: the whole bar, each
 * context's ToolbarConfig, item lists with their hide-on lists and sizes, header actions,
 * alternative headers, and keyline, padding and rounded-corner values. Implementations also expose
 * a FontsConfigParser and a MapParser of PSConfigItemState.
 */
package com.sollario.configlib.parser.config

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
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.parser.MapParser
import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses the toolbar config into the toolbar models.
 */
interface IToolbarConfigParser {
    /**
     * Every method takes a nullable node and has a nullable result, so callers must treat a
     * missing section as absent; isHeader matches the Toolbar model's own isHeader field.
     */
    fun parseToolbar(node: JSONObject?, isHeader: Boolean, brandColour: String?): Toolbar?
    fun parseHeaders(node: JSONObject?): ArticlePopOverHeader?
    fun parseActions(node: JSONArray?): List<TemplateAction>?
    fun parseAlternativeHeaders(node: JSONObject?): Alternative?
    fun parseAlternativeConfig(node: JSONObject?): AlternativeConfig?
    fun parseToolbarConfig(
        node: JSONObject?,
        leftItemPadding: Padding?,
        middleItemPadding: Padding?,
        rightItemPadding: Padding?,
        isHeader: Boolean = false,
        brandColour: String? = null
    ): ToolbarConfig?
    fun parseToolbarItems(node: JSONArray?, itemPadding: Padding?, brandColour: String? = null): List<ToolbarItem>?
    fun parseHideOn(node: JSONArray?): List<String>?
    fun parseSize(node: JSONObject?): Size?
    fun getFontParser(): FontsConfigParser
    /**
     * FontsConfigParser is open, so an implementation can return a subclass of it here.
     */
    fun getItemStatesParser(): MapParser<PSConfigItemState>
    /**
     * The rounded-corner lists are typed List<Any>, like the roundedCorners fields of Toolbar and
     * ToolbarConfig, so their element type is not fixed here.
     */
    fun parseRoundedCorners(node: JSONArray?): List<Any>?
    fun parseKeylineConfig(node: JSONObject?): Keyline?
    fun parsePaddingConfig(node: JSONObject?): Padding?
}
