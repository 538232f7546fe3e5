/*
 * Shows the About screen: an ArmsScreen titled with the translated "nav.about" text, whose back
 * action is onBack, holding one line of text.
 */
package com.selritix.ui.about

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selritix.BuildConfig
import com.selritix.R
import com.selritix.i18n.str
import com.selritix.ui.common.ArmsScreen

/** The app's name and version. */
@Composable
fun AboutScreen(onBack: () -> Unit) {
    ArmsScreen(str("nav.about"), onBack) {
        // The line is the app_name string resource, then the version name and, in parentheses, the
        // version code.
        Text(
            "${stringResource(R.string.app_name)} ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})",
            modifier = Modifier.padding(16.dp),
            color = MaterialTheme.colorScheme.onBackground,
        )
    }
}
