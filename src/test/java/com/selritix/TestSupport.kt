package com.selritix

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModelProvider
import com.selritix.data.library.GameLibraryRepository
import com.selritix.navigation.AppRoute
import com.selritix.navigation.UiNavigator
import com.selritix.runtime.MainActivityRuntime
import com.selritix.input.Lightgun
import com.selritix.input.PadRouter
import com.selritix.ui.WindowImpl
import com.selritix.ui.home.HomeInputController
import com.selritix.ui.home.HomeZone
import com.selritix.ui.home.LibraryBackground
import com.selritix.ui.home.LibraryKeyboard
import com.selritix.ui.settingshub.SettingsSearch
import com.selritix.ui.touch.TouchControls
import com.torbevo.NativeApp
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** How long a test waits for what the app does in the background: long, for slow machines; a wait ends once it holds. */
const val WAIT_MS = 60_000L

/** Whether the screen shows [text] (with [substring], a text that holds it). */
fun ComposeTestRule.shows(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

/** Goes to [route] as the drawer does, and waits for its screen. */
fun ComposeTestRule.open(route: AppRoute) {
    UiNavigator.navigate(route)
    waitForIdle()
}

/** Presses the clickable node that shows [text] through its click action; [scroll] first brings it into view. */
fun ComposeTestRule.tap(text: String, scroll: Boolean = true) {
    val node = shownNode(hasText(text) and hasClickAction())
    if (scroll) node.performScrollTo()
    node.performSemanticsAction(SemanticsActions.OnClick)
    waitForIdle()
}

/** Presses the screen's Search and types [query] on the library keyboard. */
fun ComposeTestRule.searchFor(query: String) {
    onNodeWithContentDescription("Search").performSemanticsAction(SemanticsActions.OnClick)
    query.forEach { tap(it.toString(), scroll = false) }
}

/** Answers the system picker that the last tap started with [file]. */
fun AndroidComposeTestRule<*, *>.pick(file: File) {
    val shadow = shadowOf(activity)
    shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    waitForIdle()
}

/** The node [matcher] finds once the app shows it: what a step leads to can come a moment later, off the main thread. */
fun ComposeTestRule.shownNode(matcher: SemanticsMatcher): SemanticsNodeInteraction {
    waitUntil(WAIT_MS) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    return onNode(matcher)
}

/** The app keeps its state in objects, which outlive one test in Robolectric's class loader. */
fun resetAppState() {
    // No session outlives its test.
    MainActivityRuntime.stop()
    val end = System.currentTimeMillis() + WAIT_MS
    // Until the session has handed the screen back to the library.
    while ((MainActivityRuntime.vmRunLoopActive || MainActivityRuntime.emulationOwnsOrientation) && System.currentTimeMillis() < end) Thread.sleep(10)
    MainActivityRuntime.eState.value = EmuState.STOPPED
    MainActivityRuntime.surface.value = null
    MainActivityRuntime.currentGame.value = null
    WindowImpl.overlayVisible.value = false
    UiNavigator.route.value = AppRoute.Home
    UiNavigator.drawerOpen.value = false
    EnglishTitles.enabled.value = false
    PlayTime.endSession()
    LibraryKeyboard.visible.value = false
    SettingsSearch.close()
    HomeInputController.zone.value = HomeZone.Grid
    MainActivityRuntime.padNavigation.value = false
    GameLibraryRepository(RuntimeEnvironment.getApplication()).invalidateCache()
    GameCategories.names().forEach(GameCategories::delete)
    LibraryBackground.current.value = null
    TouchControls.editMode.value = false
    TouchControls.visible.value = true
    Lightgun.enabled.value = false
    NativeApp.analogValues.clear()
    PadRouter.reset()
    // The store keeps the skin it showed; with the skins gone it shows the default, and it reads the next test's prefs afresh.
    ControllerSkinStore.list(RuntimeEnvironment.getApplication()).forEach { ControllerSkinStore.delete(RuntimeEnvironment.getApplication(), it.id) }
    ReflectionHelpers.setStaticField(ControllerSkinStore::class.java, "loaded", false)
    CustomDriver.selected.value = null
    ShaderRepo.chain.value = null
    NativeApp.achievementsLogout()
    NativeApp.hardcoreMode = false
    // The ViewModel factory keeps the Application it was first made with; each test has its own.
    ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance", null)
    // State writes post Compose's apply notifications to the main thread; Robolectric would drop them at the
    // test's end, and with them every later notification.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Rules that start [compose]'s activity as after first-run setup, once [before] has prepared what the app finds. */
fun setupDone(compose: TestRule, before: () -> Unit = {}): RuleChain = RuleChain.outerRule(object : ExternalResource() {
    override fun before() {
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivityRuntime.PREFERENCES, 0).edit()
            .putBoolean(MainActivityRuntime.SETUP_COMPLETE, true).commit()
        before()
    }
}).around(compose)

/** A PARAM.SFO holding [entries]: String values as UTF-8, Int values as int32. */
fun sfo(vararg entries: Pair<String, Any>): ByteArray {
    val keys = entries.joinToString("") { it.first + "\u0000" }.toByteArray()
    val values = entries.map { (_, v) ->
        if (v is Int) ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array()
        else "$v\u0000".toByteArray()
    }
    val keyTable = 20 + 16 * entries.size
    val dataTable = (keyTable + keys.size + 3) / 4 * 4
    val buf = ByteBuffer.allocate(dataTable + values.sumOf { it.size }).order(ByteOrder.LITTLE_ENDIAN)
    buf.putInt(0x46535000).putInt(0x0101).putInt(keyTable).putInt(dataTable).putInt(entries.size)
    var keyOffset = 0
    var dataOffset = 0
    entries.forEachIndexed { i, (key, v) ->
        buf.putShort(keyOffset.toShort()).putShort((if (v is Int) 0x0404 else 0x0204).toShort())
            .putInt(values[i].size).putInt(values[i].size).putInt(dataOffset)
        keyOffset += key.length + 1
        dataOffset += values[i].size
    }
    buf.position(keyTable)
    buf.put(keys)
    buf.position(dataTable)
    values.forEach { buf.put(it) }
    return buf.array()
}
