/*
 * Three named sort choices: title, recently played and compatibility.
 */
package com.selritix.ui.home

enum class HomeSort {
    Title,
    RecentlyPlayed,
    Compatibility
}
