package com.sollario.livesdk.usecases

/**
 * The editions list use case; its flow is editionsListFlow().
 */
class EditionsListUsecase
