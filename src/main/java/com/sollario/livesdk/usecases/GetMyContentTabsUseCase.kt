package com.sollario.livesdk.usecases

/**
 * Gives the My content tabs from the config.
 * The container hands it out, but no code calls a member of it, so it has none yet.
 */
class GetMyContentTabsUseCase
