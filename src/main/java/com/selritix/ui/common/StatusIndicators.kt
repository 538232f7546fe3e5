/*
 * Shows a live clock and battery status for the app bars. BatteryIndicator draws a battery glyph,
 * a percentage and an optional time-to-full from a BatteryInfo snapshot that batteryInfo keeps in
 * Compose state. batteryInfo registers a receiver for battery-change broadcasts while the caller
 * is composed, seeds the state from the returned sticky intent, and refreshes it through
 * readBatteryInfo on every broadcast. ClockIndicator reformats the time in a coroutine loop, and
 * LibraryStatusCluster arranges both indicators in a row or a column.
 */
package com.selritix.ui.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

/**
 * Live battery indicator (icon + percentage) for the top app bars. Uses
 * [BatteryManager] properties so it is best-effort and never throws.
 */
@Composable
fun BatteryIndicator(modifier: Modifier = Modifier) {
    val info = batteryInfo()
    // The state starts at -1 and is first filled by the effect after composition, so the first
    // frame shows nothing.
    if (info.percent < 0) return // No battery present / unknown — hide cleanly.

    // Battery colours are functional status and stay the same in both themes.
    val fill = when {
        // Charging is checked first, so a charging battery at 10% is green; exactly 50% falls to
        // amber and exactly 20% to red.
        info.charging -> Color(0xFF4CAF50)
        info.percent > 50 -> Color(0xFF4CAF50)
        info.percent > 20 -> Color(0xFFFFC107)
        else -> Color(0xFFF44336)
    }
    val outline = MaterialTheme.colorScheme.onSurface.copy(alpha = .65f)

    // Battery glyph: rounded outline + positive cap + fill level, with a
    // lightning mark when charging.
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        Canvas(Modifier.size(width = 22.dp, height = 12.dp)) {
            val w = size.width
            val h = size.height
            val capW = w * 0.08f
            // The 1.5 px gap separates the body from the cap; for example, with w = 66 px, capW is
            // 5.28 and bodyW is 59.22.
            val bodyW = w - capW - 1.5f

            // Body outline.
            drawRoundRect(
                color = outline,
                topLeft = Offset.Zero,
                size = Size(bodyW, h),
                cornerRadius = CornerRadius(2.5f, 2.5f),
                style = Stroke(width = 1.4f),
            )
            // Positive cap.
            drawRoundRect(
                color = outline,
                topLeft = Offset(bodyW + 1.5f, h * 0.28f),
                size = Size(capW, h * 0.44f),
                cornerRadius = CornerRadius(1f, 1f),
            )
            // Charge fill (inset inside the outline).
            val inner = bodyW - 4.8f
            // The fill is inset 2.4 px on every side, hence the 4.8 subtraction; at 35% the fill
            // is inner × 0.35 wide.
            val level = (info.percent / 100f).coerceIn(0f, 1f)
            // Skips the fill at 0% and when the body is too narrow to leave a positive inner
            // width.
            if (inner > 0f && level > 0f) {
                drawRoundRect(
                    color = fill,
                    topLeft = Offset(2.4f, 2.4f),
                    size = Size(inner * level, h - 4.8f),
                    cornerRadius = CornerRadius(1.5f, 1.5f),
                )
            }
            if (info.charging) {
                // Lightning bolt: dark outline stroke, then a light fill, so it
                // stays legible over the fill level. Kept inside the body ([0, bodyW]).
                val cx = bodyW / 2f
                val cy = h / 2f
                val gh = h * 0.72f
                val gw = gh * 0.42f
                val bolt = Path().apply {
                    // Six points trace a zigzag bolt centred on the body, gh tall and about 0.42 ×
                    // gh wide, so it stays inside the body whatever the canvas size.
                    moveTo(cx + gw * 0.28f, cy - gh / 2f) // top
                    lineTo(cx - gw * 0.52f, cy + gh * 0.1f)
                    lineTo(cx + gw * 0.02f, cy + gh * 0.1f)
                    lineTo(cx - gw * 0.28f, cy + gh / 2f) // bottom
                    lineTo(cx + gw * 0.52f, cy - gh * 0.12f)
                    lineTo(cx - gw * 0.02f, cy - gh * 0.12f)
                    close()
                }
                // The stroke is drawn before the fill, so the fill covers the inner half of the
                // stroke and leaves a thin dark rim.
                drawPath(bolt, color = Color(0xFF16240F), style = Stroke(width = 1.6f))
                drawPath(bolt, color = Color(0xFFFFF176))
            }
        }
        Spacer(Modifier.width(5.dp))
        Text(
            text = "${info.percent}%",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = .9f),
        )
        // Time remaining only while charging, as estimated by the OS; hidden
        // when the device can't compute it.
        info.minutesRemaining?.let { minutes ->
            Spacer(Modifier.width(4.dp))
            // For example, 135 minutes shows as "2h15m" and 45 minutes as "45m".
            val label = if (minutes >= 60) {
                "%dh%02dm".format(minutes / 60, minutes % 60)
            } else {
                "${minutes}m"
            }
            Text(
                text = label,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = .65f),
            )
        }
    }
}

