// Stand-in for the install-progress tracker of the emulator core's Android library, which is not in this
// repository: one entry per task (its title, how far it is, a message), which the app and the core update and
// the screens show as it changes.
package net.rpcsx

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object ProgressRepository {
    class Item(val title: String) {
        /** Done so far, of [max]; negative once the task has failed. */
        val value = mutableLongStateOf(0)
        val max = mutableLongStateOf(0)
        val message: MutableState<String?> = mutableStateOf(null)
        val isFailed: Boolean get() = value.longValue < 0
    }

    private val nextId = AtomicLong()
    private val items = ConcurrentHashMap<Long, State<Item?>>()

    fun create(context: Context, title: String): Long {
        val id = nextId.incrementAndGet()
        items[id] = mutableStateOf(Item(title))
        return id
    }

    fun getItem(id: Long): State<Item?>? = items[id]

    /** A negative [value] marks the task failed; a null [message] keeps the last one. */
    fun onProgressEvent(id: Long, value: Long, max: Long, message: String?) {
        val item = items[id]?.value ?: return
        item.value.longValue = value
        item.max.longValue = max
        message?.let { item.message.value = it }
    }
}
