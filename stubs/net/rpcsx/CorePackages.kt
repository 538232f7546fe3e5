// Stand-in for the emulator core's package and licence installer (native code, not in this repository), behind
// RPCSX.install, installSplitPkg, installKey, uninstallGame and gameContentId. It reads a PS3 package (.pkg)
// whose contents are stored unencrypted:
//   header, big-endian: 0x00 magic 7F 'P' 'K' 'G'; 0x14 u32 item count; 0x20 u64 data offset;
//   0x30 the content id, 36 ASCII characters, NUL-padded to 0x30 bytes (characters 7 to 15 are the title id);
//   data area, at the data offset: 32 bytes per item (u32 name offset, u32 name size, u64 data offset,
//   u64 data size, u32 flags, 4 bytes padding; offsets count from the data area), then the names and the
//   files' bytes. An item whose flags' low byte is 4 is a folder.
// It unpacks the items into <data folder>/dev_hdd0/game/<title id>/, over what is there. A retail package's data
// area is encrypted, which this stand-in can't read: its item table makes no sense, and the install fails with
// the progress entry's failure text. A split package is its parts' bytes in order. A licence (RIF: the content id
// at 0x10) goes to dev_hdd0/home/00000001/exdata/<content id>.rif. A title's content id is the one in the NPD
// header of its USRDIR/EBOOT.BIN. The descriptors are read through /proc/self/fd.
package net.rpcsx

import com.torbevo.NativeApp
import java.io.File
import java.nio.ByteBuffer

internal object CorePackages {
    private fun read(fd: Int) = File("/proc/self/fd/$fd").readBytes()

    private fun fail(progressId: Long, message: String): Boolean {
        ProgressRepository.onProgressEvent(progressId, -1, 0, message)
        return false
    }

    /** The 36-character content id at [offset] of [data], or null when there is none. */
    private fun contentId(data: ByteArray, offset: Int): String? = runCatching {
        String(data, offset, 0x30, Charsets.US_ASCII).trimEnd('\u0000')
    }.getOrNull()?.takeIf { it.length == 36 && it[6] == '-' && it[19] == '-' }

    fun install(fds: IntArray, progressId: Long): Boolean {
        val core = NativeApp.dataDir ?: return fail(progressId, "The core has not started")
        val data = fds.fold(ByteArray(0)) { all, fd -> all + read(fd) }
        val buf = ByteBuffer.wrap(data)
        if (data.size < 0x60 || buf.getInt(0) != 0x7F504B47) return fail(progressId, "Not a PS3 package")
        val id = contentId(data, 0x30) ?: return fail(progressId, "The package has no content id")
        val count = buf.getInt(0x14)
        val area = buf.getLong(0x20).toInt()
        // Name, data offset, size and whether it is a folder; null for anything outside the file.
        val items = runCatching {
            (0 until count).map { i ->
                val entry = area + i * 32
                val name = String(data, area + buf.getInt(entry), buf.getInt(entry + 4), Charsets.UTF_8)
                val offset = area + buf.getLong(entry + 8).toInt()
                val size = buf.getLong(entry + 16).toInt()
                require(offset in 0..data.size && size in 0..data.size - offset)
                require(name.isNotEmpty() && name.all { it in ' '..'~' } && !name.startsWith("/"))
                require(name.split('/').none { it == ".." })
                Triple(name, offset until offset + size, buf.get(entry + 27).toInt() == 4)
            }
        }.getOrNull() ?: return fail(progressId, "The package's contents are encrypted; they can't be read")
        val target = File(core, "dev_hdd0/game/${id.substring(7, 16)}")
        items.forEachIndexed { i, (name, range, folder) ->
            val file = File(target, name)
            if (folder) file.mkdirs() else file.apply { parentFile?.mkdirs() }.writeBytes(data.sliceArray(range))
            ProgressRepository.onProgressEvent(progressId, i + 1L, count.toLong(), null)
        }
        return true
    }

    fun installKey(fd: Int, progressId: Long): Boolean {
        val core = NativeApp.dataDir ?: return fail(progressId, "The core has not started")
        val data = read(fd)
        val id = contentId(data, 0x10) ?: return fail(progressId, "Not a licence file")
        File(core, "dev_hdd0/home/00000001/exdata/$id.rif").apply { parentFile?.mkdirs() }.writeBytes(data)
        return true
    }

    fun gameContentId(path: String): String? {
        val eboot = File(path, "USRDIR/EBOOT.BIN").takeIf { it.isFile }?.readBytes() ?: return null
        val npd = (0..eboot.size - 4).firstOrNull { i -> (0..3).all { eboot[i + it] == "NPD\u0000"[it].code.toByte() } }
        return npd?.let { contentId(eboot, it + 0x10) }
    }
}
