// Stand-in for the emulator core's bridge object, part of the native core that is not in this
// repository (see com.torbevo.NativeApp, which runs the stand-in's sessions and keeps these values).
package net.rpcsx

import java.io.File

/** The core: frame timing for the renderer's performance hints (all 0 while no VM runs), and installed titles' content ids. */
class RPCSX private constructor() {
    /** Target time of one frame. */
    @Volatile
    var framePeriodNs = 0L
        internal set

    /** Time the last frame's work took. */
    @Volatile
    var frameWorkNs = 0L
        internal set

    /** Linux thread id of the thread that renders the frames. */
    @Volatile
    var rsxThreadTid = 0
        internal set

    /** The content id in the NPD header of the installed title's USRDIR/EBOOT.BIN; null without one. */
    fun gameContentId(path: String): String? {
        val eboot = File(path, "USRDIR/EBOOT.BIN").takeIf { it.isFile }?.readBytes() ?: return null
        val npd = String(eboot, Charsets.ISO_8859_1).indexOf("NPD\u0000").takeIf { it >= 0 } ?: return null
        return String(eboot, npd + 0x10, minOf(0x30, eboot.size - npd - 0x10), Charsets.US_ASCII).trimEnd('\u0000')
    }

    companion object {
        val instance = RPCSX()

        @Volatile
        var state = EmulatorState.Stopped
            internal set
    }
}
