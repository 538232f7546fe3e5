// Stand-in for a part of the JNI bridge of the native emulator core, which is not in this repository;
// it reports what com.torbevo.NativeApp's stand-in session keeps. It has no renderer: a frame capture
// that the app asks for is only kept as asked for. For RPCN, the game network, it keeps the core's
// client config (account, server list, IPv6) in <data folder>/config/rpcn.json; the network's server,
// a game's server, is not here: a sign-in with a whole account (username, password, token) is taken as
// done, and the friends are the names added while signed in.
package com.torbevo

import java.io.File
import org.json.JSONArray
import org.json.JSONObject

object Rpcs3Bridge {
    /** The running game's title from its PARAM.SFO; empty while none runs. */
    fun getTitle(): String = NativeApp.title

    /** Why the last boot failed; null after a boot that worked. */
    fun getLastBootError(): String? = NativeApp.lastBootError

    /** A capture of the next rendered frame has been asked for. */
    @Volatile
    var frameCaptureArmed = false
        private set

    fun captureFrame() {
        frameCaptureArmed = true
    }
    // --- RPCN ---
    private val RPCN_HOSTS = listOf("RPCN" to "localhost")

    /** Runs [block] on the RPCN config and keeps what it changed. */
    private fun <T> rpcn(block: JSONObject.() -> T): T = synchronized(this) {
        val file = File(NativeApp.dataDir ?: return JSONObject().block(), "config/rpcn.json")
        val config = runCatching { JSONObject(file.readText()) }.getOrElse { JSONObject() }
        config.block().also { file.parentFile?.mkdirs(); file.writeText(config.toString()) }
    }

    private fun JSONObject.hosts(): List<Pair<String, String>> = optJSONArray("hosts")?.let { list ->
        (0 until list.length()).map { list.getJSONArray(it).run { getString(0) to getString(1) } }
    } ?: RPCN_HOSTS

    private fun JSONObject.putHosts(hosts: List<Pair<String, String>>) =
        put("hosts", JSONArray(hosts.map { JSONArray(listOf(it.first, it.second)) }))

    private fun JSONObject.friends(): List<String> =
        optJSONArray("friends")?.let { list -> (0 until list.length()).map(list::getString) }.orEmpty()

    fun rpcnGetHost(): String = rpcn { optString("host", RPCN_HOSTS[0].second) }

    fun rpcnGetNpid(): String = rpcn { optString("npid") }

    fun rpcnHasPassword(): Boolean = rpcn { optString("password").isNotEmpty() }

    fun rpcnGetIpv6(): Boolean = rpcn { optBoolean("ipv6") }

    fun rpcnGetHosts(): List<Pair<String, String>> = rpcn { hosts() }

    /** The username the client is signed in with; empty while it is not. */
    fun rpcnSignedInAs(): String = rpcn { optString("signedInAs") }

    /** Each call below answers with an error text, empty when it was done. */
    fun rpcnAddHost(name: String, addr: String): String = rpcn {
        when {
            name.isBlank() || addr.isBlank() -> "A server needs a name and an address."
            hosts().any { it.second == addr } -> "That server is in the list already."
            else -> putHosts(hosts() + (name to addr)).let { "" }
        }
    }

    fun rpcnDelHost(desc: String, addr: String): String = rpcn {
        if (desc to addr in hosts()) putHosts(hosts() - (desc to addr)).let { "" } else "That server is not in the list."
    }

    fun rpcnResetHosts() = rpcn { remove("hosts") }

    fun rpcnSetIpv6(enabled: Boolean) = rpcn { put("ipv6", enabled) }

    /** Keeps the account; an empty [password] keeps the one there. Signs out. */
    fun rpcnSaveAccount(host: String, npid: String, password: String, email: String, token: String): String = rpcn {
        if (npid.isBlank()) return@rpcn "A username is needed."
        put("host", host).put("npid", npid).put("email", email).put("token", token).remove("signedInAs")
        if (password.isNotEmpty()) put("password", password)
        ""
    }

    fun rpcnSignIn(): String = rpcn {
        if (listOf("npid", "password", "token").any { optString(it).isEmpty() }) "The account needs a username, a password and a token."
        else put("signedInAs", getString("npid")).let { "" }
    }

    /** Asks the server to mail the account's token again. */
    fun rpcnResendToken(): String = rpcn { if (optString("email").isEmpty()) "The account has no email address." else "" }

    fun rpcnGetFriends(): List<String> = rpcn { friends() }

    fun rpcnAddFriend(name: String): String = rpcn {
        when {
            optString("signedInAs").isEmpty() -> "Sign in first."
            name.isBlank() -> "Enter a username."
            name in friends() -> "That user is on the list already."
            else -> put("friends", JSONArray(friends() + name)).let { "" }
        }
    }

    fun rpcnRemoveFriend(name: String): String = rpcn { put("friends", JSONArray(friends() - name)).let { "" } }
}
