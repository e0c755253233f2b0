// Stand-in for the Facebook SDK's deferred app link, as the code calls it (a_2, callback a_2.a_3):
// a service that can't be had here, so the fetch answers that there is none.
package com.facebook.b;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class a_2 {
    private Uri targetUri;

    public interface a_3 {
        void a(a_2 appLinkData);
    }

    /** Fetch deferred app link data. */
    public static void a(Context context, a_3 callback) {
        Log.i("AppLinkData", "no deferred app link");
        callback.a(null);
    }

    /** Target uri. */
    public Uri a() {
        return targetUri;
    }
}
