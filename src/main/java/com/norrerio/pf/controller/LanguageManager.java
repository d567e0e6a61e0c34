package com.norrerio.pf.controller;

import android.content.Context;

/**
 * The app's display language. LocaleBaseActivity.wrapWithLocale applies it to a context.
 */
public class LanguageManager {

    /**
     * The language code saved under Prefs_language, English until another is saved.
     */
    public static String getLanguage(Context context) {
        return context.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE).getString("Prefs_language", "en");
    }
}
