/*
 * Supplies app-wide dependencies to Hilt's singleton component: a JSON parser, shared-preferences
 * access, and the app and SDK use cases. Most use cases either come straight from the global
 * SollaRioSdk container or are built around its API, repository or DAO. Each provider reads
 * SollaRioSdk.sollaRioSdkContainer when Hilt calls it, so the container must be assigned and
 * initialised before anything here is injected. Only the parser and the prefs helper are
 * @Singleton; the other providers run again for each injection.
 */
package com.app.parentapp.di

import android.content.Context
import android.content.SharedPreferences
import com.app.parentapp.usecase.DeleteAppConfigUseCase
import com.app.parentapp.usecase.GetAppSettingsFromConfigUsecase
import com.app.parentapp.usecase.GetAppTranslationsUsecase
import com.app.parentapp.usecase.GetKnownAppConfigUseCase
import com.app.parentapp.usecase.GetPublicationsUseCase
import com.app.parentapp.util.SharedPrefsHelper
import com.app.parentapp.util.SharedPrefsHelperImpl
import com.google.gson.Gson
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.usecases.ClearAllBookmarkUseCase
import com.sollario.livesdk.usecases.ClearAllDownloadUseCase
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.usecases.GetAppConfigUseCase
import com.sollario.livesdk.util.GsonParser
import com.sollario.livesdk.util.JsonParser
import com.sollario.livesdk.util.shared.SharedPrefsConstants
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun providesJsonParser(): JsonParser {
        // One Gson instance is created here and shared by every consumer of the parser.
        return GsonParser(Gson())
    }

    @Provides
    @Singleton
    fun providesSharedPrefsHelper(@ApplicationContext context: Context): SharedPrefsHelper {
        return SharedPrefsHelperImpl(context)
    }

    @Provides
    fun provideSharedPreferences(@ApplicationContext appContext: Context): SharedPreferences {
        // Not scoped, so getSharedPreferences runs on each injection. The file name comes from
        // SharedPrefsConstants.PS_PREFS_KEY.name, so changing that value switches to a different
        // preferences file.
        return appContext.getSharedPreferences(
            SharedPrefsConstants.PS_PREFS_KEY.name,
            Context.MODE_PRIVATE
        )
    }

    /** The SDK container's use case, set up by the Application (AppController.init). */
    @Provides
    fun providesGetAppConfigUseCase(): GetAppConfigUseCase {
        return SollaRioSdk.sollaRioSdkContainer.getAppConfigUseCase
    }

    @Provides
    fun providesGetAppTranslationsUsecase(): GetAppTranslationsUsecase {
        // Built fresh around the container's API client, unlike the providers that read a use case
        // property off the container.
        return GetAppTranslationsUsecase(SollaRioSdk.sollaRioSdkContainer.sollaRioApi)
    }

    @Provides
    fun providesGetAppConfigResponseUseCase(): GetAppConfigResponseUseCase {
        return SollaRioSdk.sollaRioSdkContainer.getAppConfigResponseUseCase
    }

    @Provides
    fun providesGetAppSettingsFromConfigUsecase(): GetAppSettingsFromConfigUsecase {
        // This provider and the delete and publications providers all wrap the same
        // appConfigRepository from the container.
        return GetAppSettingsFromConfigUsecase(SollaRioSdk.sollaRioSdkContainer.appConfigRepository)
    }

    @Provides
    fun providesDeleteAppConfigUseCase(): DeleteAppConfigUseCase {
        return DeleteAppConfigUseCase(SollaRioSdk.sollaRioSdkContainer.appConfigRepository)
    }

    @Provides
    fun providesClearAllBookmarkUseCase(): ClearAllBookmarkUseCase {
        return SollaRioSdk.sollaRioSdkContainer.clearAllBookmarkUseCase
    }

    @Provides
    fun providesClearAllDownloadUseCase(): ClearAllDownloadUseCase {
        return SollaRioSdk.sollaRioSdkContainer.clearAllDownloadUseCase
    }

    @Provides
    fun providesGetKnownAppConfigUseCase(): GetKnownAppConfigUseCase {
        // Reads through the container's appConfigDao rather than the repository.
        return GetKnownAppConfigUseCase(SollaRioSdk.sollaRioSdkContainer.appConfigDao)
    }

    @Provides
    fun providesGetPublicationsUseCase(): GetPublicationsUseCase {
        return GetPublicationsUseCase(SollaRioSdk.sollaRioSdkContainer.appConfigRepository)
    }
}
