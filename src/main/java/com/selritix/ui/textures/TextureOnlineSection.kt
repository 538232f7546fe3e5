package com.selritix.ui.textures

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.selritix.i18n.str

/** Label for the Contribute text button */
internal val contributeButtonText: @Composable RowScope.() -> Unit = {
    Text(str("textures.online.contribute"))
}

/** Label for the Cancel text button */
internal val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text(str("action.cancel"))
}

/** Label for the Source text button */
internal val sourceButtonText: @Composable RowScope.() -> Unit = {
    Text(
        str("textures.online.source"),
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal
    )
}
