/*
 * Builds the package screen's three tabs: installing picked packages and licence files, checking
 * and installing game updates, and listing installed add-ons. The install tab hands the picked
 * documents to installFromUrisOk on the IO dispatcher, then rereads the installed titles and
 * licences and posts a message on the main thread. Removals only store their target in state, and
 * ConfirmDialog acts on it once confirmed. The updates tab keeps one UpdateRow per serial,
 * refreshes rows through checked, and passes the rows' pending updates to installUpdates, which
 * downloads ahead while it installs in order.
 */
package com.selritix.ui.packages

import android.content.Context
import android.net.Uri
import android.text.format.Formatter
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.selritix.Ps3Sfo
import com.selritix.data.library.GameLibraryRepository
import com.selritix.i18n.I18n
import com.selritix.i18n.str
import com.selritix.packages.FrontendExport
import com.selritix.packages.QuickInstall
import com.selritix.ui.common.ArmsScreen
import com.selritix.updates.Ps3UpdateService
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import net.rpcsx.ProgressRepository
import net.rpcsx.RPCSX

// This file is not named PackageInstallerScreen.kt or GameUpdatesTab.kt: the hand-written
// `ComposableSingletons$PackageInstallerScreenKt` and `ComposableSingletons$GameUpdatesTabKt` hold those names.

private val labels = `ComposableSingletons$PackageInstallerScreenKt`
/**
 * Both label holders supply the tab, button and dialog texts as functions of a Composer and an
 * Int, which ui() turns into composable lambdas.
 */
private val updateLabels = `ComposableSingletons$GameUpdatesTabKt`

// The label lambdas without a receiver are composable lambdas in their compiled form (a Composer and a change mask).
@Suppress("UNCHECKED_CAST")
private fun Function2<Composer, Int, Unit>.ui() = this as @Composable () -> Unit

/** Packages and licences, the installed titles, their updates and their add-ons, in three tabs. */
@Composable
fun PackageInstallerScreen(onBack: () -> Unit) {
    // rememberSaveable keeps the chosen tab across configuration changes; 0 is the install tab, 1
    // the updates tab, and any other index the add-on tab.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    ArmsScreen(str("nav.packages"), onBack) {
        TabRow(selectedTabIndex = tab) {
            // The order of these labels must match the indices in the when below, or a tab would
            // open the wrong content.
            listOf(labels.installTabLabel, labels.updatesTabLabel, labels.dlcTabLabel)
                .forEachIndexed { i, label -> Tab(selected = tab == i, onClick = { tab = i }, text = label.ui()) }
        }
        // Only the selected tab is composed, so leaving a tab drops its remembered state, and
        // coming back reads the disk again.
        when (tab) {
            0 -> InstallTab()
            1 -> GameUpdatesTab()
            else -> DlcTab()
        }
    }
}

/** Asks before something is removed; confirming closes it too. */
@Composable
private fun ConfirmDialog(
    title: Function2<Composer, Int, Unit>,
    confirm: @Composable RowScope.() -> Unit,
    cancel: @Composable RowScope.() -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    body: @Composable () -> Unit,
) = AlertDialog(
    onDismissRequest = onDismiss,
    title = title.ui(),
    text = body,
    confirmButton = { TextButton(onClick = { onDismiss(); onConfirm() }, content = confirm) },
    dismissButton = { TextButton(onClick = onDismiss, content = cancel) },
)

/**
 * Lists the installed titles and licence files under a button that opens the system picker for any
 * number of documents.
 */
