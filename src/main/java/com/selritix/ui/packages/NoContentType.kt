package com.selritix.ui.packages

// Default that yields null for every item.
internal val NoContentType: (Any?) -> Any? = { null }
