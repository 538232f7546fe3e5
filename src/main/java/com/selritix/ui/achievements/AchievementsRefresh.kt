/*
 * Exposes refresh as a no-argument callback bound to the given view model.
 */
package com.selritix.ui.achievements

@Suppress("FunctionName")
internal fun AchievementsRefresh(viewModel: AchievementsViewModel): () -> Unit = viewModel::refresh
