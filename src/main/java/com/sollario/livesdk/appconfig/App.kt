/*
 * Holds the app-wide part of the fetched config: identity, theme, templates, entitlement maps and
 * provider settings. Every field is nullable and defaults to null, so partial JSON still builds an
 * object. When parcelled, the whole tree, including nested parts and maps, goes out as a single
 * JSON string rather than field by field. It comes back through the same Gson setup, which has an
 * adapter for the tracking configs.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable
import com.sollario.configlib.model.TrackingSystemConfigs

/**
 * The app part of the config: identity, theme, keys and tracking, templates, feature settings. Parcelled through [ConfigParcel].
 */
data class App(
    val name: String? = null,
    val guid: String? = null,
    val shortname: String? = null,
    val oldShortname: String? = null,
    val accountguid: String? = null,
    val copyright: String? = null,
    val theme: Theme? = null,
    val tracking: TrackingSystemConfigs? = null,
    val keys: HashMap<String, String>? = null,
    val consentElements: List<String>? = null,
    val entitlements: HashMap<String, String>? = null,
    val contentAccessLevel: HashMap<String, String?>? = null,
    val popOverArticleMessageTemplate: String? = null,
    val shareEditionPageMessageTemplate: String? = null,
    val feedArticleMessageTemplate: String? = null,
    val watermarkURL: String? = null,
    val psreaderapikey: String? = null,
    val urlmask: String? = null,
    val refreshConfigInMin: Int? = null,
    val autoRefreshArticleInSec: Long? = null,
    val autoRefreshArticleTabSwitching: Boolean? = null,
    val showEditionDownloadOnRead: Boolean? = null,
    val archiveDateAsEditionName: Boolean? = null,
    val editionArchiveDateFormat: String? = null,
    val puzzleappguid: String? = null,
    val puzzlerurl: String? = null,
    val articlebaseurl: String? = null,
    val baseAdvertContentUrl: String? = null,
    val appStoreLink: String? = null,
    val onboarding: List<OnboardingItem?>? = null,
    val helperscreens: List<HelperscreensItem?>? = null,
    val readerEntitlements: HashMap<String, String>? = null,
    val loggedInEntitlements: List<String>? = null,
    val jalritraConfigs: JalritraConfigs? = null,
    val subscriptionProducts: Map<String, List<SubscriptionProduct?>?>? = null,
    val brazeConfigs: BrazeConfigs? = null,
    val oneSignalConfig: OneSignalConfig? = null
) : Parcelable {

    // Reads back the one string that writeToParcel wrote. Gson keys follow the field names, so
    // both sides must come from the same class.
    companion object CREATOR : ConfigParcel.Creator<App>(App::class.java)

    override fun describeContents() = 0

    // The flags are not used; the same JSON is written whatever they are.
    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
