/*
 * Holds the fixed color constants that Theme.kt feeds into its light and dark Material 3 color
 * schemes. Most roles come as a light value with a dark counterpart, and the container and
 * on-container pairs are meant to be read together, text or icons over their background.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

val Purple80 = Color( 0xFFD0BCFF )
val PurpleGrey80 = Color( 0xFFCCC2DC )
val Pink80 = Color( 0xFFEFB8C8 )

// Primary Blue
val PrimaryBlue = Color( 0xFF2D658C )
/**
 * Used as primary in DarkColorScheme, while PrimaryBlue fills the same role in LightColorScheme.
 */
val PrimaryDarkBlue = Color( 0xFF76C4FF )
val PrimaryContainerLight = Color( 0xFFCBE6FF )
val OnPrimaryContainerLight = Color( 0xFF001E30 )
val PrimaryContainerDark = Color( 0xFF004B72 )
val OnPrimaryContainerDark = Color( 0xFFCBE6FF )

// Secondary Blue
val SecondaryBlue = Color( 0xFF50606E )
val SecondaryDarkBlue = Color( 0xFFB7C8D8 )
val SecondaryContainerLight = Color( 0xFFD4E4F5 )
val OnSecondaryContainerLight = Color( 0xFF0C1D29 )
val SecondaryContainerDark = Color( 0xFF384956 )
val OnSecondaryContainerDark = Color( 0xFFD4E4F5 )

// Accent Blue
val AccentBlue = Color( 0xFF3B82F6 )
val AccentDarkBlue = Color( 0xFF90CAF9 )

// Error Red
val ErrorRed = Color( 0xFFBA1A1A )
val ErrorDarkRed = Color( 0xFFFFB4AB )
/**
 * Only the dark scheme sets an error container; LightColorScheme leaves errorContainer at the
 * lightColorScheme default.
 */
val ErrorContainerDark = Color( 0xFF93000A )
val OnErrorContainerDark = Color( 0xFFFFDAD6 )
