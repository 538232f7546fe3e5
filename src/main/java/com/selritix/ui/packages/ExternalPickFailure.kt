package com.selritix.ui.packages

/** A failure carrying a [message] that describes what went wrong. */
class ExternalPickFailure(message: String) : Exception(message)
