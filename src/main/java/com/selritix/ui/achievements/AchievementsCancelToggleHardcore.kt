/*
 * Exposes cancelToggleHardcore as a no-argument callback bound to the given view model.
 */
package com.selritix.ui.achievements

@Suppress("FunctionName")
internal fun AchievementsCancelToggleHardcore(viewModel: AchievementsViewModel): () -> Unit =
    viewModel::cancelToggleHardcore
