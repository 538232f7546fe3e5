/*
 * Launches the activity under Robolectric in native graphics mode, so drawing the window yields
 * real pixels. It then walks the unmerged semantics tree to print every text and content
 * description on the first screen, and saves the decor view as a PNG.
 */
package com.selritix

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import com.selritix.runtime.MainActivityRuntime
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: launches the app in Robolectric, prints the text on its screen and
 * writes target/screen.png. Not a test (its name keeps it out of the test run).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivityRuntime>()

    @Test
    fun start() {
        // Lets the first composition settle before anything is read.
        compose.waitForIdle()
        val texts = mutableListOf<String>()
        // Depth first, in tree order: a node's texts, then its content descriptions in brackets,
        // then its children.
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { texts += "[$it]" }
            node.children.forEach(::walk)
        }
        // The unmerged tree keeps texts that merging would fold into a parent node.
        walk(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("== Screen text ==")
        texts.forEach(::println)
        val view = compose.activity.window.decorView
        // The bitmap matches the decor view's size. Drawing into it relies on the native graphics
        // mode set on the class.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // A relative path, resolved against the working directory of the run.
        val out = File("target/screen.png")
        // For PNG the quality argument is ignored, since the format is lossless.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== Screenshot: ${out.absolutePath} ==")
    }
}
