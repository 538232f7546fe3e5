/*
 * Exposes dismissError as a no-argument callback bound to the given view model.
 */
package com.selritix.ui.achievements

@Suppress("FunctionName")
internal fun AchievementsDismissError(viewModel: AchievementsViewModel): () -> Unit = viewModel::dismissError
