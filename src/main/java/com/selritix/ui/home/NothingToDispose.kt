/*
 * Disposable effect result whose dispose does nothing, for effects that need no cleanup.
 */
package com.selritix.ui.home

import androidx.compose.runtime.DisposableEffectResult

class NothingToDispose : DisposableEffectResult {
  override fun dispose() {
  }
}
