package com.sollario.configlib.model

/** The settings menu section of the config. */
class Settings
