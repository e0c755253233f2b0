// Stand-in for Google Analytics' tracker, as the code calls it (h): a service that can't be had
// here, so every hit and setting is logged under the tag Tracker.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class h {
    private static final String TAG = "Tracker";
    private final String trackingId;

    h(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Send. */
    public void a(Map<String, String> hit) {
        Log.i(TAG, trackingId + " " + hit);
    }

    /** Enable exception reporting. */
    public void a(boolean enabled) {
        Log.i(TAG, "exception reporting " + enabled);
    }

    /** Enable auto activity tracking. */
    public void b(boolean enabled) {
        Log.i(TAG, "auto activity tracking " + enabled);
    }

    /** Enable advertising id collection. */
    public void c(boolean enabled) {
        Log.i(TAG, "advertising id collection " + enabled);
    }
}
