/*
 * Holds process-wide statics that the screens read and write to hand images and settings to each
 * other. It also keeps int and boolean counters persisted in the private "shared_state"
 * preferences file. The statics live only as long as the process, while the counters survive
 * restarts.
 */
package com.tordatra.objectremover.Subfile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Static state shared by the screens, and the stored counters they keep in one preferences file.
 */
public class SharedState {
    /**
     * This name is also the folder name under Pictures used by MyCreation.creationsFolder.
     * PromoTest expects it as the application_data posted on first run.
     */
    public static String appName = "Photo Editor";
    // This app's store page, opened by the share screen's Rate and put in share texts.
    public static String appLink = "https://play.google.com/store/apps/details?id=com.tordatra.objectremover";
    // The maker's store page; a promo reply's "ac_link" replaces it.
    public static String moreAppsLink = "https://play.google.com/store/apps/developer?id=Tordatra";
    // This app's id on the promo API.
    public static String appId = "1";
    public static int brightnessProgress, contrastProgress;
    // The image being edited, and the last saved one with its file path.
    public static Bitmap currentBitmap, savedBitmap;
    public static String savedImagePath;
    public static ArrayList<TempPreset> temperaturePresets = new ArrayList<>();
    public static boolean rateDialogEnabled = true;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("shared_state", Context.MODE_PRIVATE);
    }

    /**
     * A never-stored int reads 1, so the first visit to the share screen schedules the rate prompt.
     */
    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 1);
    }

    public static void putInt(Context context, String key, int value) {
        // apply writes to disk in the background, but the next getInt on the same file sees the
        // new value at once.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        // A boolean that was never stored reads false.
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