@Composable
private fun InstallTab() {
    val context = LocalContext.current
    // The screen's state is written back on the main thread after the disk and network work.
    val scope = rememberCoroutineScope { Dispatchers.Main }
    // Titles and licences are read once, on first composition, and read again only after an
    // install or a removal.
    val installed = remember { mutableStateOf(readInstalled()) }
    val licences = remember { mutableStateOf(readLicences()) }
    val message = remember { mutableStateOf("") }
    // Names the ProgressRepository item that installFromUrisOk reports to; its message and counts
    // replace the status text while busy.
    val progressId = remember { mutableStateOf(0L) }
    val busy = remember { mutableStateOf(false) }
    val confirmRemove = remember { mutableStateOf<InstalledTitle?>(null) }
    val licenceToRemove = remember { mutableStateOf<File?>(null) }
    // The picker hands over an empty list when the user cancels, and nothing is started then.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        if (uris.isEmpty()) return@rememberLauncherForActivityResult
        // busy is set before the coroutine is launched, so the choose button is already disabled
        // when the next frame is drawn.
        busy.value = true
        scope.launch {
            // Lets installFromUrisOk pass a reason out of the IO context; when it stays null the
            // generic failure text is shown.
            val failure = Ref.ObjectRef<String?>()
            val ok = withContext(Dispatchers.IO) { installFromUrisOk(this, context, uris, failure, progressId) }
            // The library cache is invalidated and a frontend sync requested only on success, but
            // the lists below are reread either way.
            if (ok) {
                GameLibraryRepository(context).invalidateCache()
                FrontendExport.requestSync(context)
            }
            installed.value = readInstalled()
            licences.value = readLicences()
            message.value = if (ok) I18n.get("packages.install.done") else failure.element ?: I18n.get("packages.install.failed")
            busy.value = false
        }
    }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            Button(onClick = { picker.launch(arrayOf("*/*")) }, enabled = !busy.value, content = labels.chooseFilesLabel)
        }
        item {
            // getItem can give null, for instance before the first install has set progressId, and
            // the last message is shown then.
            val progress = ProgressRepository.getItem(progressId.value)?.value
            if (busy.value && progress != null) {
                Column {
                    Text(progress.message.value.orEmpty())
                    val max = progress.max.longValue
                    // The bar shows value over max, so 30 of 120 gives 0.25; when max is 0 no bar
                    // is drawn, which avoids dividing by zero.
                    if (max > 0) LinearProgressIndicator({ progress.value.longValue / max.toFloat() }, Modifier.fillMaxWidth())
                }
            } else {
                Text(message.value)
            }
        }
        // Titles are keyed by id, which readInstalled takes from the folder name, so the keys are
        // distinct as LazyColumn requires.
        val titles = installed.value
        // The index lambdas implement the JVM's Function1, which Kotlin takes through their invoke.
        items(titles.size, ItemKeyLookup({ (it as InstalledTitle).id }, titles)::invoke, ItemContentTypeLookup(NoContentType, titles)::invoke) {
            InstalledTitleRow(titles, confirmRemove).invoke(this, it)
        }
        // Licences are keyed by path, which is distinct for the files of one folder.
        items(licences.value, key = { it.path }) { file ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(file.name, Modifier.weight(1f))
                // The click only records the file; the removal runs from the dialog below.
                TextButton(onClick = { licenceToRemove.value = file }, content = labels.removeLicenceLabel)
            }
        }
    }
    // The dialog is shown while a title waits for confirmation; remember(target) resets the
    // checkbox and the cache size for each new title.
    confirmRemove.value?.let { target ->
        val removeCache = remember(target) { mutableStateOf(false) }
        // The cache size is worked out once per target rather than on every recomposition.
        val cacheBytes = remember(target) { CacheBytesOfTitle(target)() }
        // ConfirmDialog runs onDismiss before onConfirm, so confirmRemove is already null when the
        // uninstall is launched, and removeCache is read at the moment of the click.
        ConfirmDialog(
            labels.uninstallTitle, labels.uninstallLabel, labels.uninstallCancelLabel,
            onDismiss = { confirmRemove.value = null },
            onConfirm = {
                val uninstall = UninstallAndRefresh(removeCache.value, context, target, target.id, installed, licences, message)
                scope.launch { uninstall() }
            },
        ) {
            Column {
                Text("${target.name} (${target.id})")
                // The checkbox is offered only when the title has cached bytes; otherwise
                // removeCache stays false and only the title goes.
                if (cacheBytes > 0) {
                    // The whole row is toggleable, so tapping the text also flips the box; the
                    // Checkbox has no handler of its own so that one tap is not handled twice.
                    Row(Modifier.toggleable(removeCache.value) { removeCache.value = it }, verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(removeCache.value, onCheckedChange = null)
                        Text(I18n.get("packages.uninstall.removeCache").format(Formatter.formatShortFileSize(context, cacheBytes)))
                    }
                }
            }
        }
    }
    // Licence removal has its own dialog; confirming launches the removal on the main scope.
    licenceToRemove.value?.let { file ->
        ConfirmDialog(
            labels.removeLicenceTitle, labels.removeLabel, labels.licenceCancelLabel,
            onDismiss = { licenceToRemove.value = null },
            onConfirm = { scope.launch { RemoveLicenceAndRefresh(file, licences, message)() } },
        ) { Text(file.name) }
    }
}

