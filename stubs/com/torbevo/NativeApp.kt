// Stand-in for the JNI bridge of the native emulator core, which is not in this repository. It emulates
// nothing: runVMThread boots a game folder or ISO 9660 disc image whose PARAM.SFO it can read (or, for an
// empty path, the system software), keeps the session's serial, title and state, paces empty frames at 60 Hz
// and returns once shutdown() is called, without the 60 Hz limit while fast forward is on. Firmware is kept
// as the picked file. Save states are plain files under <dataDir>/savestates/<serial>/ (slot<N>.state holding
// the game's path, slot<N>.png its blank frame), and a session that ends leaves its autosave there. The
// achievements service is a sign-in service that the stand-in does not reach: a login with a user name and a
// password signs in (an empty one fails), and no game has achievements. The other members keep what the app
// hands them (the renderer's settings among them).
package com.torbevo

import android.graphics.Bitmap
import android.os.Process
import com.selritix.Ps3Sfo
import com.selritix.ui.achievements.AchievementItem
import com.selritix.ui.achievements.Subset
import java.io.File
import java.io.InputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.CRC32
import net.rpcsx.EmulatorState
import net.rpcsx.RPCSX

object NativeApp {
    private const val FRAME_NS = 16_666_667L

    private val lock = Object()
    private var stopRequested = false

    @Volatile
    internal var title = ""

    @Volatile
    internal var lastBootError: String? = null

    @Volatile
    private var serial: String? = null

    @Volatile
    private var crc: String? = null

    @Volatile
    private var gamePath = ""

    /** The pad buttons held now, as (pad, button). */
    val pressedButtons: MutableSet<Pair<Int, Int>> = Collections.synchronizedSet(HashSet())

    /** The core's data folder: installed titles, saves, firmware; null until [initialize]. */
    @Volatile
    var dataDir: File? = null
        private set

    @Volatile
    var settings: Map<String, Any> = emptyMap()
        private set

    @Volatile
    var affinityMode = 0
        private set

    @Volatile
    var padDeviceClass = 0
        private set

    fun initialize(dataDir: String) {
        this.dataDir = File(dataDir).apply { mkdirs() }
    }

    /**
     * Boots [path]: a disc folder (PS3_GAME/PARAM.SFO), a disc image holding it, or an installed title
     * (PARAM.SFO), or the system software when [path] is empty. Blocks while the VM runs; false when
     * nothing booted.
     */
    fun runVMThread(path: String): Boolean {
        try {
            val sfoBytes = listOf("PS3_GAME/PARAM.SFO", "PARAM.SFO").map { File(path, it) }
                .firstOrNull { path.isNotEmpty() && it.isFile }?.readBytes()
                ?: File(path).takeIf { it.isFile }?.let { isoFile(it, "PS3_GAME", "PARAM.SFO") }
            val sfo = sfoBytes?.let(Ps3Sfo::parse)
            if (path.isNotEmpty() && sfo == null) {
                lastBootError = "InvalidFileOrFolder"
                return false
            }
            lastBootError = null
            serial = sfo?.get("TITLE_ID") as? String
            title = sfo?.get("TITLE") as? String ?: ""
            crc = sfoBytes?.let { "%08X".format(CRC32().apply { update(it) }.value) }
            gamePath = path
            pressedButtons.clear()
            RPCSX.instance.rsxThreadTid = Process.myTid()
            RPCSX.instance.framePeriodNs = FRAME_NS
            RPCSX.state = EmulatorState.Running
            synchronized(lock) {
                var frameStart = System.nanoTime()
                while (!stopRequested) {
                    RPCSX.instance.frameWorkNs = System.nanoTime() - frameStart
                    lock.wait(if (fastForward) 1 else FRAME_NS / 1_000_000)
                    frameStart = System.nanoTime()
                }
            }
            return true
        } finally {
            // A stop asked for before or during this boot is used up by it.
            synchronized(lock) { stopRequested = false }
            runCatching { writeState("autosave") }
            RPCSX.state = EmulatorState.Stopped
            RPCSX.instance.rsxThreadTid = 0
            RPCSX.instance.framePeriodNs = 0
            RPCSX.instance.frameWorkNs = 0
            serial = null
            title = ""
            crc = null
            gamePath = ""
        }
    }

