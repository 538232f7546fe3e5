package com.selritix.ui

import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.ui.graphics.Color
import com.selritix.ui.theme.ThemePreferences

/** Colours used outside MaterialTheme (over the game surface and before the theme applies). */
object Colors {
    val SurfaceDark = Color(0xFF15131C)

    /** Behind the app's screens: pure black with the OLED base, else the dark surface. */
    val surface: State<Color> = derivedStateOf {
        if (ThemePreferences.oledBase.value) Color.Black else SurfaceDark
    }

    val pasx2_blue = Color(0xFF3D8BFD)
}
