/*
 * Card callback that accepts an article card and ignores it.
 */
package com.app.parentapp.screens

import com.sollario.livesdk.data.model.ArticleCardData

internal val noOpCardAction = { _: ArticleCardData -> }
