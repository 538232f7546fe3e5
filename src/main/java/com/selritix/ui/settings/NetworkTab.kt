/*
 * Settings for the RPCN game network: the server list, the stored account, an IPv6 switch and the
 * friends list. RpcnAccountSection keeps the core's values in MutableState holders. reload fills
 * them from Rpcs3Bridge on the IO dispatcher, once on entry and again after every account call.
 * The host helpers get those same holders. Password, email and token stay local to the screen
 * until Save account passes them to the core, which never hands a password back.
 * RpcnFriendsSection has its own state and re-reads the friend list after each add or remove.
 */
package com.selritix.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.selritix.i18n.str
import com.selritix.ui.settings.ComposableSingletonsRpcnAccountSection as Labels
import com.torbevo.Rpcs3Bridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The Network category: the game network's (RPCN) servers, account, IPv6 and friends. */
@Composable
fun NetworkTab() = Column(
    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp),
) {
    // The account section comes first and the friends list follows under its own heading.
    RpcnAccountSection()
    Heading("nav.friends")
    RpcnFriendsSection()
}

/** Reads the core's RPCN account, server list and IPv6 setting into the section's state. */
internal suspend fun reload(
    host: MutableState<String>,
    npid: MutableState<String>,
    hasPassword: MutableState<Boolean>,
    ipv6: MutableState<Boolean>,
    hosts: MutableState<List<Pair<String, String>>>,
    configured: MutableState<Boolean>,
    signedInAs: MutableState<String>,
) = withContext(Dispatchers.IO) {
    // The whole read runs inside withContext(Dispatchers.IO), so every bridge call stays off the
    // caller's thread. The holders are written there before the function returns.
    host.value = messageOrEmpty(Rpcs3Bridge::rpcnGetHost)
    npid.value = messageOrEmpty(Rpcs3Bridge::rpcnGetNpid)
    signedInAs.value = messageOrEmpty(Rpcs3Bridge::rpcnSignedInAs)
    hasPassword.value = Rpcs3Bridge.rpcnHasPassword()
    ipv6.value = Rpcs3Bridge.rpcnGetIpv6()
    // Pairs of (description, address), as the server rows destructure them.
    hosts.value = Rpcs3Bridge.rpcnGetHosts()
    // A sign-in needs the username and the password; the core asks the server for the rest.
    configured.value = npid.value.isNotBlank() && hasPassword.value
}

/**
 * Shows the server list with add, remove and reset, the account fields and buttons, and the IPv6
 * switch. Each action is launched in this section's coroutine scope.
 */
