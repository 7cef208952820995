package com.sollario.livesdk.util

/**
 * Reads JSON files.
 * The container hands it out, but no code calls a member of it, so it has none yet.
 */
class JsonFileHelper
