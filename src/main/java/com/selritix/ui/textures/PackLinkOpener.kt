package com.selritix.ui.textures

import androidx.compose.ui.platform.UriHandler

/**
 * Returns a callback that opens a pack link through the [UriHandler].
 */
internal fun packLinkOpener(uriHandler: UriHandler): (String) -> Unit {
    // The callback stays tied to the handler passed in here.
    return uriHandler::openUri
}
