package com.galderio.bluetooth.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Bluetooth settings, kept in their own SharedPreferences file.
 */
public class PreferenceImpl {
    private static PreferenceImpl instance;
    private final SharedPreferences preferences;

    private PreferenceImpl(Context context) {
        preferences = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceImpl getPreference(Context context) {
        if (instance == null) {
            instance = new PreferenceImpl(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns null when the key is not set.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }
}
