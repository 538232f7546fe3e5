/*
 * Lists the states of an update check, from pending through its outcomes.
 */
package com.selritix.ui.packages

internal enum class Stage { Pending, Checking, NonePublished, UpToDate, Available, Failed }
