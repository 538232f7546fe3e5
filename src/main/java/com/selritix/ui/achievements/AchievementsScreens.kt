/*
 * Shows the achievements account, the hardcore switch and the running game's achievements, all
 * drawn from one AchievementsViewModel state that is read during composition, so each new state
 * copy the view model stores redraws the screen. Buttons get callbacks made from the view model,
 * and the view model answers by replacing its state. The filter chips are local to the screen and
 * only narrow the list already loaded. That list is grouped by subset, with a header for each
 * subset the state knows. Two dialogs sit outside the screen's layout, the hardcore confirmation
 * and the error, and both are built on Popup.
 */
package com.selritix.ui.achievements

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selritix.i18n.str
import com.selritix.ui.common.ArmsScreen

/**
 * The achievements account (log in, log out), hardcore mode, and the running game's achievements
 * by subset, filtered.
 */
@Composable
fun AchievementsScreen(onBack: () -> Unit) {
    val viewModel: AchievementsViewModel = viewModel()
    // Reading state.value here subscribes this composition, so every copy the view model stores
    // redraws the screen.
    val state = viewModel.state.value
    // Held only in this composition: leaving the screen resets it to ALL, and the view model never
    // sees it.
    var filter by remember { mutableStateOf(AchFilter.ALL) }
    // Runs once when the screen enters composition; the Refresh action reloads after that.
    LaunchedEffect(Unit) { viewModel.refresh() }
    ArmsScreen(str("nav.achievements"), onBack, actions = {
        TextButton(AchievementsRefresh(viewModel)) { Text(str("action.refresh")) }
    }) {
        Column(Modifier.padding(horizontal = 16.dp)) {
            if (state.user == null) LoginForm(AchievementsLogin(viewModel))
            else Row(verticalAlignment = Alignment.CenterVertically) {
                Text(str("achievements.signedIn").format(state.user), Modifier.weight(1f))
                TextButton(AchievementAccountLogout(viewModel)) { Text(str("achievements.logout")) }
            }
            // The whole row toggles, and the Switch only shows state.hardcore. Turning hardcore on
            // does not flip it at once, because toggleHardcore first raises confirmHardcore.
            Row(Modifier.fillMaxWidth().toggleable(state.hardcore, onValueChange = { viewModel.toggleHardcore() }), verticalAlignment = Alignment.CenterVertically) {
                Text(str("achievements.hardcore"), Modifier.weight(1f))
                Switch(state.hardcore, onCheckedChange = null)
            }
            Row(Modifier.horizontalScroll(rememberScrollState())) {
                AchFilter.entries.forEach {
                    // The label key comes from the enum name, so ALL gives
                    // achievements.filter.all.
                    FilterChip(filter == it, { filter = it }, { Text(str("achievements.filter." + it.name.lowercase())) }, Modifier.padding(end = 8.dp))
                }
            }
        }
        val shown = state.achievements.filter(filter::accepts)
        // The game check comes first, so with no game the screen says so instead of showing the
        // empty-list text.
        when {
            state.game == null -> Text(str("achievements.noGame"), Modifier.padding(16.dp))
            shown.isEmpty() -> Text(str("achievements.none"), Modifier.padding(16.dp))
            else -> LazyColumn(Modifier.padding(horizontal = 16.dp)) {
                // groupBy keeps the order in which subsets first appear. A group whose id matches
                // no entry of state.subsets is shown without a header.
                shown.groupBy { it.subsetId }.forEach { (id, list) ->
                    state.subsets.firstOrNull { it.id == id }?.let { subset ->
                        item { Text("${subset.title} (${subset.numAchievements})", Modifier.padding(top = 12.dp), style = MaterialTheme.typography.titleMedium) }
                    }
                    // Keys are achievement ids, and a LazyColumn key must not repeat anywhere in
                    // the list.
                    items(list, key = { it.id }) { AchievementRow(it) }
                }
            }
        }
    }
    if (state.confirmHardcore) Popup(str("achievements.hardcore.confirm"), AchievementsConfirmToggleHardcore(viewModel), AchievementsCancelToggleHardcore(viewModel))
    state.error?.let { Popup(it, AchievementsDismissError(viewModel), null) }
}

@Composable
private fun LoginForm(login: (String, String) -> Unit) {
    // Both fields live in this composition and are lost once the form leaves it, as it does after
    // a login succeeds.
    var user by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    OutlinedTextField(user, { user = it }, Modifier.fillMaxWidth(), label = { Text(str("achievements.user")) }, singleLine = true)
    OutlinedTextField(password, { password = it }, Modifier.fillMaxWidth(), label = { Text(str("achievements.password")) }, singleLine = true, visualTransformation = PasswordVisualTransformation())
    Button({ login(user, password) }, Modifier.padding(vertical = 8.dp)) { Text(str("achievements.login")) }
}

/** An achievement with its points and progress; one not yet unlocked is dimmed. */
@Composable
private fun AchievementRow(item: AchievementItem) {
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp).alpha(if (item.unlocked) 1f else 0.5f)) {
        Text(item.title, style = MaterialTheme.typography.bodyLarge)
        Text(item.description, style = MaterialTheme.typography.bodySmall)
        // Empty parts are dropped, so with no progress only the points show; otherwise the line
        // reads points · progress.
        Text(listOf(str("achievements.points").format(item.points), item.progress).filter { it.isNotEmpty() }.joinToString(" · "), style = MaterialTheme.typography.labelSmall)
    }
}

/** A question or an error; its closing plays the popup's close sound. */
@Composable
private fun Popup(text: String, onConfirm: () -> Unit, onCancel: (() -> Unit)?) {
    // Back or a tap outside cancels a question, or acknowledges an error, which has no cancel.
    AlertDialog(
        onDismissRequest = onCancel ?: onConfirm,
        text = {
            DisposableEffect(Unit) { AchievementsPopupCloseDisposable() }
            Text(text)
        },
        confirmButton = { TextButton(onConfirm) { Text(str("action.ok")) } },
        dismissButton = onCancel?.let { { TextButton(it) { Text(str("action.cancel")) } } },
    )
}
