/*
 * Installs a batch of picked document URIs and returns whether every step succeeded. Each URI is
 * named through its provider and split into licence files and package files. Package files are
 * opened in natural name order and passed as descriptors to the native installer in one call.
 * Licences are then staged and installed one at a time while the result stays true, with progress
 * tracked under the id published in progressId.
 */
package com.selritix.ui.packages

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import androidx.compose.runtime.MutableState
import com.selritix.data.library.Licences
import com.selritix.i18n.I18n
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import net.rpcsx.ProgressRepository
import net.rpcsx.RPCSX
import kotlin.jvm.internal.Ref

/**
 * Any throwable escaping the body, including one from the native calls, makes the result false
 * through getOrDefault.
 */
internal suspend fun installFromUrisOk(
        scope: CoroutineScope,
        context: Context,
        uris: List<Uri>,
        nativeFailure: Ref.ObjectRef<String?>,
        progressId: MutableState<Long>,
): Boolean =
	runCatching {
		val resolver = context.contentResolver
		val labelled = uris.map { it to displayName(scope, resolver, it) }
		val (licences, installs) = labelled.partition { (_, n) -> isLicenceName(n) }
		// Non-licence files, in natural order of their names.
		val sequences = installs.sortedWith(compareBy(NaturalOrder) { it.second })
		// Example: a single URI named game.pkg gives "Installing game.pkg", and three URIs give
		// "Installing 3 files"; labelled[0] is read only when there is exactly one URI.
		val label = if (uris.size == 1) labelled[0].second else "${uris.size} files"
		val id = ProgressRepository.create(context, "Installing $label")
		progressId.value = id
		val progress = ProgressRepository.getItem(id)
		// This stays true when there are no package files, so a batch of only licences still
		// reaches the licence loop.
		var ok = true

		val opened = mutableListOf<OpenedDocument>()
		try {
			if (sequences.isNotEmpty()) {
				for ((uri, name) in sequences) {
					ProgressRepository.onProgressEvent(
							id,
							0,
							0,
							I18n.get("packages.reading").format(name)
					)
					opened += openForInstall(context, uri, name)
				}
				// A single file goes through install; several go through installSplitPkg.
				ProgressRepository.onProgressEvent(
						id,
						0,
						0,
						I18n.get("packages.installingFile").format(label)
				)
				ok =
				        if (opened.size == 1) {
					        RPCSX.instance.install(opened[0].descriptor.fd, id)
				        } else {
					        RPCSX.instance.installSplitPkg(
							opened.map { it.descriptor.fd }.toIntArray(),
							id
					)
				        }
			}
		} catch (e: ExternalPickFailure) {
			// A pick failure records its message for the caller and marks the progress item with
			// -1; ok turns false, so no licence is installed.
			nativeFailure.element = e.message
			ProgressRepository.onProgressEvent(id, -1, 0, e.message)
			ok = false
		} finally {
			// Descriptors opened before a failure part-way through the loop are closed too.
			opened.forEach { it.close() }
		}

		// Licences are staged in the cache, installed, then deleted; a failed copy stops the loop.
		for ((uri, name) in licences) {
			if (!ok) break
			val licence = File(context.cacheDir, stagedName(name))
			val copied =
			        runCatching {
						// A null stream from the resolver, or any exception while copying, counts
						// as not copied.
						resolver.openInputStream(uri)?.use { input ->
							FileOutputStream(licence).use { input.copyTo(it) }
						} != null
					}
							.getOrDefault(false)
			if (!copied) {
				ok = false
				break
			}
			// The licence result overwrites ok, so a failed key install stops the loop on the next
			// pass.
			ok = if (name.endsWith(".rap", true)) Licences.installRap(licence)
			else
					ParcelFileDescriptor.open(licence, ParcelFileDescriptor.MODE_READ_ONLY).let { descriptor ->
				try {
					RPCSX.instance.installKey(descriptor.fd, id, "")
				} finally {
					runCatching { descriptor.close() }
				}
			}
			runCatching { licence.delete() }
		}

		// A failure reported on the progress item replaces any earlier message, even when ok is
		// still true.
		progress?.value?.let { if (it.isFailed) nativeFailure.element = it.message.value }
		ok
	}
			.getOrDefault(false)

// Display name from the provider, falling back to the last path segment.
private fun displayName(scope: CoroutineScope, resolver: ContentResolver, uri: Uri): String =
	runCatching {
				resolver.query(uri, null, null, null, null)?.use { c ->
					val col = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
					if (col >= 0 && c.moveToFirst()) c.getString(col) else null
				}
			}
			.getOrNull()
			?: uri.lastPathSegment.orEmpty()
