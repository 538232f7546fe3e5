// Stand-in for a part of the JNI bridge of the native emulator core, which is not in this repository;
// it reports what com.torbevo.NativeApp's stand-in session keeps. It has no renderer: a frame capture
// that the app asks for is only kept as asked for.
package com.torbevo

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
}
