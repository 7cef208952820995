/*
 * Shows up to two headline lists below an article, both read from the view model's app config.
 * Each list appears only when the config enables it and it has articles. Both go through one
 * private composable that numbers the headlines from 1. A tap reports the headline's zero-based
 * list position to the matching press handler on the view model.
 */
package com.sollario.livesdk.screens.articleviewerscreen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.viewmodels.ArticleViewerViewModel

/**
 * The config's section widgets under an article: IN THIS SECTION (the first articles of the
 * viewer's feed; a tap turns the pager) and MOST READ (a tap opens the article in a new viewer).
 */
@Composable
fun ArticleWidgets(viewModel: ArticleViewerViewModel) {
    // With no app config loaded, neither widget is drawn.
    val config = viewModel.appConfig ?: return
    // A blank feedGuid hides the in-section widget even when the config enables it.
    if (config.shouldDisplayInThisSection() && viewModel.feedGuid.isNotBlank()) {
        // The number from quickCheck caps the list, and take gives fewer when fewer are loaded: a
        // cap of 3 with 2 articles shows 2, and a null list shows none. Because take keeps the
        // front of the list, each tap index is also that article's position in articleList.
        WidgetHeadlines(config.getInThisSectionWidget()?.title, viewModel.articleList.value.orEmpty().take(config.quickCheck(viewModel.feedGuid))) {
            viewModel.inSectionArticlePressed(it)
        }
    }
    if (config.shouldDisplayMostReadSection()) {
        WidgetHeadlines(config.mostReadSectionWidget?.title, viewModel.mostRead) { viewModel.mostReadArticlePressed(it) }
    }
}

/** A widget's title and its numbered headlines; nothing while it has none. */
@Composable
private fun WidgetHeadlines(title: String?, articles: List<ArticlesItem>, pressed: (Int) -> Unit) {
    if (articles.isEmpty()) return
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Text(title.orEmpty(), color = LocalCustomColorPalette.current.textColor, fontSize = 14.sp, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyLarge)
        // The number shown is index + 1 but the tap reports index, so the first headline reads 1
        // and reports 0.
        articles.forEachIndexed { index, article ->
            Text(
                "${index + 1}  ${article.headline.orEmpty()}",
                modifier = Modifier.fillMaxWidth().clickable { pressed(index) }.padding(vertical = 12.dp),
                color = LocalCustomColorPalette.current.textColor,
                fontSize = 16.sp,
                style = MaterialTheme.typography.headlineLarge
            )
            // A 1dp divider follows every headline, including the last.
            Spacer(modifier = Modifier.fillMaxWidth().height(1.dp).background(LocalCustomColorPalette.current.dividerColor))
        }
    }
}
