package com.selritix.ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.selritix.R
import com.selritix.i18n.str
import com.selritix.runtime.MainActivityRuntime

/** A screen of the app: a bar with the back action, the [title] and [actions], then [content], in the background's text colour. */
@Composable
fun ArmsScreen(
    title: String,
    onBack: () -> Unit,
    actions: @Composable RowScope.() -> Unit = noActions,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Icons and text without a colour of their own take the background's content colour.
    CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onBackground) {
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With a controller in use, the screen's first control takes the focus.
                IconButton(onClick = onBack, if (MainActivityRuntime.padNavigation.value) Modifier.initialPadFocus() else Modifier) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = str("action.back"))
                }
                Text(
                    title,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onBackground,
                )
                actions()
            }
            content()
        }
    }
}

/** The app's mark, with its name under it when [showTitle]. */
@Composable
fun ArmsLogo(showTitle: Boolean) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Image(painterResource(R.drawable.ic_torbevo_mark), contentDescription = null, modifier = Modifier.size(96.dp))
        if (showTitle) Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
    }
}
