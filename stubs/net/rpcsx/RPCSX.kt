// Stand-in for the emulator core's bridge object, part of the native core that is not in this
// repository (see com.torbevo.NativeApp, which runs the stand-in's sessions and keeps these values).
package net.rpcsx

/** The core's frame timing for the renderer's performance hints; all 0 while no VM runs. */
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

    companion object {
        val instance = RPCSX()

        @Volatile
        var state = EmulatorState.Stopped
            internal set
    }
}