    /**
     * The bytes of the file at the path [names] in the ISO 9660 image [image], found through the directory
     * records from the root's in the primary volume descriptor; null when the image holds none.
     */
    private fun isoFile(image: File, vararg names: String): ByteArray? = runCatching {
        RandomAccessFile(image, "r").use { iso ->
            fun int(bytes: ByteArray, at: Int) = ByteBuffer.wrap(bytes, at, 4).order(ByteOrder.LITTLE_ENDIAN).int
            // A directory record's extent: its first sector at 2, its length at 10.
            fun extent(record: ByteArray, at: Int) =
                ByteArray(int(record, at + 10)).also { iso.seek(int(record, at + 2) * 2048L); iso.readFully(it) }
            val volume = ByteArray(2048).also { iso.seek(16 * 2048L); iso.readFully(it) }
            if (String(volume, 1, 5, Charsets.US_ASCII) != "CD001") return null
            names.fold(extent(volume, 156)) { dir, name ->
                var at = 0
                while (at < dir.size) {
                    val length = dir[at].toInt() and 0xFF
                    // Records don't cross sectors: a zero length pads to the next one.
                    if (length == 0) { at = (at / 2048 + 1) * 2048; continue }
                    val id = String(dir, at + 33, dir[at + 32].toInt() and 0xFF, Charsets.US_ASCII).substringBefore(';')
                    if (id.equals(name, ignoreCase = true)) return@fold extent(dir, at)
                    at += length
                }
                return null
            }
        }
    }.getOrNull()

    /** Ends the session that runs or boots now. */
    fun shutdown() = synchronized(lock) {
        stopRequested = true
        lock.notifyAll()
    }

    fun resume() {
        if (RPCSX.state == EmulatorState.Paused) RPCSX.state = EmulatorState.Running
    }

    fun hasActiveVM(): Boolean = RPCSX.state == EmulatorState.Running || RPCSX.state == EmulatorState.Paused

    fun getGameSerial(): String? = serial

    /** CRC-32 of the game's PARAM.SFO while it runs, as 8 hex digits. */
    fun getGameCRC(): String? = crc

    fun setPadButton(button: Int, pad: Int, pressed: Boolean) {
        if (pressed) pressedButtons += pad to button else pressedButtons -= pad to button
    }

    fun setAffinityMode(mode: Int) {
        affinityMode = mode
    }

    fun setPadDeviceClass(deviceClass: Int) {
        padDeviceClass = deviceClass
    }

    /** The console settings for the next boot, by name. */
    fun applySettings(settings: Map<String, Any>) {
        this.settings = settings
    }

    /** Ids of the running game's unlocked achievements; the stand-in unlocks none. */
    fun getUnlockedAchievements(): IntArray = IntArray(0)

    /** The sticks' half-axes deflected now, as (pad, code) to 0..255. */
    val analogValues: MutableMap<Pair<Int, Int>, Int> = ConcurrentHashMap()

    /** How hard held buttons press, in percent. */
    @Volatile
    var padPressure = 100
        private set

    @Volatile
    var fastForward = false
        private set

    /** The light gun: where it points, as fractions of the screen, and whether its trigger is held. */
    @Volatile
    var lightgun = Triple(0f, 0f, false)
        private set

    fun setPadAnalog(code: Int, pad: Int, value: Int) {
        if (value == 0) analogValues -= pad to code else analogValues[pad to code] = value
    }

    fun setPadPressure(pad: Int, percent: Int) {
        padPressure = percent
    }

    fun setFastForward(on: Boolean) {
        fastForward = on
    }

    fun setLightgun(x: Float, y: Float, trigger: Boolean) {
        lightgun = Triple(x, y, trigger)
    }

