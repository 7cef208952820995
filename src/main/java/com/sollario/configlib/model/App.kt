package com.sollario.configlib.model

/**
 * The app section of the mapped config. The constructor takes the app config's own names
 * (accountguid, appcopyright, watermarkUrl); the properties give them as the SDK reads them.
 */
class App(
    accountguid: String?,
    val name: String? = null,
    appcopyright: String? = null,
    val theme: Theme? = null,
    val tracking: TrackingSystemConfigs? = null,
    watermarkUrl: String? = null,
    val keys: HashMap<String, String>? = null,
    val consentElements: Any? = null,
    val entitlements: Map<String, String>? = null,
    val contentAccessLevel: Map<String, String?>? = null,
    val popOverArticleMessageTemplate: String? = null,
    val shareEditionPageMessageTemplate: String? = null,
    val shortName: String? = null,
    val appStoreLink: String? = null
) {
    val accountGuid: String? = accountguid
    val copyright: String? = appcopyright
    val watermarkURL: String? = watermarkUrl
}
