package com.sollario.livesdk.data.mapper

/**
 * Maps the config's media entries to My content tabs.
 * The container hands it out, but no code calls a member of it, so it has none yet.
 */
class MediaItemToContentTabMapper
