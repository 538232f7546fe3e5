package com.selritix.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.edit
import com.selritix.BuildConfig
import com.selritix.GameInfo
import com.selritix.config.SettingsScope
import com.selritix.i18n.str
import com.selritix.navigation.SettingsCategory
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.common.DriverManagerSection
import com.selritix.ui.common.SettingChoice
import com.selritix.ui.common.ShaderManagerSection

@Composable
private fun TabColumn(content: @Composable () -> Unit) = Column(
    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp),
) { content() }

/** The Performance category: its core settings, for [game] or globally, and the frame generation note. */
@Composable
fun PerformanceTab(game: GameInfo?) = TabColumn {
    CoreSettingsPage(SettingsScope.of(game), SettingsCategory.Performance)
    if (!BuildConfig.FRAME_GENERATION) frameGenNote()
}

/** A category whose content is its core settings alone: Audio, On-screen, Advanced. */
@Composable
fun CoreSettingsTab(game: GameInfo?, category: SettingsCategory) = TabColumn { CoreSettingsPage(SettingsScope.of(game), category) }

/**
 * The Graphics category: its core settings, for [game] or globally; the app-wide renderer pieces
 * (backend and drivers, shader packs, overlay art) show without a game.
 */
@Composable
fun RendererTab(game: GameInfo?) = TabColumn {
    CoreSettingsPage(SettingsScope.of(game), SettingsCategory.Graphics)
    if (game == null) {
        RendererBackendSection()
        Heading("renderer.section.shaderChain")
        ShaderManagerSection()
        Heading("renderer.section.overlayArt")
        `ComposableSingletons$RendererTabKt`.overlayArtSection()
    }
}

/** The graphics API, which the core takes up when the app starts again; Vulkan's custom drivers. */
@Composable
private fun RendererBackendSection() {
    val context = LocalContext.current
    val current = remember { MainActivityRuntime.prefs.getString(MainActivityRuntime.GRAPHICS_API, "Vulkan")!! }
    var api by remember { mutableStateOf(current) }
    SettingChoice(str("backend.graphicsApi.label"), listOf("Vulkan", "OpenGL").map { it to it }, api) { api = it }
    if (api != current) {
        Button({
            MainActivityRuntime.prefs.edit(commit = true) { putString(MainActivityRuntime.GRAPHICS_API, api) }
            MainActivityRuntime.restartApp(context)
        }, content = `ComposableSingletons$RendererBackendSectionKt`.applyRestartLabel)
    }
    if (api == "Vulkan") DriverManagerSection()
}
