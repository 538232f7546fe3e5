/*
 * Lists every language code known to I18n as a radio row and passes a tap to the view model. Each
 * name is shown in its own locale and capitalized by that locale. A row's radio is checked when
 * I18n.current equals its code.
 */
package com.selritix.ui.language

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.ListItem
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selritix.i18n.I18n
import com.selritix.i18n.str
import com.selritix.ui.common.ArmsScreen
import java.util.Locale

/** The languages that ship, each under its own name; a tap switches the app to it. */
@Composable
fun LanguageScreen(onBack: () -> Unit) {
    val viewModel: LanguageViewModel = viewModel()
    ArmsScreen(str("nav.language"), onBack) {
        Column {
            // Rows follow the iteration order of the languages map's keys.
            I18n.languages.keys.forEach { code ->
                val locale = Locale.forLanguageTag(code)
                // The RadioButton has no onClick, so the row's clickable gets every tap; for
                // example, the tag "de" is shown as "Deutsch".
                ListItem(
                    headlineContent = { Text(locale.getDisplayName(locale).replaceFirstChar { it.titlecase(locale) }) },
                    leadingContent = { RadioButton(I18n.current == code, onClick = null) },
                    modifier = Modifier.clickable { viewModel.select(code) },
                )
            }
        }
    }
}
