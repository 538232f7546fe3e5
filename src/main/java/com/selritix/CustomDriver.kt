package com.selritix

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.compose.runtime.mutableStateOf
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.home.LibraryBackground
import java.io.File
import org.json.JSONObject

/**
 * Custom Vulkan drivers for Adreno GPUs: zips holding a driver library (.so) and, optionally, a
 * meta.json with its "name", each unpacked into its own folder; the remote list ("drivers/index.json",
 * {id, name, file}) offers more. The core loads the [selected] one at boot, the system's when none.
 */
object CustomDriver {
    const val SELECTED = "backend.driver"

    /** Set the Turnip debug variable TU_DEBUG=sysmem while a custom driver runs. */
    const val SYSMEM = "backend.turnip.sysmem"

    class RemoteDriver(val id: String, val name: String, val file: String)

    class InstalledDriver(val id: String, val name: String, val library: File)

    /** The id of the chosen driver; null for the system's. */
    val selected = mutableStateOf(MainActivityRuntime.prefs.getString(SELECTED, null))

    /** Only Qualcomm's Adreno GPUs run these drivers. */
    fun deviceHasAdreno(): Boolean =
        Build.HARDWARE.startsWith("qcom") || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Build.SOC_MANUFACTURER == "QTI"

    private fun dir(context: Context) = File(context.filesDir, "drivers")

    fun installed(context: Context): List<InstalledDriver> = dir(context).listFiles().orEmpty().sorted().mapNotNull(::read)

    /** The library of the chosen driver, while it is installed. */
    fun selectedLibrary(context: Context): File? = selected.value?.let { read(File(dir(context), it)) }?.library

    private fun read(folder: File): InstalledDriver? {
        val library = folder.walk().firstOrNull { it.extension == "so" } ?: return null
        val name = runCatching { JSONObject(File(folder, "meta.json").readText()).getString("name") }.getOrNull()
        return InstalledDriver(folder.name, name ?: folder.name, library)
    }

    suspend fun fetchRemote(): List<RemoteDriver>? = runCatching {
        remoteEntries("drivers/index.json").map { RemoteDriver(it.getString("id"), it.getString("name"), it.getString("file")) }
    }.getOrNull()

    suspend fun download(context: Context, driver: RemoteDriver): InstalledDriver? {
        val zip = File(context.cacheDir, "driver.zip")
        return try {
            install(context, RemoteHost.download(driver.file, zip), driver.id)
        } catch (e: Exception) {
            null
        } finally {
            zip.delete()
        }
    }

    fun installFromUri(context: Context, uri: Uri): InstalledDriver? = runCatching {
        val name = LibraryBackground.displayName(context, uri) ?: "driver"
        withCopy(context, uri) { install(context, it, name.substringBeforeLast('.').replace(Regex("[^\\w.-]"), "_")) }
    }.getOrNull()

    /** Unpacks [zip] as the driver [id]; null, and nothing kept, when it holds no driver library. */
    private fun install(context: Context, zip: File, id: String): InstalledDriver? {
        val folder = File(dir(context), id).apply { deleteRecursively(); mkdirs() }
        unzip(zip, folder)
        return read(folder) ?: null.also { folder.deleteRecursively() }
    }

    fun delete(context: Context, driver: InstalledDriver) = File(dir(context), driver.id).deleteRecursively()
}
