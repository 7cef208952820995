package com.sollario.livesdk.enums

/**
 * Tells the sharing code which screen a share came from.
 */
enum class SharedTypes {
    FeedArticle, //Share article from article feed
    PopoverArticle, //Share article from popover reader
    EditionPage,//Share page from edition reader
    TemplateArticle, //Share article from template feed article item
    TemplateSection //Share template
}
