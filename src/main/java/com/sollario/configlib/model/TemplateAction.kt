package com.sollario.configlib.model

/** An action of an article pop-over header: the tab name, its type and value. */
data class TemplateAction(val name: String?, val type: String?, val value: String?)
