/*
 * Builds the activity's root screen. While a game surface exists, it hosts that Android view
 * full-screen and keeps its focus, and the emulator's paused or running state, in step with
 * whatever frontend UI covers it. When the emulator is stopped or unsupported, it draws
 * onboarding, app navigation or an unsupported-device message on top. All decisions read
 * observable values from MainActivityRuntime, WindowImpl and TouchControls. Recomposition
 * therefore recomputes the derived flags, and each LaunchedEffect restarts only when its own keys
 * change.
 */
package com.selritix.runtime

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.selritix.EmuState
import com.selritix.navigation.AppNavigation
import com.selritix.ui.Colors
import com.selritix.ui.WindowImpl
import com.selritix.ui.onboarding.OnboardingScreen
import com.selritix.ui.touch.TouchControls
import compose.icons.LineAwesomeIcons
import compose.icons.lineawesomeicons.Android
import kotlinx.coroutines.delay

@Suppress("ktlint", "detekt")
internal object ComposableSingletonsMainActivityRuntimeKt {
    @JvmField
    val mainContent: @Composable () -> Unit = {
        val gameSurface = MainActivityRuntime.surface.value
        if (gameSurface != null) {
            val state = MainActivityRuntime.eState.value
            val showLibrary = WindowImpl.showLibrary.value
            // Restarts when the surface, the emulator state or the library flag changes.
            // overlayVisible is not a key, so a change to it alone does not rerun this effect. The
            // body rereads live values because the effect runs after composition.
            LaunchedEffect(gameSurface, state, showLibrary) {
                if (MainActivityRuntime.eState.value == EmuState.RUNNING &&
                    !WindowImpl.showLibrary.value &&
                    !WindowImpl.overlayVisible.value
                ) {
                    MainActivityRuntime.surface.value?.isFocusable = true
                    MainActivityRuntime.surface.value?.isFocusableInTouchMode = true
                    // Wrapped in runCatching so a failed focus request, such as one made while the
                    // requester is not attached, does not crash the effect.
                    runCatching { MainActivityRuntime.focusRequester.requestFocus() }
                }
            }
            // True while any frontend UI covers the surface or the emulator is not RUNNING. It
            // drives both the effect below and the view's focusable modifier.
            val hideSurfaceInput = WindowImpl.frontendCovers || MainActivityRuntime.eState.value != EmuState.RUNNING
            LaunchedEffect(hideSurfaceInput) {
                val surface = MainActivityRuntime.surface.value
                if (hideSurfaceInput) {
                    surface?.isFocusableInTouchMode = false
                    surface?.isFocusable = false
                    // Dropping focus here keeps key events from reaching a surface that is hidden
                    // behind UI.
                    surface?.clearFocus()
                } else {
                    surface?.isFocusable = true
                    surface?.isFocusableInTouchMode = true
                    if (MainActivityRuntime.eState.value == EmuState.RUNNING) {
                        runCatching { MainActivityRuntime.focusRequester.requestFocus() }
                    }
                    // Uncovering a PAUSED emulator resumes it at once, unless the library is open
                    // or touch controls are being edited.
                    if (MainActivityRuntime.eState.value == EmuState.PAUSED &&
                        !WindowImpl.showLibrary.value &&
                        !TouchControls.editMode.value
                    ) {
                        MainActivityRuntime.resume()
                    }
                }
            }
            // The same conditions as the resume branch above, taken as one flag so the retry loop
            // restarts whenever that combination starts or stops holding.
            val shouldForceResume = !WindowImpl.frontendCovers &&
                MainActivityRuntime.eState.value == EmuState.PAUSED &&
                !WindowImpl.showLibrary.value &&
                !TouchControls.editMode.value
            LaunchedEffect(shouldForceResume) {
                if (!shouldForceResume) return@LaunchedEffect
                // Retry resuming a few times while the emulator stays paused with nothing covering it
                repeat(4) { attempt ->
                    delay(700L)
                    // Each retry rechecks the conditions and stops as soon as the emulator leaves
                    // PAUSED or something covers it again. At most 4 retries run, 700 ms apart,
                    // about 2.8 s in all.
                    if (MainActivityRuntime.eState.value != EmuState.PAUSED ||
                        WindowImpl.frontendCovers ||
                        WindowImpl.showLibrary.value ||
                        TouchControls.editMode.value
                    ) {
                        return@LaunchedEffect
                    }
                    // Tagged log line that marks each retry attempt.
                    println("@@ANDROID_RESUME_RETRY@@ attempt=$attempt eState=${MainActivityRuntime.eState.value}")
                    MainActivityRuntime.resume()
                }
            }
            // The factory supplies the existing surface view rather than creating one. The outer
            // null check means the surface was present when this composed.
            AndroidView(
                factory = { MainActivityRuntime.surface.value!! },
                modifier = Modifier.focusable(!hideSurfaceInput).focusRequester(
                    MainActivityRuntime.focusRequester
                ).fillMaxSize().pointerInput(Unit) {
                    // pointerInput is keyed on Unit, so this detector is never restarted. Its
                    // callbacks read state at the moment of the gesture instead.
                    detectTapGestures(
                        onLongPress = {
                            if (MainActivityRuntime.eState.value != EmuState.RUNNING &&
                                MainActivityRuntime.eState.value != EmuState.PAUSED
                            ) {
                                // A long press toggles the toolbar only while the emulator is
                                // neither RUNNING nor PAUSED.
                                WindowImpl.toolbarVisible.value = !WindowImpl.toolbarVisible.value
                            }
                        },
                        onPress = { TouchControls.onSurfaceTouched() }
                    )
                },
            )
        }
        if (MainActivityRuntime.eState.value == EmuState.STOPPED || MainActivityRuntime.eState.value == EmuState.RENDER_UNSUPPORTED || MainActivityRuntime.eState.value == EmuState.EMULATOR_UNSUPPORTED) {
            // Opaque background, so the surface view behind this box does not show through.
            Box(modifier = Modifier.fillMaxSize().background(Colors.surface.value)) {
                // Only EMULATOR_UNSUPPORTED shows the message; STOPPED and RENDER_UNSUPPORTED fall
                // through to first-run setup until it is done, then to AppNavigation.
                if (MainActivityRuntime.eState.value == EmuState.EMULATOR_UNSUPPORTED) {
                    Box(
                        modifier = Modifier.align(Alignment.Center)
                    ) {
                        Column {
                            // Empty content description, so accessibility services skip the icon.
                            Image(
                                LineAwesomeIcons.Android,
                                "",
                                colorFilter = ColorFilter.tint(Colors.pasx2_blue),
                                modifier = Modifier.size(150.dp).align(Alignment.CenterHorizontally)
                            )
                            Text("Android Emulator is not supported", color = Colors.pasx2_blue, fontSize = 22.sp, modifier = Modifier.align(Alignment.CenterHorizontally))
                            Text("Please use a physical device", color = Colors.pasx2_blue, fontSize = 22.sp, modifier = Modifier.align(Alignment.CenterHorizontally))
                        }
                    }
                } else if (!MainActivityRuntime.setupComplete.value) {
                    OnboardingScreen()
                } else {
                    AppNavigation()
                }
            }
        }
    }
}
