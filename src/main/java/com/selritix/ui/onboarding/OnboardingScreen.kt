/*
 * Provides reusable composable slots for onboarding: button labels that show localized text looked
 * up by str keys, an empty placeholder, a centered logo and a welcome heading. The label lambdas
 * have a RowScope receiver, so they fit the content slot of Material3 buttons.
 */
package com.selritix.ui.onboarding

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import com.selritix.i18n.str
import com.selritix.ui.common.ArmsLogo

internal val emptyContent: @Composable () -> Unit = {}

internal val backLabel: @Composable RowScope.() -> Unit = { Text(str("action.back")) }

internal val pickDifferentFolderLabel: @Composable RowScope.() -> Unit = { Text(str("setup.button.pickDifferentFolder")) }

/**
 * Tints the text with the theme's error color, unlike the other labels.
 */
internal val removeLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = str("setup.button.remove"),
        color = MaterialTheme.colorScheme.error
    )
}

internal val okLabel: @Composable RowScope.() -> Unit = { Text(str("action.ok")) }

/**
 * Uses the same key and renders the same text as pickDifferentFolderLabel.
 */
internal val pickDifferentFolderLabel2: @Composable RowScope.() -> Unit = { Text(str("setup.button.pickDifferentFolder")) }

/**
 * Shows the logo without its title, centered in a Box.
 */
internal val logo: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) { ArmsLogo(showTitle = false) }
}

internal val welcomeHeading: @Composable () -> Unit = { Text(str("setup.welcome.heading")) }
