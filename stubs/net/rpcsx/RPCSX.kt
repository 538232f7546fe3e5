// Stand-in for the emulator core's bridge object, part of the native core that is not in this
// repository (see com.torbevo.NativeApp, which runs the stand-in's sessions and keeps these values, and
// CorePackages, which installs packages and licences).
package net.rpcsx

import java.io.File

/** The core: frame timing for the renderer's performance hints (all 0 while no VM runs), its installer and installed titles' content ids. */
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

    // Packages, licences and installed titles (see CorePackages).
    fun install(fd: Int, progressId: Long): Boolean = CorePackages.install(intArrayOf(fd), progressId)

    fun installSplitPkg(fds: IntArray, progressId: Long): Boolean = CorePackages.install(fds, progressId)

    /** Installs a licence file; the stand-in takes RIF licences, which need no [key]. */
    fun installKey(fd: Int, progressId: Long, key: String): Boolean = CorePackages.installKey(fd, progressId)

    fun uninstallGame(path: String): Boolean = File(path).let { it.isDirectory && it.deleteRecursively() }

    fun gameContentId(path: String): String? = CorePackages.gameContentId(path)

    companion object {
        val instance = RPCSX()

        @Volatile
        var state = EmulatorState.Stopped
            internal set
    }
}
