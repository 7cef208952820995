/*
 * States the audio banner can be in, including disabled.
 */
package com.sollario.livesdk.enums

enum class AudioBannerStates {
    Disabled,
    AudioBannerPlaying,
    AudioBannerOverLay,
    AudioBannerDetails
}
