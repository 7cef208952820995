package com.sollario.livesdk.data.mapper

/**
 * Maps the config's sections to news sections.
 * The container hands it out, but no code calls a member of it, so it has none yet.
 */
class NewsSectionMapper
