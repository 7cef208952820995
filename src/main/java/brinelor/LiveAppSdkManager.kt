package brinelor

import com.sollario.timessdk.sdk.SdkManager

/**
 * The app's SDK manager, given to SdkManagerInstance at the app's start (AppCodeActivity).
 */
open class LiveAppSdkManager : SdkManager()
