package com.selritix.ui.packages

// Default that yields null for every item.
internal val ItemsDefaultKey: (Any?) -> Any? = { null }
