package com.app.parentapp.payments

import android.content.Context
import com.sollario.livesdk.appconfig.AppConfig

/** Sets up the subscription manager the config's login type needs, once the config is in. */
interface ISubscriptionManagerBuilder {
    fun setupSubscriptionManager(appConfig: AppConfig, context: Context)
}
