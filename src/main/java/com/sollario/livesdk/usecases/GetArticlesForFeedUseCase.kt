package com.sollario.livesdk.usecases

/** Fetching a feed (and caching it) is GetLatestArticlesUseCase's job; this is its other name. */
typealias GetArticlesForFeedUseCase = GetLatestArticlesUseCase
