package com.sollario.configlib.model

/** The app-rating prompt section of the config. */
class AppRatingConfig
