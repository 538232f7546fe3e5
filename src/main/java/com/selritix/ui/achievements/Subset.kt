/*
 * Holds one subset's id, title and achievement count as value data.
 */
package com.selritix.ui.achievements

data class Subset(val id: Int, val title: String, val numAchievements: Int)
