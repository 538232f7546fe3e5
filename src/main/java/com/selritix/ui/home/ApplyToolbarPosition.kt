/*
 * Passes the toolbar-at-bottom flag to HomeInputController unchanged.
 */
package com.selritix.ui.home

fun applyToolbarPosition(toolbarBottom: Boolean) {
    HomeInputController.setToolbarAtBottom(toolbarBottom)
}
