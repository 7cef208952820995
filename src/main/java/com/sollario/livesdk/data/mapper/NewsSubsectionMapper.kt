package com.sollario.livesdk.data.mapper

/**
 * Maps a section's data items to news sub-sections.
 * The container hands it out, but no code calls a member of it, so it has none yet.
 */
class NewsSubsectionMapper
