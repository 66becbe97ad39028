/*
 * Builds the app's Material 3 theme by picking a color scheme, shrinking screen density on small
 * displays and wrapping the content in MaterialTheme under that density. Dynamic wallpaper colors
 * win when requested on Android 12 or later; otherwise the fixed dark or light scheme built from
 * Color.kt is used. The density override is provided before MaterialTheme, so every dp and sp
 * measured inside content is affected.
 */
package com.example.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

/**
 * Roles not named here, such as the surface container tones, keep the darkColorScheme defaults.
 */
private val DarkColorScheme = darkColorScheme(
    // Indicators
    primary = PrimaryDarkBlue, // Active nav icons/labels
    onPrimary = Color( 0xFF00344F ), // Icon/text on active indicator background
    primaryContainer = PrimaryContainerDark, // Active indicator background
    onPrimaryContainer = OnPrimaryContainerDark, // Text/Icon for FAB

    // Accent
    secondary = SecondaryDarkBlue, // Inactive nav icons/labels
    onSecondary = Color( 0xFF22323F ),
    secondaryContainer = SecondaryContainerDark, // FAB background
    onSecondaryContainer = OnSecondaryContainerDark,

    // Other Accents
    tertiary = AccentDarkBlue,
    onTertiary = Color( 0xFF003258 ),

    // Error States
    error = ErrorDarkRed,
    onError = Color( 0xFF690005 ),
    errorContainer = ErrorContainerDark,
    onErrorContainer = OnErrorContainerDark,

    // Surfaces and Background
    background = Color( 0xFF191C1E ), // Dark background
    surface = Color( 0xFF191C1E ),
    onBackground = Color( 0xFFE1E2E5 ),
    onSurface = Color( 0xFFE1E2E5 ),
    surfaceVariant = Color( 0xFF40484E ),
    onSurfaceVariant = Color( 0xFFC0C8CE ),
    outline = Color( 0xFF8A9297 ),
    outlineVariant = Color( 0xFF40484E ), // Often used for borders
)

private val LightColorScheme = lightColorScheme(
    // Indicators
    primary = PrimaryBlue, // Active nav icons/labels
    onPrimary = Color.White, // Icon/text on active indicator background
    primaryContainer = PrimaryContainerLight, // Active indicator background
    onPrimaryContainer = OnPrimaryContainerLight, // Text/Icon for FAB

    // Accent
    secondary = SecondaryBlue, // Inactive nav icons/labels
    onSecondary = Color.White,
    secondaryContainer = SecondaryContainerLight, // FAB background
    onSecondaryContainer = OnSecondaryContainerLight,

    // Other Accents
    tertiary = AccentBlue,
    onTertiary = Color.White,

    // Error States
    error = ErrorRed,
    onError = Color.White,

    // Surfaces and Background
    background = Color( 0xFFFCFCFF ), // Light background
    surface = Color( 0xFFFCFCFF ),
    onBackground = Color( 0xFF191C1E ),
    onSurface = Color( 0xFF191C1E ),
    surfaceVariant = Color( 0xFFDDE3EA ),
    onSurfaceVariant = Color( 0xFF40484E ),
    outline = Color( 0xFF71787E ),
    outlineVariant = Color( 0xFFC0C8CE ), // Often used for borders
)

/**
 * Recomputes on recomposition, so a change in system dark mode or screen configuration picks a new
 * scheme and scale.
 */
@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit,
) {
    val colorScheme = when {
        // dynamicColor defaults to false, so this branch runs only when a caller opts in; the SDK
        // check is needed because the dynamic scheme functions need API 31.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme( context ) else dynamicLightColorScheme( context )
        }

        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    val configuration = LocalConfiguration.current
    // These sizes come from the configuration in dp and do not depend on the scaled density
    // provided below.
    val height = configuration.screenHeightDp
    val width = configuration.screenWidthDp
    // Shrink the UI on small screens
    val scale = if (height >= 600 && width >= 360) 1.0f else 0.7f

    // For example, a screen 560dp tall fails the 600 check and gets scale 0.7, so a density of
    // 2.625 becomes 1.8375 and a 48dp button takes about 88px instead of 126px.
    val density = LocalDensity.current
    // fontScale is kept so the user's text size setting still applies, yet sp text shrinks too,
    // because sp converts through density times fontScale.
    val scaledDensity = Density(
        density = density.density * scale,
        fontScale = density.fontScale
    )

    // Only descendants see the scaled density.
    CompositionLocalProvider( LocalDensity provides scaledDensity ) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = Typography,
            content = content
        )
    }
}