    /**
     * Installs the console firmware from [input], a PS3UPDAT.PUP (which starts with "SCEUF"), by keeping it
     * in the data folder; false when it is no firmware file or the core has no data folder yet.
     */
    fun installFirmware(input: InputStream): Boolean {
        val file = File(dataDir ?: return false, FIRMWARE)
        val head = input.readNBytes(5)
        if (!head.contentEquals("SCEUF".toByteArray())) return false
        file.parentFile?.mkdirs()
        file.outputStream().use { it.write(head); input.copyTo(it) }
        return true
    }

    fun hasFirmware(): Boolean = dataDir?.resolve(FIRMWARE)?.isFile == true

    private const val FIRMWARE = "firmware/PS3UPDAT.PUP"

    fun pause() {
        if (RPCSX.state == EmulatorState.Running) RPCSX.state = EmulatorState.Paused
    }

    /** The achievements' hardcore mode, in which the core refuses save states. */
    @Volatile
    var hardcoreMode = false

    fun isHardcoreMode(): Boolean = hardcoreMode

    /** The stand-in writes no memory cards, so they are never busy. */
    fun isMemcardBusy(): Boolean = false

    fun saveStateToSlot(slot: Int): Boolean = writeState("slot$slot")

    fun loadStateFromSlot(slot: Int): Boolean = loadState("slot$slot")

    fun deleteStateFromSlot(slot: Int): Boolean =
        stateFile("slot$slot")?.let { pictureFile(it).delete(); it.delete() } == true

    fun getGamePathSlot(slot: Int): String? = stateFile("slot$slot")?.takeIf { it.isFile }?.readText()

    fun getImageSlot(slot: Int): ByteArray? = stateFile("slot$slot")?.let(::pictureFile)?.takeIf { it.isFile }?.readBytes()

    /** When the slot's state was written, in milliseconds; 0 for an empty slot. */
    fun getSlotSavedAt(slot: Int): Long = stateFile("slot$slot")?.lastModified() ?: 0L

    fun hasAutosaveState(): Boolean = stateFile("autosave")?.isFile == true

    fun getAutosaveGamePath(): String? = stateFile("autosave")?.takeIf { it.isFile }?.readText()

    fun getAutosaveImage(): ByteArray? = stateFile("autosave")?.let(::pictureFile)?.takeIf { it.isFile }?.readBytes()

    fun loadAutosaveState(): Boolean = loadState("autosave")

    /** The running game's state file [name]; null while no game runs. */
    private fun stateFile(name: String): File? {
        val id = serial ?: return null
        return File(dataDir ?: return null, "savestates/$id/$name.state")
    }

    private fun pictureFile(state: File) = File(state.parentFile, state.name.removeSuffix(".state") + ".png")

    /** Writes the session's state (its game path) and its frame, which the stand-in leaves blank. */
    private fun writeState(name: String): Boolean {
        val file = stateFile(name)?.takeUnless { hardcoreMode } ?: return false
        file.parentFile?.mkdirs()
        file.writeText(gamePath)
        val frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.BLACK) }
        pictureFile(file).outputStream().use { frame.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return true
    }

    /** The stand-in has no machine state to restore: a load works when the state exists. */
    private fun loadState(name: String): Boolean = !hardcoreMode && stateFile(name)?.isFile == true

    /** The renderer for the next boot: API, custom driver library, TU_DEBUG value, shader preset. */
    @Volatile
    var renderer: List<String?> = emptyList()
        private set

    fun setRenderer(api: String, driverLibrary: String?, turnipDebug: String?, shaderPreset: String?) {
        renderer = listOf(api, driverLibrary, turnipDebug, shaderPreset)
    }

    /** The user signed in to the achievements service; null when none is. */
    @Volatile
    var achievementsUser: String? = null
        private set

    /** Signs in to the achievements service; false when the user name or the password is empty. */
    fun achievementsLogin(user: String, password: String): Boolean {
        if (user.isBlank() || password.isEmpty()) return false
        achievementsUser = user.trim()
        return true
    }

    fun achievementsLogout() {
        achievementsUser = null
    }

    /** The running game's achievements and their subsets: none without the service. */
    fun getAchievements(): List<AchievementItem> = emptyList()

    fun getAchievementSubsets(): List<Subset> = emptyList()
}
