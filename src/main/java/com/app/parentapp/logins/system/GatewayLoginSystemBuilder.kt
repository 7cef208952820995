package com.app.parentapp.logins.system

import com.app.parentapp.logins.ILoginSystem
import com.app.parentapp.logins.ILoginSystemBuilder
import com.sollario.livesdk.appconfig.Subscriptions

/**
 * Builds the GatewayLoginSystem (config key in LoginsManager.makeBuilders); the system takes its
 * settings from the app config it is given after.
 */
class GatewayLoginSystemBuilder : ILoginSystemBuilder {
    override fun setup(subscriptions: Subscriptions) {}

    override fun buildLoginSystem(): ILoginSystem? = GatewayLoginSystem()
}
