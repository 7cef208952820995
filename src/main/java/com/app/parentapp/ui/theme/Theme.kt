/*
 * Sets up the app's Compose theme. It picks a Material color scheme and a custom palette for light
 * or dark mode, builds the typography from the downloadable font families, and styles the window's
 * system bars. ParentAppTheme wraps the content in a CompositionLocalProvider for the custom
 * palette and a MaterialTheme for colors and text. The two top-level scheme variables are shared
 * state that each call re-copies. System bar changes run in a SideEffect after composition, and
 * they differ for AppCodeActivity.
 */
package com.app.parentapp.ui.theme

import android.app.Activity
import android.os.Build
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.app.parentapp.activities.AppCodeActivity
import com.app.parentapp.text.DownloadableFonts
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.ui.theme.darkBgColor
import com.sollario.livesdk.ui.theme.getDarkCustomColorsPalette
import com.sollario.livesdk.ui.theme.getLightCustomColorsPalette

/**
 * Mutable top-level scheme shared by all ParentAppTheme calls; it is reassigned with copy on each
 * composition, so readers get whatever value the last call left.
 */
private var LightColorScheme : ColorScheme = lightColorScheme(
    primary = brandColour,
    onPrimary = Color.White,
    secondary = secondaryColor,
    tertiary = pink40,
    background = Color.White,
)

/**
 * Dark counterpart of the light scheme: primary is white with black content on it, and the
 * background comes from the SDK's darkBgColor.
 */
private var DarkColorScheme : ColorScheme = darkColorScheme(
    primary = Color.White,
    onPrimary = Color.Black,
    secondary = secondaryColor,
    tertiary = pink40,
    background = darkBgColor
)

@Composable
fun ParentAppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // Kept in remembered state but overwritten below on every composition, so MaterialTheme never
    // receives the initial default Typography.
    val AppTypography = remember { mutableStateOf(Typography())}
    // Reads the shared schemes before they are re-copied further down, so that re-copy only shows
    // up on the next composition.
    val colorScheme = when {
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }
    // Rebuilt from the DownloadableFonts families each time the theme composes; any style not
    // named here, such as displayLarge, keeps the Material default from Typography().
    AppTypography.value = Typography(
       titleLarge = TextStyle(
            fontFamily = DownloadableFonts.primaryFontFamily,
            fontSize = 40.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.sp
        ),
       titleMedium = TextStyle(
            fontFamily = DownloadableFonts.primaryFontFamily,
            fontSize = 19.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.sp
        ),

        titleSmall = TextStyle(
            fontFamily = DownloadableFonts.primaryFontFamily,
            fontSize = 19.sp,
            fontWeight = FontWeight.Normal,
            letterSpacing = 0.sp
        ),

        bodyLarge = TextStyle(
            fontFamily = DownloadableFonts.primaryFontFamily,
            fontSize = 19.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.sp
        ),

        bodyMedium = TextStyle(
            fontFamily = DownloadableFonts.primaryFontFamily,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            letterSpacing = 0.sp
        ),

        bodySmall = TextStyle(
            fontFamily = DownloadableFonts.primaryFontFamily,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            letterSpacing = 0.sp
        ),

        labelLarge = TextStyle(
            fontFamily = DownloadableFonts.secondaryFontFamily,
            fontSize = 19.sp,
            fontWeight = FontWeight.Normal,
            letterSpacing = 0.sp
        ),

        labelMedium = TextStyle(
            fontFamily = DownloadableFonts.secondaryFontFamily,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.sp
        ),

        labelSmall = TextStyle(
            fontFamily = DownloadableFonts.primaryFontFamily,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.sp
        ),

        headlineLarge = TextStyle(
            fontFamily = DownloadableFonts.secondaryFontFamily,
            fontSize = 40.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.sp
        ),


        headlineMedium = TextStyle(
            fontFamily = DownloadableFonts.secondaryFontFamily,
            fontSize = 19.sp,
            letterSpacing = 0.sp
        ),

        headlineSmall = TextStyle(
            fontFamily = DownloadableFonts.secondaryFontFamily,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.sp
        ),

        displayMedium = TextStyle(
            fontFamily = DownloadableFonts.secondaryFontFamily,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.sp
        ),
    )

    // Refreshes primary and secondary from brandColour and secondaryColor and leaves every other
    // scheme field as it was.
    LightColorScheme = LightColorScheme.copy(primary = brandColour, secondary = secondaryColor)
    DarkColorScheme = DarkColorScheme.copy(primary = Color.White, secondary = secondaryColor)


    val view = LocalView.current
    // Taken from the palette that an enclosing provider supplies, not from customThemePalette,
    // which is only provided further down to the content.
    val constraintBackgroundColor =
        LocalCustomColorPalette.current.inverseTextColor
    // Skipped in layout previews, where there is no Activity window to style.
    if (!view.isInEditMode) {
        // Runs after every successful composition, so the bar colors are applied again on each
        // recomposition.
        SideEffect {
            val window = (view.context as Activity).window
            val insetsController = WindowCompat.getInsetsController(window, view)

            // AppCodeActivity draws behind transparent system bars and hides the navigation bar;
            // any other activity gets a solid status bar.
            if (view.context is AppCodeActivity) {
                val activity = view.context as AppCodeActivity
                activity.enableEdgeToEdge()
                window.statusBarColor = Color.Transparent.toArgb()
                window.navigationBarColor = Color.Transparent.toArgb()
                insetsController.hide(WindowInsetsCompat.Type.navigationBars())
            } else {
                window.statusBarColor = constraintBackgroundColor.toArgb()
                // A light theme asks for dark status bar icons so they stay visible, and a dark
                // theme gets light icons.
                insetsController.isAppearanceLightStatusBars = !darkTheme
            }
        }
    }

    val colors = when {
        // Dynamic wallpaper colors need Android 12 (VERSION_CODES.S); on older versions, or when
        // dynamicColor is left at its false default, the fixed scheme is used.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        else -> colorScheme
    }

    // Chosen by the same darkTheme flag as the Material colors, so both palettes stay in the same
    // mode.
    val customThemePalette =
        if (darkTheme) getDarkCustomColorsPalette()
        else getLightCustomColorsPalette()
    // The provider wraps MaterialTheme, so content can read both LocalCustomColorPalette and the
    // Material theme values.
    CompositionLocalProvider(
        LocalCustomColorPalette provides customThemePalette,
        content = {
            MaterialTheme(
                colorScheme = colors,
                typography = AppTypography.value,
                content = content
            )
        }
    )
}
