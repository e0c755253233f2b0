/*
 * Keeps one integer counter in a private shared-preferences file named by the caller, reading 0
 * while unset.
 */
package com.privolor.livewallpaper.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsCounter {
    private final SharedPreferences prefs;

    public PrefsCounter(Context context, String prefsFilename) {
        prefs = context.getSharedPreferences(prefsFilename, Context.MODE_PRIVATE);
    }

    public int getCount() {
        return prefs.getInt("time_cooldown_expired_ms", 0);
    }

    /**
     * The new value is returned at once, while apply() writes it to disk asynchronously.
     */
    public int incrementCount() {
        int nextCount = getCount() + 1;
        prefs.edit().putInt("time_cooldown_expired_ms", nextCount).apply();
        return nextCount;
    }
}
