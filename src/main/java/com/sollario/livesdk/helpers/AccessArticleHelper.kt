/*
 * Gathers an article's access facts into a string-keyed map. These are the free trial
 * configuration from the app config, whether the reader security manager grants "App" access,
 * whether it reports a subscription, the article's meter access from EntitlementsManager.Factory,
 * and a has-access flag. Entries are read back by the key constants declared here.
 */
package com.sollario.livesdk.helpers

import com.sollario.configlib.model.FreeTrial
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.managers.entitlements.EntitlementsManager
import com.sollario.timessdk.SdkManagerInstance

object AccessArticleHelper {

    const val FREETRAIL = "free_trail"
    const val SIGNEDIN = "signed_in"
    const val HASSUBSCRIPTIONS = "has_subscriptions"
    const val ACCESSLEVELS = "access_levels"
    const val HASACESS = "has_access"

    fun getArticleAccessLevels(appConfig: AppConfig, articleItem: ArticlesItem): HashMap<String, Any?> {
        //free trial configuration, if any
        val isFreeTrailValue: FreeTrial? = appConfig.subscriptions?.freetrial
        //os level entitlement check
        val signedIn = SdkManagerInstance.getInstance()?.readerManager?.securityManager?.hasAccess("App", "", "")?:false
        //null when the security manager is unavailable
        val hasSubscription = SdkManagerInstance.getInstance()?.readerManager?.securityManager?.hasSubscription()
        //Get access level
        val accessLevel = EntitlementsManager.Factory.read(articleItem)

        // Only METERED gives false. Every other meter access, PREMIUM and DISABLED included, gives
        // true.
        val hasAccess = accessLevel != EntitlementsManager.Factory.MeterArticleAccess.METERED

        // The free trial and subscription entries may be null when the config or the security
        // manager is missing, while signed-in falls back to false.
        val accessLevelObject = hashMapOf<String, Any?>(
            FREETRAIL to isFreeTrailValue,
            SIGNEDIN to signedIn,
            HASSUBSCRIPTIONS to hasSubscription,
            ACCESSLEVELS to accessLevel,
            HASACESS to hasAccess
        )
        return accessLevelObject
    }
}
