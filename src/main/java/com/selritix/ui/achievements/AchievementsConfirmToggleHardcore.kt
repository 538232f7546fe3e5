/*
 * Exposes confirmToggleHardcore as a no-argument callback bound to the given view model.
 */
package com.selritix.ui.achievements

@Suppress("FunctionName")
internal fun AchievementsConfirmToggleHardcore(viewModel: AchievementsViewModel): () -> Unit =
    viewModel::confirmToggleHardcore
