/*
 * Draws a full-screen touch surface for aiming a light gun and a column of round overlay buttons,
 * and forwards touches to the Lightgun input object. Both composables return early, so draw
 * nothing, while Lightgun.enabled is false. The aiming surface follows one finger at a time and
 * sends Lightgun an aim for each position and a trigger press and release, each with the layer
 * size. Each button reports a press when a finger goes down on it and a release when that finger
 * lifts.
 */
package com.selritix.ui.touch

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.changedToDown
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selritix.input.Lightgun

/**
 * Lightgun aiming surface.
 *
 * The first finger down that nobody else consumed aims the crosshair and pulls the trigger;
 * moving it only re-aims, and lifting it releases the trigger.
 */
@Composable
fun LightgunLayer(widthPx: Float, heightPx: Float) {
    if (!Lightgun.enabled.value) return
    // With a zero or negative size there is no area to aim at, so no surface is made.
    if (widthPx <= 0f || heightPx <= 0f) return

    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(widthPx, heightPx) {
                // Kept across events so that only one finger aims at a time; because the block is
                // keyed on the size, a size change restarts it and resets this to null.
                var aimingId: PointerId? = null
                awaitPointerEventScope {
                    while (true) {
                        val event = awaitPointerEvent()
                        for (change in event.changes) {
                            when {
                                change.changedToDown() -> {
                                    // A down that another handler already consumed, or any second
                                    // finger while one is aiming, is left unconsumed and ignored
                                    // here.
                                    if (!change.isConsumed && aimingId == null) {
                                        aimingId = change.id
                                        Lightgun.aim(change.position.x, change.position.y)
                                        // The press sends the same position as the aim just before
                                        // it, plus the layer size.
                                        Lightgun.trigger(true, change.position.x, change.position.y, widthPx, heightPx)
                                        change.consume()
                                    }
                                }

                                // Only the aiming finger reaches here, since a new down is handled
                                // by the branch above first.
                                change.id == aimingId -> {
                                    if (change.pressed) {
                                        // The aiming finger moved: position only, nothing else.
                                        Lightgun.aim(change.position.x, change.position.y)
                                        change.consume()
                                    } else {
                                        // The release uses the position where the finger lifted,
                                        // and clearing the id lets the next free finger take over
                                        // aiming.
                                        Lightgun.trigger(false, change.position.x, change.position.y, widthPx, heightPx)
                                        aimingId = null
                                        change.consume()
                                    }
                                }
                            }
                        }
                    }
                }
            },
    )
}

/** The overlay buttons from [Lightgun.overlayButtons], stacked at the right edge. */
@Composable
fun LightgunButtons() {
    if (!Lightgun.enabled.value) return
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Each entry is split into an id, which goes to Lightgun.button, and a label, which is
            // shown.
            Lightgun.overlayButtons().forEach { (id, label) ->
                GunButton(label = label, onPress = { pressed -> Lightgun.button(id, pressed) })
            }
        }
    }
}

@Composable
private fun GunButton(label: String, onPress: (Boolean) -> Unit) {
    // Reading the state here makes the buttons recompose when the opacity changes; at opacity 1
    // the fill alpha is 0.35 and the border alpha is 0.45.
    val opacity = TouchControls.opacity.floatValue
    Box(
        modifier = Modifier
            .size(46.dp)
            .background(Color(0x33000000).copy(alpha = opacity * 0.35f), CircleShape)
            .border(1.dp, Color.White.copy(alpha = opacity * 0.45f), CircleShape)
            .pointerInput(label) {
                awaitPointerEventScope {
                    while (true) {
                        // Events without a new down are skipped; only the first finger down is
                        // tracked.
                        val down = awaitPointerEvent().changes.firstOrNull { it.changedToDown() } ?: continue
                        onPress(true)
                        TouchControls.noteTouchInteraction()
                        down.consume()
                        val id = down.id
                        // Ends when the tracked finger reports not pressed, or when an event lacks
                        // it, since a null change fails the check; either way the release below is
                        // sent.
                        do {
                            val change = awaitPointerEvent().changes.firstOrNull { it.id == id }
                            change?.consume()
                        } while (change?.pressed == true)
                        onPress(false)
                    }
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // Labels over three characters get the smaller size, so "START" is drawn at 10sp and "A"
        // at 15sp.
        Text(
            text = label,
            color = Color.White.copy(alpha = opacity),
            fontSize = if (label.length > 3) 10.sp else 15.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
