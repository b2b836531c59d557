// A plain stand-in for Firebase Remote Config, which is not served as a Maven package here. It has
// only the members SplashAct calls. There is no server: the values live in memory and are empty
// unless a test or a run sets them with setValuesForRun, so an unset key gives what the real one
// gives (0, "", false). Every Task it returns is already complete.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * For tests and runs only: replaces all values with the given ones (an empty map clears them).
     */
    public synchronized void setValuesForRun(Map<String, String> newValues) {
        values.clear();
        values.putAll(newValues);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /**
     * Fetches nothing; the interval is ignored.
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.forResult(null);
    }

    /**
     * True when there are values to make active, as the real one answers after a fetch brought
     * values.
     */
    public synchronized Task<Boolean> activate() {
        // True on each call while values are set; Firebase gives false once they are active.
        return Tasks.forResult(!values.isEmpty());
    }

    public synchronized String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    /**
     * 0 when the key is unset or not a whole number.
     */
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * The real one's true words ("1", "true", "t", "yes", "y", "on", any case); anything else is
     * false.
     */
    public boolean getBoolean(String key) {
        switch (getString(key).trim().toLowerCase()) {
            case "1":
            case "true":
            case "t":
            case "yes":
            case "y":
            case "on":
                return true;
            default:
                return false;
        }
    }
}
