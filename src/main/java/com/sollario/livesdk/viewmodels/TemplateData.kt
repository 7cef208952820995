package com.sollario.livesdk.viewmodels

/** The article-page template last loaded for a category. */
data class TemplateData(val category: String?)
