package com.sollario.configlib.model

/** The header of article pop-overs: its actions. */
data class ArticlePopOverHeader(val actions: List<TemplateAction>?)
