package com.sollario.configlib.model

/** The toolbars of every reader context, and what they share. */
data class Toolbar(
    val article: ToolbarConfig?,
    val backgroundColor: String?,
    val bookmarkArticle: ToolbarConfig?,
    val bookmarkPage: ToolbarConfig?,
    val buttonColor: String?,
    val highlightColor: String?,
    val items: List<ToolbarItem>?,
    val keylineBottom: Keyline?,
    val leftItemPadding: Padding?,
    val padding: Padding?,
    val page: ToolbarConfig?,
    val advert: ToolbarConfig?,
    val replicaArticle: ToolbarConfig?,
    val replicaPage: ToolbarConfig?,
    val rightItemPadding: Padding?,
    val roundedCorners: List<Any>?,
    val shadowOpacity: Double,
    val shadowRadius: Int,
    val alternative: Alternative?,
    val articlePopOverHeader: ArticlePopOverHeader?,
    val footerColor: String?,
    var headerLogo: String?,
    val homeHeight: String?,
    val keylineTop: Keyline?,
    val naturalHeight: String?,
    val readerHeader: ArticlePopOverHeader?,
    val middleItemPadding: Padding?,
    val pdf: ToolbarConfig?,
    val isHeader: Boolean
)
