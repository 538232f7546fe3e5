package com.selritix.ui.textures

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selritix.i18n.str

/** Label for the OK text button */
internal val okButtonText: @Composable RowScope.() -> Unit = {
    Text(str("action.ok"))
}

/** Label for the Restart Now button */
internal val restartNowButtonText: @Composable RowScope.() -> Unit = {
    Text(str("renderer.texturePacks.restartNow"))
}

/** Label for the Delete text button */
internal val deleteButtonText: @Composable RowScope.() -> Unit = {
    Text(str("action.delete"))
}
