/*
 * Draws one setting as its label above the name of the selected value. A tap opens a dialog that
 * lists every choice with a radio mark; picking one calls onSelect and closes the dialog.
 */
package com.selritix.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A setting with a few [choices] (value to name): its label and the chosen name; a tap lists them in a dialog. */
@Composable
fun <T> SettingChoice(label: String, choices: List<Pair<T, String>>, selected: T, onSelect: (T) -> Unit) {
    // Local to this composition, so the dialog is closed when the setting first shows.
    var open by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().clickable { open = true }.padding(vertical = 8.dp)) {
        Text(label)
        // Shows an empty line when selected matches no choice; if values repeat, the first pair's
        // name is shown.
        Text(
            choices.firstOrNull { it.first == selected }?.second.orEmpty(),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    if (open) {
        AlertDialog(
            onDismissRequest = { open = false },
            confirmButton = { TextButton({ open = false }, content = closeLabel) },
            title = { Text(label) },
            text = {
                Column {
                    // onSelect runs before the dialog closes. The value shown changes only once
                    // the caller passes a new selected.
                    choices.forEach { (value, name) ->
                        Row(
                            Modifier.fillMaxWidth().clickable { onSelect(value); open = false },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Display only: the whole row takes the click.
                            RadioButton(value == selected, onClick = null)
                            Text(name)
                        }
                    }
                }
            },
        )
    }
}
