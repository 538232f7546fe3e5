/*
 * Holds one shared search keyboard as app-wide Compose state and draws it. A caller opens it with
 * initial text, a placeholder and a sink, and open reads the system-IME preference on every
 * opening. Key presses from the on-screen panel go through pressKey, which edits text, ends a
 * one-shot shift and hands the whole new text to the sink; SystemImeField does the same for the
 * system keyboard. Overlay draws the panel at the bottom of a Box only while visible is true, and
 * back or the done key hide it without clearing text.
 */
package com.selritix.ui.home

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selritix.runtime.MainActivityRuntime

// This file is not named LibraryKeyboard.kt: the hand-written `ComposableSingletons$LibraryKeyboardKt`
// holds the keyboard's panel, and the compiler would generate a class of that name for it.

/**
 * The search keyboard of the library and the settings search: on-screen keys, or the system
 * keyboard when the stored setting asks for it. Each typed change goes to the sink given to [open].
 */
object LibraryKeyboard {
    /**
     * Prefs key that open reads; an absent value counts as false, so the on-screen keys are the
     * default.
     */
    private const val SYSTEM_IME = "app.keyboard.systemIme"

    /**
     * Overlay reads this to show or hide the keyboard; only open sets it true, while close and the
     * done key set it false.
     */
    val visible: MutableState<Boolean> = mutableStateOf(false)
    /**
     * The text being typed; it stays after close, and the next open replaces it with its initial
     * value.
     */
    val text: MutableState<String> = mutableStateOf("")
    val placeholder: MutableState<String> = mutableStateOf("")
    val useSystemIme: MutableState<Boolean> = mutableStateOf(false)
    /**
     * When true, glyphOf upper-cases plain keys; pressKey turns it off after a letter, digit or
     * space, but not after back.
     */
    val shifted: MutableState<Boolean> = mutableStateOf(false)

    /** The key with the cursor. */
    val row: MutableIntState = mutableIntStateOf(0)
    /**
     * Column index within rows[row.intValue]; the rows hold 10, 10, 9, 9 and 2 keys, so whatever
     * moves the cursor must keep col inside the current row.
     */
    val col: MutableIntState = mutableIntStateOf(0)

    /**
     * Key names by row: each single character is typed, and the four word names are actions that
     * glyphOf, weightOf and pressKey handle by name.
     */
    val rows: List<List<String>> = listOf(
        "1234567890".map(Char::toString),
        "qwertyuiop".map(Char::toString),
        "asdfghjkl".map(Char::toString),
        listOf("shift") + "zxcvbnm".map(Char::toString) + "back",
        listOf("space", "done"),
    )

    /**
     * Replaced on every open; it starts as a no-op, so keys pressed before any open change only
     * text.
     */
    private var sink: (String) -> Unit = {}

    /**
     * Text, placeholder and sink are set before visible, so the first frame of the keyboard
     * already shows the new values.
     */
    fun open(initial: String, placeholder: String, onText: (String) -> Unit) {
        text.value = initial
        this.placeholder.value = placeholder
        sink = onText
        // Read on each open, so a changed setting takes effect the next time the keyboard opens.
        useSystemIme.value = MainActivityRuntime.prefs.getBoolean(SYSTEM_IME, false)
        visible.value = true
    }

    fun close() {
        visible.value = false
    }

    /**
     * pressKey also types through this, so the typed character matches the label; with shifted
     * true, "q" is shown and typed as "Q".
     */
    fun glyphOf(key: String): String = when (key) {
        "shift" -> "⇧"
        "back" -> "⌫"
        "space" -> "␣"
        "done" -> "✓"
        else -> if (shifted.value) key.uppercase() else key
    }

    /**
     * Weights are relative to a plain key; in the bottom row, space and done share the width 4 to
     * 1.5, so space takes about 73%.
     */
    fun weightOf(key: String): Float = when (key) {
        "space" -> 4f
        "shift", "back", "done" -> 1.5f
        else -> 1f
    }

    /**
     * shift and done change no text and call no sink; every other key edits text and then reports
     * it.
     */
    fun pressKey(key: String) {
        when (key) {
            "shift" -> shifted.value = !shifted.value
            "done" -> close()
            else -> {
                // Back on empty text keeps it empty, because dropLast(1) on "" is ""; with shift
                // on, "ab" plus the c key gives "abC".
                text.value = when (key) {
                    "back" -> text.value.dropLast(1)
                    "space" -> text.value + " "
                    else -> text.value + glyphOf(key)
                }
                // Shift holds for one letter.
                if (key != "back") shifted.value = false
                // Called after shift is turned off, and with the whole new text rather than the
                // key.
                sink(text.value)
            }
        }
    }

    @Composable
    fun SystemImeField() {
        // Remembered so the same requester stays attached across recompositions.
        val focus = remember { FocusRequester() }
        // Each edit updates text and the sink the way pressKey does, so callers get one stream of
        // text from either keyboard.
        TextField(
            value = text.value,
            onValueChange = { text.value = it; sink(it) },
            placeholder = `ComposableSingletons$LibraryKeyboardKt`.placeholderText,
            singleLine = true,
            modifier = Modifier.fillMaxWidth().focusRequester(focus),
        )
        // Focus brings up the system keyboard.
        LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    }

    /**
     * The key under the cursor gets primary colors; the caller passes weightOf for the width.
     */
    @Composable
    fun RowScope.KeyCap(label: String, focused: Boolean, weight: Float, onClick: () -> Unit) {
        val colors = MaterialTheme.colorScheme
        Surface(
            onClick = onClick,
            modifier = Modifier.weight(weight).height(44.dp),
            shape = RoundedCornerShape(8.dp),
            color = if (focused) colors.primary else colors.surfaceVariant,
            contentColor = if (focused) colors.onPrimary else colors.onSurface,
        ) {
            Box(contentAlignment = Alignment.Center) { Text(label, fontSize = 18.sp) }
        }
    }

    /** The keyboard along the bottom of [scope]'s Box while it is open; back closes it. */
    @Composable
    fun Overlay(scope: BoxScope) {
        // Returns before BackHandler is registered, so back closes the keyboard only while it is
        // shown.
        if (!visible.value) return
        BackHandler { close() }
        // Aligned through the caller's BoxScope, so Overlay must be called inside that Box's
        // content.
        Surface(
            modifier = with(scope) { Modifier.align(Alignment.BottomCenter) }.fillMaxWidth(),
            shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
            shadowElevation = 14.dp,
            content = `ComposableSingletons$LibraryKeyboardKt`.keyboardPanel,
        )
    }
}
