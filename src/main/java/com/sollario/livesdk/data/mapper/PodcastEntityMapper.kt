package com.sollario.livesdk.data.mapper

/**
 * Maps stored podcasts to podcast models.
 * The container hands it out, but no code calls a member of it, so it has none yet.
 */
class PodcastEntityMapper
