package com.selritix.input

/** Which connected controller drives which player's pad: the device ids, in player order. */
object PadRouter {
    /** The pad settings edit this many players. */
    const val MAX_PLAYERS = 4

    private val players = mutableListOf<Int>()

    /** A new session starts with no controller assigned. */
    fun reset() = synchronized(players) { players.clear() }

    /** A controller that was disconnected gives up its player. */
    fun forgetDevice(deviceId: Int) {
        synchronized(players) { players.remove(deviceId) }
    }

    /** The player of [deviceId]: a controller takes the next free player with its first input; null once all are taken. */
    fun playerFor(deviceId: Int): Int? = synchronized(players) {
        if (deviceId !in players && players.size < MAX_PLAYERS) players += deviceId
        players.indexOf(deviceId).takeIf { it >= 0 }
    }
}
