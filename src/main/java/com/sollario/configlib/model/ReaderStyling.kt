package com.sollario.configlib.model

/** How the download screen of an edition looks: its fonts by TemplateConsts.TemplateFonts key. */
data class LoadingScreenStyle(val fontMap: Map<String, Font>? = null)

/** The look of the page browser of a reader. */
data class PageBrowserStyle(
    val backgroundColor: String? = null,
    val textColor: String? = null,
    val highlightColor: String? = null
)

/** The reader's look. */
data class ReaderStyling(
    val pageBrowser: PageBrowserStyle? = null,
    val useEditionNameLoadingScreen: Boolean = false,
    val loadingScreen: LoadingScreenStyle? = null
)

/** The app's styling. */
data class Styling(val reader: ReaderStyling? = null)
