package com.sollario.livesdk.data.model

/** A podcast of the podcast viewer's tabs: its id (episodes are stored under it) and its name. */
data class Podcast(
    val id: Long?,
    val name: String
)
