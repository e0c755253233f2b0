/*
 * Builds analytics requests as ampersand-joined query strings appended to ApiUrls base addresses,
 * and hands each one to a ServerRequestTask with a numeric kind. checkSession is the entry point.
 * With no stored session id it resolves a country and sends device info. With a stored token it
 * either starts a new session once the stored time is an hour old or flushes queued events, and it
 * then reports an update when the stored version differs. sendEvent and flushPendingEvents share
 * Main.pendingEvents as a queue, and both rely on getValidToken.
 */
package com.privolor.livewallpaper.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.privolor.livewallpaper.Main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reports installs, sessions and events to the stats server as GET query strings. Events that
 * cannot be sent yet wait in Main.pendingEvents until a valid token exists.
 */
public class StatsReporter {
    /**
     * Holds the code found by resolveCountry; the delayed callback there overwrites it with the
     * stored userCountry value.
     */
    static String country;

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Reads line by line and appends "\n" after each line, so a non-empty result always ends with
     * a newline and \r\n endings become \n. The reader, and with it the stream, is closed even
     * when reading throws.
     */
    public static String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }

    /**
     * Only model, brand and language go through Uri.encode; did, app_nid and country are inserted
     * raw, so country must already be URL-safe. Example: a 1080 by 1920 display gives
     * screen_res=1080x1920.
     */
    public static void sendDeviceInfo(Context context, String country) {
        List<String> params = new ArrayList<>();
        String androidId = getAndroidId(context);
        params.add("did=" + androidId);
        params.add("app_nid=" + Main.appShortName);
        params.add("device_model=" + Uri.encode(android.os.Build.MODEL));
        params.add("device_brand=" + Uri.encode(android.os.Build.MANUFACTURER));
        params.add("os_version=" + android.os.Build.VERSION.SDK_INT);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        String screenResolution = displaymetrics.widthPixels + "x" + displaymetrics.heightPixels;
        params.add("screen_res=" + screenResolution);
        params.add("set_language=" + Uri.encode(Locale.getDefault().getDisplayLanguage()));
        params.add("country=" + country);

        String paramString = TextUtils.join("&", params);
        ServerRequestTask task = new ServerRequestTask(context, 0);
        String serverUrl = ApiUrls.signUrl + paramString;
        task.execute(serverUrl);
    }

    /**
     * Sends at once only when a network is reported and a real token exists, then drains the
     * queue. Otherwise the event is queued together with the current app version. Values are not
     * encoded, so they must not contain ampersands or equals signs.
     */
    public static void sendEvent(Context context, String eventType, String element, String elementId, String position, String section, String details, Long time) {
        String version = Main.appVersion;
        if (isNetworkAvailable(context)) {
            String token = getValidToken(context);
            if (!token.equals("invalid")) {
                List<String> params = new ArrayList<>();
                params.add("t=" + token);
                params.add("v=" + version);
                params.add("e_type=" + eventType);
                params.add("el=" + element);
                params.add("id=" + elementId);
                params.add("pos=" + position);
                params.add("sect=" + section);
                params.add("det=" + details);
                params.add("time=" + time);
                String paramString = TextUtils.join("&", params);

                ServerRequestTask task = new ServerRequestTask(context, 2);
                String serverUrl = ApiUrls.eventUrl + paramString;
                task.execute(serverUrl);
                // Events queued earlier are sent right after this one, using the same token check.
                flushPendingEvents(context);
                return;
            }
        }
        // No network or no valid token: keep the event for a later flush
        Main.pendingEvents.add(new EventParams(version, eventType, element, elementId, position, section, details, time));
    }

    /**
     * Uses the SIM country first and the network country second, but not on CDMA phones. A value
     * is accepted only if it has exactly two characters, and it is lowercased with Locale.US. Any
     * exception, or no usable value, gives null.
     */
    public static String getCountryCode(Context context) {
        String countryCode;
        try {
            final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            countryCode = manager.getSimCountryIso();
            if (countryCode != null && countryCode.length() == 2) return countryCode.toLowerCase(Locale.US);

            if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                countryCode = manager.getNetworkCountryIso();
                if (countryCode != null && countryCode.length() == 2) return countryCode.toLowerCase(Locale.US);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * An empty session id "s" means only the country lookup and device report run; an empty token
     * means nothing runs. Example: stored time 1000 and now 4600 give a difference of 3600, which
     * counts as expired, so a session starts.
     */
    public static void checkSession(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String sessionId = preferences.getString("s", "");
        if (sessionId.equals("")) {
            resolveCountry(context);
            return;
        }
        String token = preferences.getString("t", "");
        if (!token.equals("")) {
            Long now = System.currentTimeMillis() / 1000;
            Long timestamp = preferences.getLong("time", 0);
            boolean expired = now - timestamp >= 3600;
            if (expired) {
                startSession(context);
            } else {
                flushPendingEvents(context);
            }
            // Runs whether or not the session expired. The version is saved before the event is
            // sent, so a queued or failed update is not reported again on the next check.
            if (!preferences.getString("version", "").equals(Main.appVersion)) {
                preferences.edit().putString("version", Main.appVersion).apply();
                sendEvent(context, "update", "", "", "", "", "", System.currentTimeMillis());
            }
        }
    }

    /**
     * Callers compare against the literal "invalid", which is returned for an empty token or once
     * 3600 seconds have passed since the stored time. A missing time reads as 0, so such a token
     * counts as expired.
     */
    public static String getValidToken(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String token = preferences.getString("t", "");
        Log.d("token", "token " + (token.length() > 0 ? "set" : "empty"));
        if (token.length() > 0) {
            Long now = System.currentTimeMillis() / 1000;
            boolean expired = now - preferences.getLong("time", 0) >= 3600;
            if (!expired) {
                return token;
            }
        }
        return "invalid";
    }

    /**
     * Sends queued events in poll order and checks the token again before each one. The first
     * event that finds no valid token goes back on the tail and the loop stops. Null entries are
     * dropped. Unlike sendEvent, this makes no network check.
     */
    public static void flushPendingEvents(Context context) {
        if (Main.pendingEvents.size() > 0) {
            while (!Main.pendingEvents.isEmpty()) {
                EventParams event = Main.pendingEvents.poll();
                if (event != null) {

                    List<String> params = event.toQueryParams();
                    String token = getValidToken(context);
                    if (!token.equals("invalid")) {
                        // The token is appended after the event's own parameters, so the list
                        // returned by toQueryParams must accept add.
                        params.add("t=" + token);
                        String paramString = TextUtils.join("&", params);
                        ServerRequestTask task = new ServerRequestTask(context, 2);
                        String serverUrl = ApiUrls.eventUrl + paramString;
                        task.execute(serverUrl);
                        continue;
                    }
                    Main.pendingEvents.add(event);
                    return;
                }
            }
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * A local code sends device info at once. Otherwise a geo-IP request starts, and 5000 ms
     * later, on the calling thread's looper, userCountry is read with an empty default and sent
     * lowercased. If nothing has been stored by then, country goes out empty.
     */
    private static void resolveCountry(final Context context) {
        country = getCountryCode(context);
        if (country == null) {
            ServerRequestTask task = new ServerRequestTask(context, 4);
            task.execute(ApiUrls.geoIpUrl);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    country = PreferenceManager.getDefaultSharedPreferences(context).getString("userCountry", "");
                    Log.d("calll", country.toLowerCase());
                    sendDeviceInfo(context, country.toLowerCase(Locale.US));
                }
            }, 5000);
        } else {
            sendDeviceInfo(context, country);
        }
    }

    /**
     * Reports to logUrl with the device id and the stored session id. An empty id falls back to
     * the same registration path that checkSession uses.
     */
    private static void startSession(Context context) {
        List<String> params = new ArrayList<>();
        String androidId = getAndroidId(context);
        params.add("did=" + androidId);
        params.add("app_nid=" + Main.appShortName);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String sessionId = preferences.getString("s", "");

        if (sessionId.length() > 0) {
            params.add("s=" + sessionId);
            String paramString = TextUtils.join("&", params);
            ServerRequestTask task = new ServerRequestTask(context, 1);
            String serverUrl = ApiUrls.logUrl + paramString;
            task.execute(serverUrl);
        } else {
            resolveCountry(context);
        }
    }
}
