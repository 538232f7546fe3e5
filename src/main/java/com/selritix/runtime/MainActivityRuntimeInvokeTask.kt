/*
 * Runs a suspending task directly in the caller's coroutine.
 */
package com.selritix.runtime

internal suspend fun invokeTask(task: suspend () -> Unit) {
    task()
}
