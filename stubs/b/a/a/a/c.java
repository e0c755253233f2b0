// Stand-in for the crash-reporting SDK's start call, as the code calls it (c.a): a service that
// can't be had here, so it only logs the kits it is given.
package b.a.a.a;

import android.content.Context;
import android.util.Log;

public class c {

    public static void a(Context context, com.b.a.a_2... kits) {
        for (com.b.a.a_2 kit : kits) {
            Log.i("CrashReporting", "started " + kit + " for " + context.getPackageName());
        }
    }
}
