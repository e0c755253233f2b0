// Stand-in for Google Analytics' entry point, as the code calls it (d): a service that can't be
// had here; it hands out trackers that log.
package com.google.android.gms.analytics;

import android.content.Context;

public class d {

    /** Get instance. */
    public static d a(Context context) {
        return new d();
    }

    /** New tracker. */
    public h a(String trackingId) {
        return new h(trackingId);
    }
}
