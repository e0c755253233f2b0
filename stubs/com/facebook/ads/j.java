// Stand-in for the Facebook ads SDK's interstitial ad, as the code calls it (j): an ad service
// that can't be had here. It loads at once; shown, it reports the impression and then the close
// to its listener.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class j implements b_2 {
    private static final String TAG = "InterstitialAd";
    private final String placementId;
    private a_2 listener;
    private boolean loaded;

    public j(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** Set listener. */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Load. */
    public void a() {
        loaded = true;
        Log.i(TAG, "loaded " + placementId);
    }

    /** Is loaded. */
    public boolean c() {
        return loaded;
    }

    /** Show. */
    public void d() {
        loaded = false;
        Log.i(TAG, "shown " + placementId);
        listener.c(this);
        Log.i(TAG, "closed " + placementId);
        listener.d(this);
    }

    /** Destroy. */
    public void b() {
        loaded = false;
        Log.i(TAG, "destroyed " + placementId);
    }
}
