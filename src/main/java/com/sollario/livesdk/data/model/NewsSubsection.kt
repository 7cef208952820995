package com.sollario.livesdk.data.model

/**
 * A sub-section of a news section's pager state (screens.live). No code reads a member of it, so it has none yet.
 */
class NewsSubsection
