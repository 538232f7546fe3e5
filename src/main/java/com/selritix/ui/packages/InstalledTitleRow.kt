/*
 * Draws one row of the installed-titles list as a tinted, rounded card with the title's text and a
 * delete button. The button removes nothing itself: its click handler is ConfirmRemoveTitle, built
 * from the row's title and the shared confirmRemove state.
 */
package com.selritix.ui.packages

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** content lambda that wires the confirm-remove dialog click */
internal class InstalledTitleRow(
        private val items: List<InstalledTitle>,
        private val confirmRemove: MutableState<InstalledTitle?>
) {
	@Composable
	fun invoke(
			@Suppress("unused") scope: LazyItemScope,
			index: Int
	) {
		// The index must lie within items; otherwise the lookup throws.
		val title = items[index]
		Surface(
				modifier = Modifier.fillMaxWidth(),
				shape = RoundedCornerShape(12.dp),
				color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)
		) {
			Row(
					modifier = Modifier.padding(12.dp),
					verticalAlignment = Alignment.CenterVertically
			) {
				// listOfNotNull drops missing fields, so name "A", a null id and update "1.01"
				// show as "A · 1.01". The weight gives the text the spare width, which keeps the
				// icon at the end of the row.
				Text(listOfNotNull(title.name, title.id, title.updateVersion).joinToString(" · "), modifier = Modifier.weight(1f))
				IconButton(onClick = ConfirmRemoveTitle(title, confirmRemove)) {
					Icon(Icons.Filled.Delete, contentDescription = null)
				}
			}
		}
	}
}
