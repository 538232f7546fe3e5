/*
 * Holds composable lambdas for the emulation menu as fields of one object, so each is built once
 * and the same instance is reused. Labels resolve their text through str when drawn. Only the
 * capture card keeps state: a remembered flag that switches its detail text and icon and calls
 * Rpcs3Bridge.captureFrame.
 */
package com.selritix.ui.emulation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selritix.i18n.str
import com.selritix.ui.friends.FriendsGlyphWithBadge
import com.torbevo.Rpcs3Bridge

/** Singleton composable lambdas used by the emulation menu screen. */
internal object ComposableSingletonsEmulationMenuScreenKt {

    /**
     * The RowScope receiver lets this lambda be passed straight in as a button's content slot.
     */
    val cancelButtonLambda: @Composable RowScope.() -> Unit = {
        Text(str("action.cancel"))
    }

    val closeButtonLambda: @Composable RowScope.() -> Unit = {
        Text(str("action.close"))
    }

    val friendsGlyphLambda: @Composable () -> Unit = {
        Box(Modifier.padding(horizontal = 11.dp, vertical = 9.dp)) {
            // The Box adds 11 dp on the left and right and 9 dp above and below the 19 sp glyph.
            FriendsGlyphWithBadge(MaterialTheme.colorScheme.onSurface, 19.sp)
        }
    }

    /**
     * The flag is remembered per composition, so it resets to false when the card leaves the tree;
     * nothing else clears it, and every click calls captureFrame again.
     */
    val captureCardLambda: @Composable ColumnScope.() -> Unit = {
        // Stays armed after the first click; the bridge captures the next RSX frame.
        var capturing by remember { mutableStateOf(false) }
        MenuButtonRow(
            title  = str("capture.rsx"),
            detail = str(if (capturing) "capture.rsx.armed" else "capture.rsx.detail"),
            icon   = if (capturing) "\u25CF" else "\u2B1A",
            onClick = { capturing = true; Rpcs3Bridge.captureFrame() },
        )
    }

    /**
     * The text is drawn white with no background of its own.
     */
    val hcLabelLambda: @Composable () -> Unit = {
        Text("HC",
            modifier = Modifier.padding(horizontal = 7.dp, vertical = 2.dp),
            color = Color.White,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold)
    }
}
