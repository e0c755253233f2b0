// Stand-in for the Facebook SDK's start call under the short name the code calls (h.a).
package com.facebook;

import android.content.Context;

public class h {

    public static void a(Context context) {
        FacebookSdk.sdkInitialize(context);
    }
}
