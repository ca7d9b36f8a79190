/*
 * One shared instance reads, writes and removes strings in the private "guarda" SharedPreferences
 * file of the application context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridatro.guarda.MainApplication;

/**
 * The app's SharedPreferences strings.
 */
public class PreferenceStore {
    private static final PreferenceStore instance = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return instance;
    }

    /**
     * Fetched anew on each call through MainApplication's context rather than held in a field.
     */
    private SharedPreferences prefs() {
        return MainApplication.getAppContext().getSharedPreferences("guarda", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void putString(String key, String value) {
        // apply returns before the write reaches disk, but the new value is readable at once in
        // this process.
        prefs().edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
