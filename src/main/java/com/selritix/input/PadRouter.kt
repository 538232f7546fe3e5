package com.selritix.input

/** Which connected controller drives which player's pad: the device ids, in player order. */
object PadRouter {
    private val players = mutableListOf<Int>()

    /** A new session starts with no controller assigned. */
    fun reset() = synchronized(players) { players.clear() }

    /** A controller that was disconnected gives up its player. */
    fun forgetDevice(deviceId: Int) {
        synchronized(players) { players.remove(deviceId) }
    }
}
