/*
 * Chooses at start which short code to fetch an app config for, stores that code and loads merged
 * translations on success, and reports failures. The screen reads showCode to know whether to ask
 * for a code, error for the current message, and sharedFlow for one-off events such as a
 * downloaded config or a snackbar. The config and translation flows run in viewModelScope, so they
 * end when the view model is cleared.
 */
package com.app.parentapp.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.parentapp.R
import com.app.parentapp.text.DownloadableFonts
import com.app.parentapp.usecase.GetAppTranslationsUsecase
import com.app.parentapp.util.AppReaderPreferences
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.usecases.GetAppConfigUseCase
import com.sollario.livesdk.util.shared.SharedPrefsConstants
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.utilities.Listeners
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

@HiltViewModel
class AppCodeScreenViewModel @Inject constructor(
    private val getAppConfigUseCase: GetAppConfigUseCase,
    private val getAppTranslationsUsecase: GetAppTranslationsUsecase
) : ViewModel() {

    /**
     * With no replay or buffer, events emitted while nothing is collecting are dropped, so the
     * screen only receives ConfigDownloaded or snackbars once it is collecting.
     */
    private val _sharedFlow = MutableSharedFlow<ScreenEvents>()
    val sharedFlow: SharedFlow<ScreenEvents> = _sharedFlow.asSharedFlow()

    private val _showCode = MutableStateFlow(value = false)
    val showCode: StateFlow<Boolean> = _showCode.asStateFlow()

    private val _error = MutableStateFlow(value = "")
    val error: StateFlow<String> = _error.asStateFlow()

    init {
        // A short code built into the app's resources takes priority. If that code is empty or no
        // context is set, the code saved after an earlier successful fetch is used. The code entry
        // is shown only when neither exists.
        val appShortCode =
            AppReaderPreferences.mContext?.getString(R.string.app_shortCode)
                ?: ""
        if (appShortCode.isEmpty()) {
            val preferredAppShortCode = AppReaderPreferences.getString(SharedPrefsConstants.APP_SHORTCODE_KEY.name, "")
            if (preferredAppShortCode.isNullOrEmpty()) {
                _showCode.value = true
            } else {
                _showCode.value = false
                fetchAppConfig(preferredAppShortCode)
            }
        } else {
            fetchAppConfig(appShortCode)
        }
    }

    fun fetchAppConfig(shortCode: String) {
        // Empty input only sets a prompt message; it does not change showCode or emit a snackbar.
        if (!shortCode.isNullOrEmpty()) {
            getAppConfigUseCase(
                shortcode = shortCode,
                sinceDate = (System.currentTimeMillis() / 1000).toLong()
            ).catch {
                // Any exception thrown by the config flow goes through the same error path as an
                // Error resource.
                viewModelScope.launch {
                    showConfigError(it)
                }
            }.onEach { appConfig ->
                processConfig(shortCode, this, appConfig)
            }.launchIn(viewModelScope)
        } else {
            _error.value = "Please enter a shortcode."
        }
    }

    fun trackInitialAppEvents() {
    }

    /**
     * A fetched config keeps its short code for the next start, brings its translations and is
     * handed to the screen; an error shows the code screen with its message.
     */
    private suspend fun processConfig(shortCode: String, viewModel: AppCodeScreenViewModel, resource: Resource<AppConfig>) {
        when (resource) {
            is Resource.Loading -> {
            }

            is Resource.Success -> {
                // A success without data is handled as an error, so nothing is saved or emitted.
                val appConfig = resource.data ?: return viewModel.showConfigError(IllegalStateException("No config Returned"))
                // Because the code is saved only here, the fallback in init reads a code that has
                // already produced a config.
                AppReaderPreferences.putString(SharedPrefsConstants.APP_SHORTCODE_KEY.name, shortCode)
                viewModel._error.value = ""
                val appGuid = appConfig.app?.guid
                val lang = appConfig.localisation?.language
                if (!appGuid.isNullOrEmpty() && !lang.isNullOrEmpty()) {
                    // Translations load in their own coroutine, so the ConfigDownloaded event
                    // below can reach the screen before they are set.
                    viewModel.fetchAppTranslations(appGuid, lang)
                }
                viewModel._sharedFlow.emit(ScreenEvents.ConfigDownloaded(appConfig))
            }

            is Resource.Error -> viewModel.showConfigError(IllegalStateException(resource.message))
        }
    }

    private suspend fun showConfigError(error: Throwable) {
        // The screen's message, the code entry and the snackbar all show the same text; a
        // throwable without a message gets the generic fallback.
        _error.value = error.message ?: "Something went wrong. Please try again later."
        _showCode.value = true
        _sharedFlow.emit(ScreenEvents.ShowSnackbar(_error.value))
    }

    /** The app's own translations win over the shared defaults. */
    private fun combineTranslations(defaultTranslations: Map<String, String>, appTranslations: Map<String, String>): Map<String, String> =
        defaultTranslations + appTranslations

    private fun handleTranslations(translations: Map<String, String>) {
        // Hands TranslateString a new HashMap copy of the merged entries on every emission.
        TranslateString.setTranslations(HashMap(translations))
    }

    private fun fetchAppTranslations(
        appGuid: String,
        lang: String,
    ) {
        // combine emits once both flows have a value and again whenever either one changes. For
        // example, defaults {ok=OK} with app entries {ok=Okay} give {ok=Okay}.
        getAppTranslationsUsecase(lang).combine(
            getAppTranslationsUsecase(
                lang, appGuid
            )
        ) { defaultTranslations, appTranslations -> combineTranslations(defaultTranslations, appTranslations) }.onEach {
            handleTranslations(it)
        }.launchIn(viewModelScope)
    }

    fun setFontsFromConfig(context: Context, appConfig: AppConfig, listener: Listeners.CompleteFailedListener) {
        try {
            val primaryFont = appConfig.app?.theme?.primaryfont
            val secondaryFont = appConfig.app?.theme?.secondaryfont
            // Both fonts must be named; if either is missing, the listener completes at once
            // without a download.
            if (primaryFont.isNullOrEmpty() || secondaryFont.isNullOrEmpty()) {
                // Cannot download fonts, these are required to be in app config
                listener.complete()
            } else {
                DownloadableFonts.setFonts(
                    context, primaryFont, secondaryFont, appConfig.app?.theme?.fonts, listener
                )
            }
        } catch (e: Throwable) {
            // Any throwable raised while reading the config or starting the download is printed
            // and not rethrown.
            e.printStackTrace()
        }
    }

}