/**
 * Reads the percentage from the capacity property when it lies in 0..100. Otherwise it scales the
 * intent's level by its scale, for example 150 of 200 gives 75, and gives -1 when neither source
 * is usable. A status of full also counts as charging.
 */
private fun readBatteryInfo(
    context: android.content.Context,
    intent: Intent?,
): BatteryInfo {
    val bm = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
    val percent =
        bm?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            ?.takeIf { it in 0..100 }
            ?: run {
                val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
                val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
                // Integer division rounds down, so 199 of 300 gives 66.
                if (level >= 0 && scale > 0) (level * 100) / scale else -1
            }
    val status = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
    val charging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
        status == BatteryManager.BATTERY_STATUS_FULL
    // The OS's own time-to-full estimate, used only while charging and when positive.
    val minutesRemaining = runCatching {
        if (charging && bm != null) {
            // Converts milliseconds to whole minutes; 5,430,000 ms gives 90. Zero and negative
            // results are dropped, and any exception becomes null through runCatching.
            bm.computeChargeTimeRemaining().takeIf { it > 0L }?.let { it / 60_000L }
        } else {
            null
        }
    }.getOrNull()
    return BatteryInfo(percent, charging, minutesRemaining)
}

/**
 * Returns the latest battery snapshot and recomposes the caller whenever a battery-change
 * broadcast updates it.
 */
@Composable
private fun batteryInfo(): BatteryInfo {
    val context = androidx.compose.ui.platform.LocalContext.current
    val state = remember { mutableStateOf(BatteryInfo(-1, false, null)) }

    // Keyed on Unit, so the receiver is registered once and stays in place until the caller leaves
    // composition.
    DisposableEffect(Unit) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context?, intent: Intent?) {
                // The broadcast's own context is ignored; the composition's context is used for
                // the system-service lookup.
                state.value = readBatteryInfo(context, intent)
            }
        }
        // Registration returns the current sticky battery intent. If it fails, sticky is null and
        // only the BatteryManager properties are read, so charging reads as false.
        val sticky = runCatching {
            context.registerReceiver(
                receiver,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED),
            )
        }.getOrNull()

        state.value = readBatteryInfo(context, sticky)

        onDispose {
            // Wrapped because unregistering a receiver that never registered throws.
            runCatching { context.unregisterReceiver(receiver) }
        }
    }
    return state.value
}

/**
 * Live clock indicator following the system 12/24-hour setting (updates every 10 seconds).
 */
@Composable
fun ClockIndicator(modifier: Modifier = Modifier) {
    val context = androidx.compose.ui.platform.LocalContext.current

    // Read once, when the indicator first enters composition.
    val is24Hour = remember {
        android.text.format.DateFormat.is24HourFormat(context)
    }
    val timeFmt = remember {
        java.text.SimpleDateFormat(
            if (is24Hour) "HH:mm" else "h:mm a",
            java.util.Locale.getDefault(),
        )
    }

    // Seeded with the current time so the first frame isn't blank.
    val clock = remember { mutableStateOf(timeFmt.format(java.util.Date())) }

    // timeFmt is remembered, so this loop starts once and is cancelled when the indicator leaves
    // composition. A minute change can appear up to 10 seconds late.
    androidx.compose.runtime.LaunchedEffect(timeFmt) {
        while (true) {
            clock.value = timeFmt.format(java.util.Date())
            kotlinx.coroutines.delay(10_000)
        }
    }

    Text(
        text = clock.value,
        style = MaterialTheme.typography.labelMedium,
        fontWeight = androidx.compose.ui.text.font.FontWeight.Medium,
        color = MaterialTheme.colorScheme.onSurface.copy(alpha = .9f),
        modifier = modifier,
    )
}

/**
 * Compact cluster combining Clock + Battery for the library top bar.
 */
@Composable
fun LibraryStatusCluster(
    modifier: Modifier = Modifier,
    compact: Boolean = false,
) {
    // Compact mode puts the clock and battery side by side with an 8 dp gap; otherwise they are
    // stacked and aligned to the end edge.
    if (compact) {
        Row(
            modifier = modifier,
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            ClockIndicator()
            BatteryIndicator()
        }
    } else {
        Column(
            modifier = modifier,
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.Center,
        ) {
            ClockIndicator()
            Spacer(Modifier.height(1.dp))
            BatteryIndicator()
        }
    }
}
