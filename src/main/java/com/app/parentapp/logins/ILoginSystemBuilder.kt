package com.app.parentapp.logins

import com.sollario.livesdk.appconfig.Subscriptions

/**
 * Builds one kind of login system (LoginsManager.makeBuilders names them by config key).
 */
interface ILoginSystemBuilder {
    fun setup(subscriptions: Subscriptions)

    fun buildLoginSystem(): ILoginSystem?
}
