/*
 * Shows whether console firmware is present, installs a file picked through the system document
 * picker, and can boot the firmware alone. The install goes through
 * MainActivityRuntime.installFirmware, whose callback reads NativeApp.hasFirmware again into the
 * local installed flag. While MainActivityRuntime.firmwareCompiling is true, the pick and boot
 * buttons are disabled and the status says installing.
 */
package com.selritix.ui.bios

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selritix.i18n.str
import com.selritix.navigation.UiNavigator
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.common.ArmsScreen
import com.torbevo.NativeApp

/** The console firmware: whether it is installed, and installing the file the user picks. */
@Composable
fun BiosManagerScreen(onBack: () -> Unit) {
    // Read during composition, so the screen redraws as the install starts and ends.
    val busy = MainActivityRuntime.firmwareCompiling.value
    // Checked once for this composition; after that only the install callback updates it.
    val installed = remember { mutableStateOf(NativeApp.hasFirmware()) }
    // uri is null when the user leaves the picker without a file, and then nothing happens.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) MainActivityRuntime.installFirmware(uri) { installed.value = NativeApp.hasFirmware() }
    }
    ArmsScreen(str("nav.bios"), onBack) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(str("bios.description"))
            // busy wins over installed, and installed wins over missing.
            Text(str(if (busy) "bios.installing" else if (installed.value) "bios.installed" else "bios.missing"))
            Button(onClick = { picker.launch(arrayOf("*/*")) }, enabled = !busy, content = ComposableSingletonsBiosManagerScreen.systemPickerLabel)
            // The system software boots from an empty game file, and ends back in the library.
            if (installed.value) Button(enabled = !busy, onClick = {
                UiNavigator.home()
                MainActivityRuntime.currentGame.value = null
                MainActivityRuntime.m_szGamefile = ""
                MainActivityRuntime.start()
            }) { Text(str("bios.boot")) }
            OutlinedButton(onClick = onBack, content = ComposableSingletonsBiosManagerScreen.backLabel)
        }
    }
}
