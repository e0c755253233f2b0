// Stand-in for the Facebook ads SDK's native ad, as the code calls it (m): an ad service that
// can't be had here. It loads at once and tells its listener.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class m implements b_2 {
    private final String placementId;
    private e listener;

    public m(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** Set listener. */
    public void a(e listener) {
        this.listener = listener;
    }

    /** Load. */
    public void b() {
        Log.i("NativeAd", "loaded " + placementId);
        listener.a(this);
    }
}
