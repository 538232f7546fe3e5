package com.selritix.ui.settings

import com.selritix.config.ConfigDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Refresh the config database off the main thread and return its count.
internal suspend fun refreshConfigDatabaseCount(): Int =
    withContext(Dispatchers.IO) { ConfigDatabase.refresh() }
