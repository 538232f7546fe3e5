/*
 * Exposes the view model's logout as a no-argument callback bound to that instance.
 */
package com.selritix.ui.achievements

@Suppress("FunctionName")
internal fun AchievementAccountLogout(viewModel: AchievementsViewModel): () -> Unit = viewModel::logout