@Composable
private fun RpcnAccountSection() {
    val scope = rememberCoroutineScope()
    val host = remember { mutableStateOf("") }
    val npid = remember { mutableStateOf("") }
    val hasPassword = remember { mutableStateOf(false) }
    val ipv6 = remember { mutableStateOf(false) }
    val hosts = remember { mutableStateOf(emptyList<Pair<String, String>>()) }
    val configured = remember { mutableStateOf(false) }
    val signedInAs = remember { mutableStateOf("") }
    // Result text of the last account or host action, shown under the title.
    val status = remember { mutableStateOf("") }
    // Typed values the core never supplies, so they start empty on every visit.
    var password by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var token by remember { mutableStateOf("") }
    // Hides the account fields. Tapping the section heading shows them again.
    var hidden by remember { mutableStateOf(false) }
    var adding by remember { mutableStateOf(false) }
    // Runs once when the section enters composition.
    LaunchedEffect(Unit) { reload(host, npid, hasPassword, ipv6, hosts, configured, signedInAs) }
    // Resolved here and passed as plain text to the host helpers.
    val msgHostAdded = str("rpcn.hosts.added")
    val msgHostRemoved = str("rpcn.hosts.removed")
    val msgHostsReset = str("rpcn.hosts.resetDone")
    // An account call answers with an error text, which replaces [done]; the account is read again after it.
    val account = { done: String, call: () -> String ->
        scope.launch {
            // A blank reply means success and shows [done]. Any other reply is shown as is. The
            // account is re-read either way, even after an error.
            status.value = withContext(Dispatchers.IO) { call() }.ifBlank { done }
            reload(host, npid, hasPassword, ipv6, hosts, configured, signedInAs)
        }
    }

    Heading("rpcn.title")
    if (status.value.isNotEmpty()) Text(status.value, color = MaterialTheme.colorScheme.primary)
    Heading("rpcn.hosts.title")
    // Picking a row only changes host locally. The core gets it when Save account passes
    // host.value.
    hosts.value.forEach { (desc, addr) ->
        Row(
            Modifier.fillMaxWidth().selectable(host.value == addr) { host.value = addr },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // onClick is null so that the Row's selectable modifier handles the tap for the whole
            // row.
            RadioButton(host.value == addr, onClick = null)
            Column(Modifier.weight(1f)) {
                Text(desc)
                Text(addr, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            OutlinedButton({
                scope.launch {
                    deleteRpcnHost(desc, addr, msgHostRemoved, status, host, npid, hasPassword, ipv6, hosts, configured, signedInAs)
                }
            }, content = Labels.removeHostLabel)
        }
    }
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton({ adding = true }, content = Labels.addHostLabel)
        OutlinedButton({
            scope.launch { resetRpcnHosts(msgHostsReset, status, host, npid, hasPassword, ipv6, hosts, configured, signedInAs) }
        }, content = Labels.resetHostsLabel)
    }
    // name and addr are remembered inside the if. Closing the dialog drops them, so each opening
    // starts empty.
    if (adding) {
        var name by remember { mutableStateOf("") }
        var addr by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { adding = false },
            confirmButton = {
                TextButton({
                    // The dialog closes first. The helper gets name and addr as they were at the
                    // click.
                    adding = false
                    scope.launch { addRpcnHost(name, addr, msgHostAdded, status, host, npid, hasPassword, ipv6, hosts, configured, signedInAs) }
                }, content = Labels.saveHostLabel)
            },
            dismissButton = { TextButton({ adding = false }, content = Labels.addHostCancelLabel) },
            title = Labels.addHostTitle,
            text = {
                Column {
                    OutlinedTextField(name, { name = it }, label = Labels.hostNameLabel, singleLine = true)
                    OutlinedTextField(addr, { addr = it }, label = Labels.serverLabel, singleLine = true)
                }
            },
        )
    }

    // The section's heading shows the account's fields again after they were hidden.
    TextButton({ hidden = false }) { Text(str("rpcn.section.account"), style = MaterialTheme.typography.titleMedium) }
    if (signedInAs.value.isNotEmpty()) Text(str("rpcn.signedInAs").format(signedInAs.value))
    if (!hidden) {
        // Edits npid directly, but configured only changes in reload. Typing a username does not
        // enable sign-in until the account is saved and read again.
        OutlinedTextField(npid.value, { npid.value = it }, Modifier.fillMaxWidth(), label = Labels.usernameLabel, singleLine = true)
        OutlinedTextField(
            password, { password = it }, Modifier.fillMaxWidth(),
            // The core never hands the password back; it only says that it has one.
            label = { Text(str(if (hasPassword.value) "rpcn.password.saved" else "rpcn.password")) },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
        )
        OutlinedTextField(email, { email = it }, Modifier.fillMaxWidth(), label = Labels.emailLabel, singleLine = true)
        OutlinedTextField(token, { token = it }, Modifier.fillMaxWidth(), label = Labels.tokenLabel, singleLine = true)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Enabled only when a username and a saved password are known. The success text uses
            // the username at click time.
            OutlinedButton({ account(str("rpcn.signedInAs").format(npid.value), Rpcs3Bridge::rpcnSignIn) }, enabled = configured.value, content = Labels.testSignInLabel)
            OutlinedButton({
                // The password is copied before it is cleared, because the call lambda only runs
                // later on IO and would then read the cleared field.
                val typed = password
                account(str("rpcn.saved")) { Rpcs3Bridge.rpcnSaveAccount(host.value, npid.value, typed, email, token) }
                password = ""
            }, content = Labels.saveAccountLabel)
            OutlinedButton({ account(str("rpcn.token.sent"), Rpcs3Bridge::rpcnResendToken) }, content = Labels.resendTokenLabel)
            // Back to the account the core keeps, dropping what was typed.
            OutlinedButton({
                // Only the local fields are cleared. Reloading then puts the core's host and
                // username back into the form.
                password = ""
                email = ""
                token = ""
                scope.launch { reloadRpcnAccount(host, npid, hasPassword, ipv6, hosts, configured, signedInAs) }
            }, content = Labels.resetAccountLabel)
            OutlinedButton({ hidden = true }, content = Labels.hideAccountLabel)
        }
    }

    Heading("rpcn.section.advanced")
    // The switch updates at once, and the value is written to the core in the background without
    // being read back.
    SwitchRow(ipv6.value, { on ->
        ipv6.value = on
        scope.launch { setRpcnIpv6OnIo(on) }
    }) { Text(str("rpcn.ipv6.label")) }
}

/** The signed-in account's friends on the game network: add one by username, remove one. */
@Composable
fun RpcnFriendsSection() {
    val scope = rememberCoroutineScope()
    var friends by remember { mutableStateOf(emptyList<String>()) }
    var name by remember { mutableStateOf("") }
    var status by remember { mutableStateOf("") }
    // A friends call answers with an error text, empty when it was done.
    val change = { call: () -> String ->
        scope.launch {
            // The reply is shown in the error color, and an empty reply hides the line.
            status = withContext(Dispatchers.IO) { call() }
            // The list is read again after every call, failed ones included.
            friends = withContext(Dispatchers.IO) { Rpcs3Bridge.rpcnGetFriends() }
        }
    }
    // A no-op call that returns "" loads the list on entry and leaves the status empty.
    LaunchedEffect(Unit) { change { "" } }
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            name, { name = it }, Modifier.weight(1f),
            label = `ComposableSingletons$RpcnFriendsSectionKt`.friendUsernameLabel, singleLine = true,
        )
        // The typed name is kept after adding.
        OutlinedButton({ change { Rpcs3Bridge.rpcnAddFriend(name) } }, content = `ComposableSingletons$RpcnFriendsSectionKt`.addFriendLabel)
    }
    if (status.isNotEmpty()) Text(status, color = MaterialTheme.colorScheme.error)
    friends.forEach { friend ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(friend, Modifier.weight(1f))
            OutlinedButton({ change { Rpcs3Bridge.rpcnRemoveFriend(friend) } }, content = `ComposableSingletons$RpcnFriendsSectionKt`.removeFriendLabel)
        }
    }
}
