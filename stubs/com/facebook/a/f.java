// Stand-in for the Facebook SDK's app event logger under the short name the code calls (f):
// activate, deactivate, new logger and log event, all logged.
package com.facebook.a;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

public class f extends AppEventsLogger {

    /** Activate app. */
    public static void a(Context context) {
        Log.i(TAG, "activateApp");
    }

    /** Deactivate app. */
    public static void b(Context context) {
        Log.i(TAG, "deactivateApp");
    }

    /** New logger. */
    public static f c(Context context) {
        return new f();
    }

    /** Log event. */
    public void a(String eventName, Bundle parameters) {
        logEvent(eventName, parameters);
    }
}
