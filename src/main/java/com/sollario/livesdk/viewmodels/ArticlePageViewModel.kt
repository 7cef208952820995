/*
 * Fills an HTML template for one article by replacing triple-brace placeholders such as
 * {{{Articles.Headline.1}}} with article fields, and holds Compose page state and a LiveData
 * template cache. processHtml runs one pass per index, getFieldValueFromArticle maps each key to a
 * value, and the helpers pick the indexed image or list entry, where index 1 means the first
 * element.
 */
package com.sollario.livesdk.viewmodels

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.screens.articles.ArticlePageState
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.usecases.GetArticleByIdUseCase
import com.sollario.livesdk.usecases.GetHtmlForCurrentPageUseCase
import com.sollario.livesdk.util.TimeFormatter

class ArticlePageViewModel(
    private val getHtmlForCurrentPageUseCase: GetHtmlForCurrentPageUseCase,
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase,
    private val timeFormatter: TimeFormatter,
    private val getArticleByIdUseCase: GetArticleByIdUseCase,

    ) : ViewModel() {


    private val _state = mutableStateOf(ArticlePageState())
    val state: State<ArticlePageState> = _state
    private var _templateCache: MutableLiveData<TemplateData?> = MutableLiveData()
    val templateCache: MutableLiveData<TemplateData?> get() = _templateCache

    /**
     * Pass n replaces every case-insensitive match of the .n placeholders plus the unindexed
     * Article.Date, then moves to n+1, stopping after a pass that finds nothing. A template using
     * Headline.1 and Headline.2 takes three passes; one using only indices 1 and 3 stops at pass 2
     * and leaves the .3 placeholder in place.
     */
    private fun processHtml(input: String, article: ArticlesItem, templateData: TemplateData?): String {
        var transformedText = input
        var fieldFound: Boolean
        var currentIndex = 1


        // Keeps replacing placeholders with increasing index until a pass finds none
        do {
            fieldFound = false

            try {
                val fieldKeys = arrayOf(
                    "Articles.Caption.$currentIndex",
                    "Articles.Category.$currentIndex",
                    "Articles.Headline.$currentIndex",
                    "Articles.SubHeadline.$currentIndex",
                    "Articles.Author.$currentIndex",
                    "Articles.Time.$currentIndex",
                    "Article.Date.$currentIndex",
                    "Article.Date",
                    "Articles.Description.$currentIndex",
                    "Articles.Image.$currentIndex",
                    "Articles.Video.$currentIndex"
                )

                for (fieldKey in fieldKeys) {
                    if (transformedText.contains("{{{$fieldKey}}}", ignoreCase = true)) {
                        fieldFound = true
                        val fieldValue =
                            getFieldValueFromArticle(fieldKey, currentIndex, article, templateData)
                        // A null value, such as a missing author, removes the placeholder instead
                        // of leaving its braces in the output.
                        transformedText = if (fieldValue != null) {
                            transformedText.replace("{{{$fieldKey}}}", fieldValue, ignoreCase = true)
                        } else {
                            transformedText.replace("{{{$fieldKey}}}", "", ignoreCase = true)
                        }
                    }
                }

                currentIndex++
            } catch (e: IndexOutOfBoundsException) {
                // An image index past the end of a non-empty list throws from handleImage and
                // lands here, discarding the whole template for an empty string.
                e.printStackTrace()
                return ""
            }
        } while (fieldFound)

        return transformedText
    }

    private fun getFieldValueFromArticle(
        key: String,
        index: Int,
        articleItem: ArticlesItem,
        tempateData: TemplateData?
    ): String? {
        // Keys are compared exactly with the current index built in, and any other key yields an
        // empty string; Time and both Date keys format publishDateTime, passing an empty string
        // when it is null.
        return when (key) {
            "Articles.Author.$index" -> articleItem.author
            "Articles.Category.$index" -> tempateData?.category
            "Articles.Time.$index" -> timeFormatter.getTimeFromPublishedDate(articleItem.publishDateTime ?: "")
            "Article.Date.$index" -> timeFormatter.getTimeFromPublishedDate(articleItem.publishDateTime ?: "")
            "Article.Date" -> timeFormatter.getTimeFromPublishedDate(articleItem.publishDateTime ?: "")
            "Articles.Headline.$index" -> articleItem.headline
            "Articles.Description.$index" -> processVariableField(articleItem.description, index)
            "Articles.Caption.$index" -> articleItem.images?.getOrNull(index - 1)?.imageCaption
            "Articles.Image.$index" -> handleImage(articleItem, index)
            "Articles.Video.$index" -> handleVideo(articleItem, index)
            else -> ""
        }
    }

    private fun handleImage(articleItem: ArticlesItem, index: Int): String {
        var artImg: String = ""
        if (articleItem.images?.isNotEmpty() == true) {
            // Index n reads images[n - 1], so a list with fewer than n entries throws
            // IndexOutOfBoundsException; a null or empty list gives an empty string.
            artImg = articleItem.images?.get(index - 1)?.image!!
        }
        return artImg
    }

    private fun handleVideo(articleItem: ArticlesItem, index: Int): String {
        articleItem.videos?.isNotEmpty()
        return ""
    }


    private fun processVariableField(fieldData: Any?, index: Int): String {
        return when (fieldData) {
            is List<*> -> {
                // Description.2 gives the second list entry; a value that is neither list nor
                // string yields a fixed not-found message that ends up in the HTML.
                fieldData.getOrNull(index - 1)?.toString() ?: "Field Not Found (List)"
            }

            is String -> {
                fieldData
            }

            else -> {
                "Field Not Found"
            }
        }
    }

}
