package com.app.parentapp.screens.settings

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import brinelor.LiveAppSdkManager
import com.app.parentapp.di.AppModule
import com.app.parentapp.logins.TestKeyStore
import com.app.parentapp.viewmodels.SettingsScreenViewModel
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.network.ContentServerTesting.await
import com.sollario.livesdk.screens.ComposeTesting
import com.sollario.timessdk.SdkManagerInstance
import kotlinx.coroutines.flow.last

/**
 * The settings screen as the app builds it: the reader SDK started, the demo config stored, and the
 * view model made from what AppModule provides (as Hilt does).
 */
object SettingsTesting {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun startReader() {
        TestKeyStore.install() // the app's security manager keeps the user's preferences encrypted
        SdkManagerInstance.init(LiveAppSdkManager())
        var started: Boolean? = null
        SdkManagerInstance.getInstance().initSdk(app, "api-key") { started = it }
        ComposeTesting.pumpUntil { started != null }
    }

    fun newViewModel() = SettingsScreenViewModel(
        AppModule.provideSharedPreferences(app),
        AppModule.providesGetAppConfigResponseUseCase(),
        AppModule.providesGetAppSettingsFromConfigUsecase(),
        AppModule.providesDeleteAppConfigUseCase(),
        AppModule.providesClearAllBookmarkUseCase(),
        AppModule.providesClearAllDownloadUseCase(),
        AppModule.providesSharedPrefsHelper(app)
    )

    /** A view model that has loaded the stored demo config (short name "demo"). */
    fun demoViewModel(): SettingsScreenViewModel {
        await { SollaRioSdk.sollaRioSdkContainer.getAppConfigUseCase("demo", 1L).last() }
        return newViewModel().also { await { it.getAppConfig() } }
    }
}
