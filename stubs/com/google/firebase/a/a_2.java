// Stand-in for Firebase's event logger under the short name the code calls (a_2).
package com.google.firebase.a;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class a_2 extends FirebaseAnalytics {

    /** Get instance. */
    public static a_2 a(Context context) {
        return new a_2();
    }

    /** Log event. */
    public void a(String name, Bundle params) {
        logEvent(name, params);
    }
}
