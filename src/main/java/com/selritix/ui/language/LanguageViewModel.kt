package com.selritix.ui.language

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.selritix.i18n.I18n

/** ViewModel that applies the app language chosen by the user. */
class LanguageViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Uses the Application from AndroidViewModel, so no Activity reference is needed to change
     * language.
     */
    fun select(code: String) = I18n.setLanguage(getApplication(), code)
}
