package com.selritix.ui.common

import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A focus-ring modifier for any composable participating in pad/D-pad
 * navigation. It draws a ring while the element or one of its children has
 * focus, and nothing otherwise.
 */
fun Modifier.padFocusRing(shape: Shape = RoundedCornerShape(14.dp), width: Dp = 2.5.dp): Modifier = composed {
    var focused by remember { mutableStateOf(false) }
    // One remembered callback keeps the onFocusChanged modifier equal across recompositions.
    val onFocusChanged = remember {
        { state: FocusState -> focused = state.isFocused || state.hasFocus }
    }
    this.onFocusChanged(onFocusChanged).then(
        if (focused) {
            // Both borders sit inside the bounds, so at 2.5dp the 4.5dp translucent band shows a
            // 2dp glow inside the solid ring.
            Modifier
                .border(width + 2.dp, FocusRingColor.copy(alpha = 0.3f), shape)
                .border(width, FocusRingColor, shape)
        } else {
            Modifier
        },
    )
}

private val FocusRingColor = Color(0xFF3DA5FF)

/**
 * Remembers a [FocusRequester] and requests focus with it once composition
 * has settled. Each attempt waits for a frame first; up to six attempts are
 * made, and a failure (e.g. the node isn't attached yet) is swallowed and
 * retried on the next frame. [keys] restart the request when they change.
 */
@Composable
fun rememberInitialFocusRequester(vararg keys: Any?): FocusRequester {
    val requester = remember { FocusRequester() }
    // Arrays compare by identity, so the keys go into a list to restart only on changed contents;
    // no keys gives Unit, which runs once.
    LaunchedEffect(if (keys.isEmpty()) Unit else keys.toList()) {
        repeat(6) {
            withFrameNanos {}
            // requestFocus throws while the node is unattached; that counts as a retry.
            val attached = runCatching {
                requester.requestFocus()
            }.isSuccess
            if (attached) return@LaunchedEffect
        }
    }
    return requester
}

/**
 * Attaches the requester from [rememberInitialFocusRequester] to this
 * modifier chain so the element receives initial focus.
 */
@Composable
fun Modifier.initialPadFocus(vararg keys: Any?): Modifier = focusRequester(rememberInitialFocusRequester(*keys))
