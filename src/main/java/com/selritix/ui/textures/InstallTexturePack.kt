/*
 * Runs the installer for one pack and mirrors each progress event into the caller's fraction and
 * text states, while exposing the cancel flag for the installer to poll. Downloading and
 * Extracting update both the fraction and the text; Verifying and Installing change only the text,
 * so the bar keeps its last value.
 */
package com.selritix.ui.textures

import android.content.Context
import androidx.compose.runtime.MutableState
import com.selritix.TextureCatalog
import com.selritix.TexturePackInstaller
import com.selritix.i18n.I18n

/**
 * Installs a pack for the target serial, mirroring the installer's progress into the
 * progress fraction and text, and stopping once a cancel has been requested.
 */
internal fun installTexturePack(
    context: Context,
    pack: TextureCatalog.Pack,
    targetSerial: String,
    progressFraction: MutableState<Float>,
    progressText: MutableState<String>,
    cancelRequested: MutableState<Boolean>
): TexturePackInstaller.Outcome =
    TexturePackInstaller.install(context, pack, targetSerial, { p ->
        when (p) {
            is TexturePackInstaller.Progress.Downloading -> {
                // Guards a zero total: 5 of 10 bytes gives 0.5, and a total of 0 gives 0.
                progressFraction.value = if (p.total > 0L) p.read.toFloat() / p.total else 0f
                // The "%1s" and "%2s" placeholders are replaced as literal text, not through
                // string formatting.
                progressText.value = I18n.get("textures.online.downloading")
                    .replace("%1s", mb(p.read))
                    .replace("%2s", mb(p.total))
            }
            TexturePackInstaller.Progress.Verifying -> {
                progressText.value = I18n.get("textures.online.verifying")
            }
            is TexturePackInstaller.Progress.Extracting -> {
                // Uses the same zero guard, applied to file counts instead of bytes.
                progressFraction.value = if (p.total > 0) p.done.toFloat() / p.total else 0f
                progressText.value = I18n.get("textures.online.extracting")
                    .replace("%1s", p.done.toString())
                    .replace("%2s", p.total.toString())
            }
            TexturePackInstaller.Progress.Installing -> {
                progressText.value = I18n.get("textures.online.installing")
            }
        }
    }, {
        // The flag is read fresh on each call, so a cancel set from the UI is seen at the
        // installer's next check.
        cancelRequested.value
    })
