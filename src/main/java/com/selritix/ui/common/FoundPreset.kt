/*
 * Holds a ShaderPreset together with a list of string segments.
 */
package com.selritix.ui.common

internal class FoundPreset(val preset: ShaderPreset, val segments: List<String>)
