// Stand-in for the icon pack's Android icon: a plain placeholder shape (a solid circle).
package compose.icons.lineawesomeicons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import compose.icons.LineAwesomeIcons

/**
 * Draws a black disc of radius 12, centred in the 32-unit box, unlike the real pack's Android
 * logo.
 */
val LineAwesomeIcons.Android: ImageVector by lazy {
    ImageVector.Builder(name = "Android", defaultWidth = 32.dp, defaultHeight = 32.dp, viewportWidth = 32f, viewportHeight = 32f)
        .path(fill = SolidColor(Color.Black)) {
            moveTo(16f, 4f)
            arcTo(12f, 12f, 0f, isMoreThanHalf = true, isPositiveArc = true, x1 = 15.99f, y1 = 4f)
            close()
        }
        .build()
}
