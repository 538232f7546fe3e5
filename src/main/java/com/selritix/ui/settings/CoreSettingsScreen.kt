package com.selritix.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selritix.i18n.str

/**
 * No RowScope receiver, so this fits plain composable slots.
 */
val lambdaSearch = @Composable { Text(str("action.search")) }

/**
 * The RowScope receiver fits row content slots like button bodies; labelSmall shrinks this label.
 */
val lambdaClearOne: @Composable RowScope.() -> Unit = {
    Text(str("core.settings.clearOne"), style = MaterialTheme.typography.labelSmall)
}

val lambdaReset: @Composable RowScope.() -> Unit = {
    Text(str("action.reset"), style = MaterialTheme.typography.labelSmall)
}

val lambdaBack: @Composable RowScope.() -> Unit = { Text(str("action.back")) }

val lambdaLibrariesSearch = @Composable { Text(str("core.settings.libraries.search")) }
