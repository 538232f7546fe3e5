/*
 * Runs the real activity under Robolectric and checks start, the drawer, back handling and exit.
 * The tests act through the semantics tree and then read UiNavigator's route and drawer flags
 * directly. After each action they wait for idle, so composition has caught up before anything is
 * asserted. After every test, resetAppState runs, since UiNavigator is read as a shared object. A
 * second class sets the hardware name before the activity launches, to check the message shown on
 * an unsupported device.
 */
package com.selritix

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import com.selritix.navigation.AppRoute
import com.selritix.navigation.SettingsCategory
import com.selritix.navigation.UiNavigator
import com.selritix.runtime.MainActivityRuntime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

/** Start and navigation, through the running activity. */
@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    /**
     * A new activity is launched for each test. setupDone builds the rule chain around this rule.
     */
    private val compose = createAndroidComposeRule<MainActivityRuntime>()

    @get:Rule
    val rules: RuleChain = setupDone(compose)

    @After
    fun reset() = resetAppState()

    /**
     * Goes through the activity's back dispatcher on the UI thread, as a system back press would,
     * then waits until the navigator's handling has run.
     */
    private fun back() {
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }

    private fun openDrawer() {
        // The Menu button is found by its content description, since it has no text.
        compose.onNodeWithContentDescription("Menu").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    private fun tapDrawerEntry(title: String) {
        // The screen below the drawer may scroll too: the drawer's is the lazy list whose first row,
        // Games, is selectable.
        // Games scrolls away, so the list is then found again by its id.
        val drawer = compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("Games") and isSelectable()))
            .fetchSemanticsNode().id
        compose.onNode(SemanticsMatcher("the drawer") { it.id == drawer }).performScrollToNode(hasText(title))
        // This works only after the scroll, once the entry is in the tree. It also fails if more
        // than one node carries that text.
        compose.onNodeWithText(title).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    @Test
    fun startsOnTheLibrary() {
        compose.onNodeWithText("Games").assertIsDisplayed()
        assertEquals(AppRoute.Home, UiNavigator.route.value)
    }

    @Test
    fun drawerOpensEveryRoute() {
        // Each pair is a drawer entry's text and the route it must set. Games comes last, so the
        // loop ends back on Home.
        val routes = listOf(
            "Settings" to AppRoute.Settings(), "Core settings" to AppRoute.CoreSettings,
            "Package installer" to AppRoute.PackageInstaller, "BIOS & firmware" to AppRoute.BiosManager,
            "Save manager" to AppRoute.SaveManager(), "Mod library" to AppRoute.ModLibrary,
            "Texture packs" to AppRoute.TextureManager, "Controllers" to AppRoute.ControllerManager,
            "Achievements" to AppRoute.Achievements, "Trophies" to AppRoute.Trophies, "Friends" to AppRoute.Friends,
            "News" to AppRoute.News, "Underclocking" to AppRoute.Underclocking, "Language" to AppRoute.Language,
            "About" to AppRoute.About, "Games" to AppRoute.Home,
        )
        for ((title, route) in routes) {
            // The drawer is opened through the navigator's flag rather than the Menu button, so
            // each pass starts with the drawer open whatever screen the last route showed.
            UiNavigator.drawerOpen.value = true
            compose.waitForIdle()
            tapDrawerEntry(title)
            assertEquals(route, UiNavigator.route.value)
            // Choosing an entry must close the drawer as well as navigate.
            assertFalse(UiNavigator.drawerOpen.value)
            // The drawer is closed by now, so this checks that the new screen shows the entry's
            // title.
            compose.onNodeWithText(title).assertIsDisplayed()
        }
    }

    @Test
    fun drawerMarksTheShownRoute() {
        // The route is set without using the drawer, so the check below shows that the mark
        // follows the route, not the last entry tapped.
        UiNavigator.navigate(AppRoute.News)
        UiNavigator.drawerOpen.value = true
        compose.waitForIdle()
        // onNode needs exactly one scrollable node, so this relies on the drawer's list being the
        // only one on screen at this point.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("News"))
        compose.onNode(hasText("News") and isSelected()).assertExists()
        // Games is marked at Home, so it must lose the mark when News is shown.
        compose.onNode(hasText("Games") and isSelected()).assertDoesNotExist()
    }

    @Test
    fun backFollowsTheNavigatorRules() {
        // Home: back opens the drawer, and back again closes it.
        back()
        assertTrue(UiNavigator.drawerOpen.value)
        back()
        assertFalse(UiNavigator.drawerOpen.value)
        assertEquals(AppRoute.Home, UiNavigator.route.value)

        // Language and About both go back to the General settings category, even though they were
        // opened from elsewhere (Home first, then Settings).
        for (route in listOf(AppRoute.Language, AppRoute.About)) {
            UiNavigator.navigate(route)
            compose.waitForIdle()
            back()
            assertEquals(AppRoute.Settings(SettingsCategory.General), UiNavigator.route.value)
        }
        // returnTo takes over: back from this Audio page goes to News rather than Home. Back from
        // News then goes to Home.
        UiNavigator.navigate(AppRoute.Settings(SettingsCategory.Audio, returnTo = AppRoute.News))
        compose.waitForIdle()
        back()
        assertEquals(AppRoute.News, UiNavigator.route.value)
        back()
        assertEquals(AppRoute.Home, UiNavigator.route.value)
        // Without returnTo, back from Settings goes to Home, and the library shows again.
        UiNavigator.navigate(AppRoute.Settings())
        compose.waitForIdle()
        back()
        assertEquals(AppRoute.Home, UiNavigator.route.value)
        compose.onNodeWithText("Games").assertIsDisplayed()
    }

    @Test
    fun exitAsksFirst() {
        openDrawer()
        tapDrawerEntry("Exit")
        // The first pass cancels the dialog, and the activity must keep running.
        compose.onNodeWithText("Cancel").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        assertFalse(compose.activity.isFinishing)

        openDrawer()
        tapDrawerEntry("Exit")
        // The drawer entry is also labelled Exit, so the confirm button is picked out as the
        // clickable Exit inside a dialog.
        compose.onNode(hasText("Exit") and hasClickAction() and
            hasAnyAncestor(isDialog())).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        // isFinishing turns true once finish() has been called on the activity.
        assertTrue(compose.activity.isFinishing)
    }
}

/** On an emulator device: the core can't run, so the app says so instead of the library. */
@RunWith(RobolectricTestRunner::class)
class EmulatorDeviceTest {
    private val compose = createAndroidComposeRule<MainActivityRuntime>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        // This is the outer rule, so it runs before the compose rule launches the activity, and
        // the start-up check sees this hardware value.
        override fun before() = ShadowBuild.setHardware("ranchu")
    }).around(compose)

    @After
    fun reset() = resetAppState()

    @Test
    fun showsTheUnsupportedMessage() {
        compose.onNodeWithText("Android Emulator is not supported").assertIsDisplayed()
        // The message takes the library's place, so the Games title must not be in the tree at
        // all.
        compose.onNodeWithText("Games").assertDoesNotExist()
    }
}
