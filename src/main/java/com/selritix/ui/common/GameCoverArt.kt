/*
 * Draws a game's cover with layered fallbacks: a custom cover file when CustomCovers supplies one,
 * otherwise the game's cover model, then the disc icon file, and finally a gradient placeholder.
 * GameCoverArt makes the first Coil request. When that request fails, it passes the remaining
 * candidates to CoverFallbackChain, which tries them one at a time by composing itself again in
 * each error slot. GameCoverPlaceholder is shown both while loading and once every candidate has
 * failed.
 */
package com.selritix.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import com.selritix.CustomCovers
import com.selritix.GameInfo

/**
 * Tries each model in turn; when one fails to load, the rest of the list is tried.
 * Shows [placeholder] while loading and once the list is exhausted.
 */
@Composable
fun CoverFallbackChain(
    models: List<Any>,
    contentDescription: String,
    contentScale: ContentScale,
    placeholder: @Composable () -> Unit,
) {
    // An empty list ends the recursion, so the placeholder is the final state. For example, with a
    // list holding only the disc icon, a failed load calls back here with an empty list and the
    // placeholder is drawn.
    val model = models.firstOrNull()
    if (model == null) {
        placeholder()
        return
    }
    // The error slot passes the tail of the list with the same description, scale and placeholder.
    // Each failed model therefore adds one nested chain, and no model is tried twice.
    SubcomposeAsyncImage(
        model = model,
        contentDescription = contentDescription,
        modifier = Modifier.fillMaxSize(),
        loading = { placeholder() },
        error = { CoverFallbackChain(models.drop(1), contentDescription, contentScale, placeholder) },
        contentScale = contentScale,
    )
}

/**
 * Loads one cover request and, on failure, falls back to the disc icon or the placeholder.
 */
@Composable
fun GameCoverArt(
    game: GameInfo,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val uri = game.uri
    val coverVersion = CustomCovers.version.value
    // The file lookup is cached per uri and cover version. A new CustomCovers.version value runs
    // fileFor again, so a replaced custom cover is loaded.
    val customCoverFile = remember(uri, coverVersion) { CustomCovers.fileFor(context, game) }
    // A non-null custom file always wins, and game.coverModel is requested only when fileFor
    // returns null.
    val request = ImageRequest.Builder(context)
        .data(customCoverFile ?: game.coverModel)
        .crossfade(true)
        .build()

    SubcomposeAsyncImage(
        model = request,
        contentDescription = game.title,
        modifier = modifier.clip(RoundedCornerShape(14.dp)),
        loading = { GameCoverPlaceholder(game.title, game.serial) },
        error = {
            // A failed custom cover goes straight to the placeholder; otherwise the disc icon is tried first.
            CoverFallbackChain(
                models = if (customCoverFile != null) emptyList() else listOfNotNull(game.discIconFile),
                contentDescription = game.title,
                contentScale = ContentScale.Crop,
            ) { GameCoverPlaceholder(game.title, game.serial) }
        },
        contentScale = ContentScale.Crop,
    )
}

/**
 * Fills its parent with a gradient and centres the title, cut to four lines with an ellipsis,
 * above an optional faded one-line serial.
 */
@Composable
fun GameCoverPlaceholder(
    title: String,
    serial: String? = null,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.linearGradient(
                    listOf(
                        MaterialTheme.colorScheme.primaryContainer,
                        MaterialTheme.colorScheme.surfaceVariant,
                    )
                )
            ),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 4,
                overflow = TextOverflow.Ellipsis,
            )
            // Null, empty and whitespace-only serials are all skipped, leaving only the title.
            if (!serial.isNullOrBlank()) {
                Text(
                    text = serial,
                    color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.68f),
                    style = MaterialTheme.typography.labelSmall,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
