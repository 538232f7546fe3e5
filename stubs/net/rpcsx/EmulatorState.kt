// Stand-in for the emulator core's state type, part of the native core's bridge that is not in this
// repository (see com.torbevo.NativeApp).
package net.rpcsx

/** What the core is doing; Stopped while no VM exists. */
enum class EmulatorState { Stopped, Ready, Starting, Running, Paused, Frozen }
