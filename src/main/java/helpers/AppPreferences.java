/*
 * Static accessors over the default SharedPreferences. Building an instance applies the XML
 * defaults once and stores the preferences in the static field that every accessor reads, so one
 * instance must exist before the first get or put.
 */
package helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garlevel.entregador.R;

/**
 * The app's default SharedPreferences, with the store's settings of res/xml/preferences as defaults.
 */
public class AppPreferences<T> {
    private static SharedPreferences preferences;

    public AppPreferences(Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public static String getString(String key) {
        return preferences.getString(key, "");
    }

    public static void put(String key, Object value) {
        if (value instanceof Boolean) {
            preferences.edit().putBoolean(key, (Boolean) value).apply();
        } else {
            // Anything not Boolean is stored as its string form, e.g. an Integer 5 as "5", so it
            // is read back with getString.
            preferences.edit().putString(key, String.valueOf(value)).apply();
        }
    }
}
