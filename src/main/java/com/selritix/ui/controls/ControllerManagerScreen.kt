package com.selritix.ui.controls

import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.selritix.i18n.str
import com.selritix.ui.common.ArmsScreen
import com.selritix.ui.settings.PadTab

/** The controllers: the pad settings for every game, one [ControllerSection] at a time. */
@Composable
fun ControllerManagerScreen(onBack: () -> Unit) {
    var section by remember { mutableStateOf(ControllerSection.Buttons) }
    ArmsScreen(str("nav.controllers"), onBack) {
        TabRow(section.ordinal) {
            ControllerSection.entries.forEach { s ->
                val title = when (s) {
                    ControllerSection.Buttons -> "pad.section.buttonMapping"
                    ControllerSection.Motion -> "pad.section.analogSticks"
                    ControllerSection.Hotkeys -> "settings.category.hotkeys"
                }
                Tab(s == section, { section = s }, text = { Text(str(title)) })
            }
        }
        PadTab(null, listOf(section))
    }
}
