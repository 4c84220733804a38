/*
 * Builds the app's Material 3 dark color scheme from the CriaFlix palette and supplies it,
 * together with Typography, to all composable content wrapped in MyApplicationTheme.
 */
package com.example.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Any color role not set here keeps the darkColorScheme default, so only the listed roles follow
 * the CriaFlix palette.
 */
private val CriaFlixColorScheme = darkColorScheme(
    primary = CriaFlixPurple,
    onPrimary = Color.White,
    primaryContainer = CriaFlixPurpleDark,
    onPrimaryContainer = Color.White,
    secondary = CriaFlixPurpleLight,
    onSecondary = Color.Black,
    background = CriaFlixDarkBg,
    onBackground = CriaFlixTextPrimary,
    surface = CriaFlixSurface,
    onSurface = CriaFlixTextPrimary,
    surfaceVariant = CriaFlixSurfaceElevated,
    onSurfaceVariant = CriaFlixTextSecondary,
    outline = CriaFlixPurpleLight
)

@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // Every caller gets the same CriaFlixColorScheme.
    MaterialTheme(
        colorScheme = CriaFlixColorScheme,
        typography = Typography,
        content = content
    )
}
