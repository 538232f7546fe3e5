/*
 * Supplies the small muted note shown under the frame generation setting, padded so it sits just
 * below that setting's control.
 */
package com.selritix.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selritix.i18n.str

val frameGenNote = @Composable {
    Text(
        text = str("perf.framegenPlay.note"),
        modifier = Modifier.padding(start = 4.dp, top = 2.dp, bottom = 4.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
}
