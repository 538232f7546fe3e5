package com.selritix.ui.textures

import androidx.compose.ui.platform.UriHandler

/**
 * Returns a callback that opens the given link through the [UriHandler].
 */
internal fun textureLinkOpener(uriHandler: UriHandler): (String) -> Unit {
    // The callback keeps using this same handler instance.
    return uriHandler::openUri
}