/** Asks the update server about [row]'s title: its published updates, oldest first, and the stage they give. */
private suspend fun checked(row: UpdateRow): UpdateRow = try {
    // Sorting by compareVersions puts the newest last, so "01.10", "01.02" and "01.09" become
    // 01.02, 01.09, 01.10, and 01.10 becomes newest.
    val published = Ps3UpdateService.updatesFor(row.serial).sortedWith { a, b -> compareVersions(a.version, b.version) }
    row.copy(newest = published.lastOrNull(), published = published, stage = stageFor(row.installed, published.lastOrNull()))
} catch (e: Exception) {
    // Any exception marks the row Failed and keeps the newest and published updates it had before.
    row.copy(stage = Stage.Failed)
}

/**
 * Downloads [queue] ahead of installing it in order through QuickInstall, and deletes each download once
 * installed; the first failure stops the rest. Returns that failure's text, or null when all went in.
 */
private suspend fun installUpdates(
    context: Context,
    queue: List<Ps3UpdateService.Ps3Update>,
    fetching: MutableState<Pair<String, Float>?>,
): String? = coroutineScope {
    // One deferred per queue entry, filled by slot index, so results line up with queue positions
    // whatever order the downloads finish in.
    val results = queue.map { CompletableDeferred<Result<File>>() }
    // Up to four downloads wait ahead of installation, two of them on the wire at once.
    val ahead = Semaphore(4)
    // The downloads run in a child coroutine and share two permits on the wire and a map of
    // progress per slot.
    val downloads = launch { downloadUpdates(queue, ahead, context, Semaphore(2), ConcurrentHashMap(), fetching, results) }
    var failure: String? = null
    // Installs go strictly in queue order: slot 1 waits on slot 0 even when its own download has
    // finished first.
    for ((slot, result) in results.withIndex()) {
        // A failed download gives a null uri, hence a null outcome, which is not Ok and ends the
        // loop with the generic failure text.
        val uri = result.await().getOrNull()?.let { Uri.fromFile(it) }
        val outcome = uri?.let { QuickInstall.install(context, it, "${queue[slot].titleId} ${queue[slot].version}") }
        // The downloaded package is deleted whether or not its install succeeded.
        uri?.let { QuickInstall.deleteSource(context, it) }
        // Gives back one of the four places ahead of installation, so one more download may begin.
        ahead.release()
        if (outcome != QuickInstall.Result.Ok) {
            failure = (outcome as? QuickInstall.Result.Failed)?.reason ?: I18n.get("packages.install.failed")
            break
        }
    }
    // After a failure the remaining downloads are cancelled; when all went in, this does nothing,
    // since the downloads have already finished.
    downloads.cancel()
    failure
}

/**
 * Lists each installed title or entered serial with its installed and newest versions and its
 * stage, and installs the updates.
 */
