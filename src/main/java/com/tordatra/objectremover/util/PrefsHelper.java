/*
 * Wraps the private "prefs_helper" preferences file as a lazily created singleton bound to the
 * application context. It offers string reads and writes keyed by name.
 */
package com.tordatra.objectremover.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept across restarts, such as the promo cache and the time it was fetched.
 */
public class PrefsHelper {
    private static PrefsHelper instance;
    private final Context context;
    private final SharedPreferences prefs;

    private PrefsHelper(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("prefs_helper", Context.MODE_PRIVATE);
    }

    /**
     * One instance for the application.
     */
    public static synchronized PrefsHelper getInstance(Context context) {
        // Holding the application context rather than the caller's context keeps the singleton
        // from holding on to an activity.
        Context app = context.getApplicationContext();
        // A new instance is built on the first call, and again whenever a different application
        // context is passed.
        if (instance == null || instance.context != app) {
            instance = new PrefsHelper(app);
        }
        return instance;
    }

    /**
     * A key never stored reads "".
     */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply commits in the background, and a getString right after it already sees the new
        // value.
        prefs.edit().putString(key, value).apply();
    }
}
