/*
 * Passes the estimated column count to HomeInputController unchanged.
 */
package com.selritix.ui.home

fun applyColumnCount(estimatedColumns: Int) {
    HomeInputController.setColumnCount(estimatedColumns)
}