@Composable
private fun GameUpdatesTab() {
    val context = LocalContext.current
    // The screen's state is written back on the main thread after the disk and network work.
    val scope = rememberCoroutineScope { Dispatchers.Main }
    // Each installed title starts as Pending with its installed APP_VER and no newest update, and
    // the effect below checks them all.
    val rows = remember { mutableStateOf(readInstalled().map { UpdateRow(it.id, it.name, readInstalled(it.id), null, Stage.Pending) }) }
    val titleId = rememberSaveable { mutableStateOf("") }
    val fetching = remember { mutableStateOf<Pair<String, Float>?>(null) }
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    // busy goes back to false in finally, so a failed or cancelled task still enables the buttons
    // again.
    fun run(task: suspend () -> Unit) {
        busy.value = true
        scope.launch {
            try {
                task()
            } finally {
                busy.value = false
            }
        }
    }
    // Rows are marked Checking first; the second map finishes every network check, one serial
    // after the other, before it assigns, so the rows switch from Checking all at once.
    fun check(serials: Set<String>) = run {
        rows.value = rows.value.map { if (it.serial in serials) it.copy(stage = Stage.Checking) else it }
        rows.value = rows.value.map { if (it.serial in serials) checked(it) else it }
    }
    // installUpdates returns null when all went in, and then the done text is shown; the rows are
    // reread afterwards either way.
    fun install(queue: List<Ps3UpdateService.Ps3Update>) = run {
        message.value = installUpdates(context, queue, fetching) ?: I18n.get("packages.install.done")
        rows.value = rereadInstalled(rows)
    }
    // Runs once when the tab enters composition and checks every row.
    LaunchedEffect(Unit) { check(rows.value.map { it.serial }.toSet()) }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item { updateLabels.descriptionText.ui()() }
        item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    titleId.value, { titleId.value = it }, Modifier.weight(1f), singleLine = true,
                    label = updateLabels.titleIdLabel.ui(), placeholder = updateLabels.titleIdPlaceholder.ui(),
                )
                // The serial is trimmed and uppercased, so " bles12345 " becomes BLES12345, and a
                // row is added only when none has that serial yet.
                Button(
                    onClick = {
                        val serial = titleId.value.trim().uppercase()
                        if (rows.value.none { it.serial == serial }) {
                            // A serial with nothing installed gets a null installed version, so
                            // stageFor can give Available for it.
                            rows.value += UpdateRow(serial, serial, readInstalled(serial), null, Stage.Pending)
                        }
                        check(setOf(serial))
                    },
                    enabled = !busy.value && titleId.value.isNotBlank(),
                    content = updateLabels.checkLabel,
                )
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The queue joins the pending updates of all rows, in row order.
                val queue = rows.value.flatMap { it.pending }
                OutlinedButton({ check(rows.value.map { it.serial }.toSet()) }, enabled = !busy.value, content = updateLabels.refreshLabel)
                Button({ install(queue) }, enabled = !busy.value && queue.isNotEmpty(), content = updateLabels.installUpdatesLabel)
            }
        }
        item {
            Column {
                // Shows the transfer that showWire reports, the earliest slot on the wire, with
                // its fraction done.
                fetching.value?.let { (update, done) ->
                    Text(update)
                    LinearProgressIndicator({ done }, Modifier.fillMaxWidth())
                }
                Text(message.value)
            }
        }
        items(rows.value, key = { it.serial }) { row ->
            Surface(shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)) {
                Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(row.title, style = MaterialTheme.typography.titleSmall)
                        // Reads like BLES12345 · 01.00 → 01.05, with a dash for an unknown
                        // version.
                        Text("${row.serial} · ${row.installed ?: "—"} → ${row.newest?.version ?: "—"}")
                        // The stage picks its text key, so UpToDate reads
                        // packages.updates.stage.upToDate.
                        Text(str("packages.updates.stage." + row.stage.name.replaceFirstChar(Char::lowercaseChar)))
                    }
                    // Available installs the row's pending updates and UpToDate reinstalls only
                    // the newest; the other stages show no button.
                    when (row.stage) {
                        Stage.Available -> Button(
                            { install(row.pending) }, enabled = !busy.value, content = updateLabels.installThisLabel,
                        )
                        Stage.UpToDate -> OutlinedButton(
                            { install(listOfNotNull(row.newest)) }, enabled = !busy.value, content = updateLabels.reinstallLabel,
                        )
                        else -> Unit
                    }
                }
            }
        }
    }
}

/** The add-ons installed for each title, under the title. */
@Composable
private fun DlcTab() {
    // The groups are read once per composition of the tab, so add-ons installed meanwhile show
    // only after the tab is opened again.
    val groups = remember {
        readInstalled().map { title ->
            // The game's own licensed content is no add-on.
            val own = runCatching { RPCSX.instance.gameContentId(title.dir.absolutePath) }.getOrNull()
            DlcGroup(title.id, title.name, Ps3Sfo.installedDlc(title.id, own ?: ""))
        }.filter { it.items.isNotEmpty() }
    }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Each group gives a heading keyed by title id and then one row per add-on keyed by file
        // path.
        groups.forEach { group ->
            item(key = group.titleId) { Text("${group.name} (${group.titleId})", style = MaterialTheme.typography.titleMedium) }
            items(group.items, key = { it.file.path }) { Text(it.contentId) }
        }
    }
}
