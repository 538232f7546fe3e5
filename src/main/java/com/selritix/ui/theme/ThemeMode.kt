package com.selritix.ui.theme

import android.content.Context
import android.os.Build
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.selritix.ui.Colors

/** The colour themes; each is shown under the key `app.theme.<name in lower case>`. */
enum class ThemeMode(val requiresDynamicColor: Boolean = false) {
    Purple,

    /** The system's wallpaper colours (Android 12+). */
    Dynamic(requiresDynamicColor = true),

    /** Built from [ThemePreferences.customColor]. */
    Custom,
    ;

    fun colorScheme(context: Context, customColor: Int): ColorScheme = when {
        this == Dynamic && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> dynamicDarkColorScheme(context)
        this == Custom -> darkColorScheme(primary = Color(customColor), secondary = Color(customColor))
        else -> darkColorScheme(primary = Color(0xFFB9A2FF), secondary = Color(0xFF9F86F7))
    }
}

/** The app theme: the chosen [ThemeMode], the OLED base and [ArmsTypography]. */
@Composable
fun SelritixTheme(content: @Composable () -> Unit) {
    val scheme = ThemePreferences.mode.value.colorScheme(LocalContext.current, ThemePreferences.customColor.value)
    val base = Colors.surface.value
    MaterialTheme(
        colorScheme = scheme.copy(background = base, surface = base),
        typography = ArmsTypography,
        content = content,
    )
}
