/*
 * Decides whether a reader may open an article by combining the article's access level, the user's
 * entitlements and a free-article meter. read is the entry point: access classifies the article
 * through checkEntitlements and doEntitlementsMatch, and only a METERED or PREMIUM result goes on
 * to grantAccess, which checks paid status and then uses up the meter. The meter lives in
 * LiveSDKPreferences under two keys that every call shares: a JSON list of read article IDs and
 * the epoch second when the metering window began. FreeTrial.reset must run before that list is
 * read, so that an expired window empties it first.
 */
package com.sollario.livesdk.managers.entitlements

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sollario.configlib.model.FreeTrial
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.enums.AccessLevelType
import com.sollario.livesdk.managers.LiveSdkSecurityManager
import com.sollario.livesdk.util.LiveSDKPreferences
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.timessdk.SdkManagerInstance
import java.util.ArrayList
import java.util.Calendar

class EntitlementsManager {

    companion object Factory {
        val ENTITLEMENT_PREFS = "entitlements"

        /**
         * These are the preference keys: READ_ITEMS holds a JSON array of read article IDs, and
         * METERING_TIME holds the epoch second when the current window began, where 0 means no
         * window has started.
         */
        val READ_ITEMS: String = "read_items"
        val METERING_TIME = "metering_time"

        /**
         * FREE-level, ALL-level and entitled articles never reach grantAccess, so they never touch
         * the meter. The log reads the list after grantAccess has run, so meterCount already
         * includes an article that was just recorded.
         */
        fun read(article: ArticlesItem): MeterArticleAccess {
            var access = access(article)

            if (access == MeterArticleAccess.METERED || access == MeterArticleAccess.PREMIUM) {
                access = grantAccess(article)
            }

            Log.d(javaClass.simpleName, "access=$access\n" +
                    "articleId=${article.uniqueID}\n" +
                    "meterCount=${getReadArticles().size}\n" +
                    "meterLimit=${getFreeTrial()?.freepages}")

            return access
        }

        fun access(article: ArticlesItem): MeterArticleAccess {
            var access = checkEntitlements(article)
            if (access == null) {
                access = MeterArticleAccess.METERED
            }
            return access
        }

        /**
         * FREE, ALL and any other level map straight to ALLOWED; only METERED and PREMIUM articles
         * need an entitlement lookup.
         */
        private fun checkEntitlements(articlesItem: ArticlesItem): MeterArticleAccess? {
            val isMeterFreeArticles = SdkManagerInstance.getInstance()?.configModel?.subscriptionsConfig?.freetrial?.meterfreearticles ?: false

            return when(AccessLevelType.stringValue(
                    isMeterFreeArticles,
                    articlesItem.contentAccessLevel,
                    SdkManagerInstance.getInstance()?.configModel?.app?.contentAccessLevel)) {
                AccessLevelType.AccessLevel.FREE -> MeterArticleAccess.ALLOWED
                AccessLevelType.AccessLevel.METERED -> doEntitlementsMatch(articlesItem, AccessLevelType.AccessLevel.METERED)
                AccessLevelType.AccessLevel.PREMIUM -> doEntitlementsMatch(articlesItem, AccessLevelType.AccessLevel.PREMIUM)
                AccessLevelType.AccessLevel.ALL -> MeterArticleAccess.ALLOWED
                else -> MeterArticleAccess.ALLOWED
            }
        }

        /**
         * Returns ALLOWED only for a logged-in user whose entitlements cover the article; every
         * other case converts the governing level through toMeterAccessLevel. A security manager
         * that is not a LiveSdkSecurityManager yields null user entitlements, so contains gives
         * null and no entitlement can match.
         */
        private fun doEntitlementsMatch(articlesItem: ArticlesItem, goverAccessLevel: AccessLevelType.AccessLevel) : MeterArticleAccess {
            val configModel = SdkManagerInstance.getInstance()?.configModel
            val securityManager = ReaderManagerInstance.getInstance()?.securityManager

           if (securityManager != null && securityManager.isLoggedIn) {

                val verificationManager = (securityManager as? LiveSdkSecurityManager)?.verificationManager
                val contentEntitlements = articlesItem.entitlements
                val userEntitlements = verificationManager?.response?.entitlements

               // An article that lists no entitlements is open to any logged-in user, whatever the
               // user holds.
               if (contentEntitlements.isNullOrEmpty()) {
                   return MeterArticleAccess.ALLOWED
               }

                /**
                 * Intercept override entitlement for "ALL"
                 */
                configModel?.app?.entitlements?.get(AccessLevelType.enumValue(AccessLevelType.AccessLevel.ALL))?.let { interceptorEntitlement ->
                    if (userEntitlements?.contains(interceptorEntitlement) == true) {
                        return MeterArticleAccess.ALLOWED
                    }
                }

                // Each content entitlement is translated through the app's entitlement map when
                // the map has an entry for it, and is used unchanged otherwise. For example,
                // content ["sport"] with the entry sport→sport_pkg is allowed when the user holds
                // sport_pkg. The first match returns at once.
                contentEntitlements.forEach { contentEntitlement ->

                    val interceptorEntitlement =

                        configModel?.app?.entitlements?.get(contentEntitlement) ?: contentEntitlement

                    val hasMatchingEntitlement = userEntitlements?.contains(interceptorEntitlement) ?: false
                    if (hasMatchingEntitlement == true) {
                       return MeterArticleAccess.ALLOWED
                    }
                }
            }

            return AccessLevelType.toMeterAccessLevel(goverAccessLevel)
        }

        /**
         * Reads the list, appends the ID only if it is absent and rewrites the whole JSON array,
         * so the stored list holds each ID at most once.
         */
        private fun addArticleToReadList(item: String) {
            val items = getReadArticles()
            if (!items.contains(item)) {
                items.add(item)
            }
            addItemsToPref(items)
        }

        /**
         * Paid status is checked against "App" only. On a premium article a paid user gets PREMIUM
         * and an unpaid user gets METERED, and neither case uses up the meter.
         */
        private fun grantAccess(articleItem: ArticlesItem): MeterArticleAccess {
            val configModel = SdkManagerInstance.getInstance()?.configModel
            val securityManager = ReaderManagerInstance.getInstance()?.securityManager
            val isMeterFreeArticles = configModel?.subscriptionsConfig?.freetrial?.meterfreearticles == true
            val isUserPaid = securityManager?.hasAccess("App", null, null) ?: false
            val isPremium = AccessLevelType.stringValue(
                isMeterFreeArticles,
                articleItem.contentAccessLevel,
                configModel?.app?.contentAccessLevel) == AccessLevelType.AccessLevel.PREMIUM

            if (isUserPaid && isPremium) {
                return MeterArticleAccess.PREMIUM
            } else if (isPremium) {
                return MeterArticleAccess.METERED
            }

            val freeTrial = this.getFreeTrial()
            // The window check runs before the count, so an expired window starts it again even
            // once the limit was reached.
            freeTrial?.reset()
            val readArticles = this.getReadArticles()
            // When there is no free trial, freeStories is -1, so limitReached is true for any list
            // size and the method ends with METERED.
            val freeStories = freeTrial?.freepages ?: -1
            // Example: with freepages 5 and five stored IDs, limitReached is true; an article
            // already in the list still returns FREE, while a new one falls through to METERED.
            // With freepages 0, every new article is METERED.
            val limitReached: Boolean = readArticles.size >= freeStories
            if (freeStories > -1) {
                if (isArticleRead(articleItem.uniqueID)) {
                    return MeterArticleAccess.FREE
                } else {
                    if (!limitReached) {

                        // An article with no uniqueID is not recorded but still returns FREE, so
                        // it never uses up the allowance.
                        articleItem.uniqueID?.let {
                            addArticleToReadList(it)
                        }

                        return MeterArticleAccess.FREE
                    }
                }
            }

            return if (limitReached) MeterArticleAccess.METERED else MeterArticleAccess.ALLOWED
        }

        /**
         * Windows are measured in epoch seconds: daystoresetmetering 30 gives 60*60*30*24 =
         * 2,592,000 seconds. Clearing sets METERING_TIME back to 0, so the window restarts at the
         * epoch stored by the next call, not at this one.
         */
        private fun FreeTrial.reset() {
            val epoch = System.currentTimeMillis() / 1000

            val isMeteringTime = LiveSDKPreferences.getLong(METERING_TIME, 0)
            if (isMeteringTime == 0L) {
                LiveSDKPreferences.putLong(METERING_TIME, epoch)
            } else {
                if (daystoresetmetering != null) {
                    val secondsRequired: Int = 60 * 60 * (daystoresetmetering?.times(24) ?: 0)
                    if (epoch - isMeteringTime!! >= secondsRequired) {
                        LiveSDKPreferences.putLong(METERING_TIME, 0)
                        LiveSDKPreferences.putString(READ_ITEMS, "")
                    }
                }

                // Once a window has started, this rule clears the list on any call made on the
                // matching day of the month, independent of the day count above.
                if (resetmeteringondayofmonth != null) {
                    val today = Calendar.getInstance()[Calendar.DAY_OF_MONTH]
                    if (resetmeteringondayofmonth?.equals(today) == true) {
                        LiveSDKPreferences.putLong(METERING_TIME, 0)
                        LiveSDKPreferences.putString(READ_ITEMS, "")
                    }
                }
            }
        }

        private fun addItemsToPref(items: ArrayList<String>) {
            LiveSDKPreferences.putString(
                READ_ITEMS,
                Gson().toJson(items)
            )
        }

        /**
         * Returns a newly parsed list on every call, so a caller that changes it must write it
         * back through addItemsToPref. A missing key and the empty string written by reset both
         * give an empty list.
         */
        private fun getReadArticles(): ArrayList<String> {

            val gson = Gson()
            val json = LiveSDKPreferences.getString(READ_ITEMS, "")
            val type = object : TypeToken<ArrayList<String>>() {}.type
            var storedItems: ArrayList<String> = ArrayList()
            if (!json.isNullOrEmpty()) {
                storedItems = gson.fromJson(json, type)
            }

            return storedItems
        }

        private fun isArticleRead(articleId: String?): Boolean {
            return getReadArticles().contains(articleId)
        }

        private fun getFreeTrial(): FreeTrial? {
            val configModel = SdkManagerInstance.getInstance()?.configModel
            return configModel?.subscriptionsConfig?.freetrial
        }

        /**
         * Gives the number of free articles left, or -1 when there is no free trial; for freepages
         * 5 with 2 articles read it returns 3.
         */
        private fun getRemainingFreeCount() : Int {
            val freeTrial = getFreeTrial()
            val freeStories = freeTrial?.freepages ?: -1
            if (freeStories > -1) {
                return freeStories - getReadArticles().size
            }

            return -1
        }

        fun create(): EntitlementsManager {
            return EntitlementsManager()
        }

        enum class MeterArticleAccess {
            DISABLED,
            /**
             * Article is within the free metering allowance
             */
            FREE,
            /**
             * Standard access level, accessible to all
             */
            ALLOWED,
            /**
             * Premium article
             */
            PREMIUM,
            /**
             * Premium article or metering limit reached
             */
            METERED
        }
    }
}
