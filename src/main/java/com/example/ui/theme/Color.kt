/*
 * Defines the CriaFlix palette as ARGB Compose colors: purples, dark surfaces, accents, text
 * shades and a focus border. Theme.kt maps several of them into the Material color scheme.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

val CriaFlixPurple = Color(0xFF8B5CF6)
val CriaFlixPurpleLight = Color(0xFFA78BFA)
val CriaFlixPurpleDark = Color(0xFF6D28D9)
/**
 * The leading byte is alpha, so this glow has the same RGB as CriaFlixPurple but is translucent.
 */
val CriaFlixPurpleGlow = Color(0x668B5CF6)

val CriaFlixDarkBg = Color(0xFF0F0F0F)
val CriaFlixSurface = Color(0xFF161616)
val CriaFlixSurfaceElevated = Color(0xFF202020)
val CriaFlixSurfaceHighlight = Color(0xFF2D2D2D)

val CriaFlixGold = Color(0xFFFBBF24)
val CriaFlixGreen = Color(0xFF10B981)
val CriaFlixRed = Color(0xFFEF4444)

val CriaFlixTextPrimary = Color(0xFFFFFFFF)
val CriaFlixTextSecondary = Color(0xFFCBD5E1)
val CriaFlixTextMuted = Color(0xFF64748B)

val CriaFlixFocusBorder = Color(0xFFC4B5FD)
