/*
 * A dialog that steps through folders on the device. dir starts at start, each tap on a listed
 * folder or on .. replaces it, and the title shows its path. Only folders are listed, sorted by
 * name ignoring case, and an unreadable folder lists as empty because a null from listFiles
 * becomes an empty list. The confirm button hands the folder shown to onPick.
 */
package com.selritix.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.io.File

/** Walks the device's folders from [start]; "Use this folder" hands on the one shown. For builds with all-files access. */
@Composable
fun FileBrowserDialog(start: File, onPick: (File) -> Unit, onDismiss: () -> Unit) {
    // Not keyed, so a later change to start does not move a dialog that is already open.
    var dir by remember { mutableStateOf(start) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton({ onPick(dir) }, content = useFolderLabel) },
        dismissButton = { TextButton(onDismiss, content = browseCancelLabel) },
        title = { Text(dir.path, style = MaterialTheme.typography.titleSmall) },
        text = {
            val folders = dir.listFiles().orEmpty().filter { it.isDirectory }.sortedBy { it.name.lowercase() }
            LazyColumn(Modifier.heightIn(max = 360.dp)) {
                // .. appears only when there is a parent folder, so it is absent at the filesystem
                // root.
                dir.parentFile?.let { up -> item { Text("..", Modifier.fillMaxWidth().clickable { dir = up }.padding(8.dp)) } }
                items(folders) { folder -> Text(folder.name, Modifier.fillMaxWidth().clickable { dir = folder }.padding(8.dp)) }
            }
        },
    )
}
