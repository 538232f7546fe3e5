/*
 * Forwards each Boolean it receives to the view model's show-hidden setter.
 */
package com.selritix.ui.trophies

internal class ShowHiddenRef(private val viewModel: TrophiesViewModel) : Function1<Boolean, Unit> {
    override fun invoke(show: Boolean) { viewModel.setShowHidden(show) }
}
