package com.sollario.livesdk.data.model

/**
 * A section of the live news pager's state (screens.live). No code reads a member of it, so it has none yet.
 */
class NewsSection
