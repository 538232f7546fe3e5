/*
 * Exposes login as a two-string callback that forwards both arguments to the view model.
 */
package com.selritix.ui.achievements

@Suppress("FunctionName")
internal fun AchievementsLogin(viewModel: AchievementsViewModel): (String, String) -> Unit = viewModel::login
