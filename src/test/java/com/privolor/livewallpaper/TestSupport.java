package com.privolor.livewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.privolor.livewallpaper.analytics.ApiUrls;
import com.privolor.livewallpaper.volley.VolleyManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.ApiServer;

/** Shared by the tests: the stand-in server, the app's static state, waiting on the main looper. */
public class TestSupport {
    static ApiServer server;

    /** Points ApiUrls at a fresh stand-in server and clears what an earlier test left behind. */
    static ApiServer setUp() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = ApiServer.start();
        pointApiUrls(server.baseUrl());
        Main.pendingEvents.clear();
        clearStatic(VolleyManager.class, "instance");
        ShadowLog.clear();
        return server;
    }

    static void pointApiUrls(String base) {
        ApiUrls.apiBaseUrl = base;
        ApiUrls.signUrl = base + "sig.php?";
        ApiUrls.logUrl = base + "log.php?";
        ApiUrls.eventUrl = base + "ev.php?";
        ApiUrls.geoIpUrl = base + "json/";
    }

    static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** What the stand-ins logged under a tag, one message a line. */
    static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }
}
