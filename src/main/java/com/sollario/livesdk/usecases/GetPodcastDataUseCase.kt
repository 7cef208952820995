package com.sollario.livesdk.usecases

/**
 * Gives the config's podcasts.
 * The container hands it out, but no code calls a member of it, so it has none yet.
 */
class GetPodcastDataUseCase
