/*
 * Tests StatsReporter's session and ConfigManager's config against the ApiServer. Session state
 * lives in the default preferences under s, t, time, version and userCountry. Events sent without
 * a usable session wait in Main.pendingEvents until a later session check or Main's launch sends
 * them. register and events are the shared steps: one registers a device with a SIM country, the
 * other counts what the server received by e_type. Config replies are cached under config_response
 * and served to loadConfig callers in two steps, stored first and then fresh.
 */
package com.privolor.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.privolor.livewallpaper.analytics.StatsReporter;
import com.privolor.livewallpaper.config.AppConfig;
import com.privolor.livewallpaper.config.ConfigManager;
import com.privolor.livewallpaper.landoflovelivewallpaper.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** The config and the stats session, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StatsAndConfigTest {
    /**
     * The config path relative to the API base URL. Requests are matched on it, with or without
     * the "down/" prefix.
     */
    private static final String CONFIG = "livewallpaper/getconfig_livewallpaper.php";
    private ApiServer server;
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.setUp();
        context = TestSupport.context();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // appVersion is static and most tests here never build Main. The update event depends on
        // it differing from the stored version.
        Main.appVersion = "1";
    }

    /**
     * A SIM country is reported directly. Without one, the reporter first asks the geo-IP URL.
     */
    private void setSimCountry(String country) {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
    }

    /**
     * Counts across every event the server received, so the waits below can target one type.
     */
    private int events(String type) {
        int count = 0;
        for (Map<String, String> event : server.events()) {
            count += type.equals(event.get("e_type")) ? 1 : 0;
        }
        return count;
    }

    /**
     * Registering shows up on the server as a single install event.
     */
    private void register() throws Exception {
        setSimCountry("DE");
        StatsReporter.checkSession(context);
        TestSupport.idleUntil(() -> events("install") == 1);
    }

    @Test
    public void firstLaunchRegistersTheDeviceAndSendsWhatWasQueued() throws Exception {
        setSimCountry("DE");
        // With no session yet, the event is queued rather than sent.
        StatsReporter.sendEvent(context, "referrer", "", "", "", "gplay", "organic", 5L);
        assertEquals(1, Main.pendingEvents.size());

        // Launching Main registers the device and then sends the queued referrer event.
        Robolectric.buildActivity(Main.class).setup();
        TestSupport.idleUntil(() -> events("referrer") == 1 && events("install") == 1);
        Map<String, String> device = server.requests("sig.php").get(0);
        // The SIM's "DE" is reported in lower case, with the app's short name as app_nid.
        assertEquals("de", device.get("country"));
        assertEquals("landoflovelivewallpaper", device.get("app_nid"));
        // The session value the server returned is stored under s. The token goes under t and the
        // time of the session under time.
        assertEquals("s1", prefs.getString("s", ""));
        assertTrue(prefs.getString("t", "").length() > 0);
        assertTrue(prefs.contains("time"));
        assertTrue(Main.pendingEvents.isEmpty());
    }

    @Test
    public void withoutSimCountryTheGeoIpCountryIsSentFiveSecondsLater() throws Exception {
        // Without a SIM country, the geo-IP answer "nz" is stored first, and registration has not
        // been sent yet.
        StatsReporter.checkSession(context);
        TestSupport.idleUntil(() -> "nz".equals(prefs.getString("userCountry", "")));
        assertTrue(server.requests("sig.php").isEmpty());

        // Advancing 5 s of looper time runs the delayed registration, which then carries the
        // geo-IP country.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestSupport.idleUntil(() -> !server.requests("sig.php").isEmpty());
        assertEquals("nz", server.requests("sig.php").get(0).get("country"));
    }

    @Test
    public void expiredTokenIsRenewedAndANewVersionSendsUpdateOnce() throws Exception {
        register();
        String oldToken = prefs.getString("t", "");
        // time is in seconds, as the next test stores it, so this ages the token by 4000 s. The
        // version "0" differs from appVersion "1".
        prefs.edit().putLong("time", prefs.getLong("time", 0) - 4000).putString("version", "0").commit();
        StatsReporter.sendEvent(context, "click", "", "", "", "queued", "", 6L);
        assertEquals(1, Main.pendingEvents.size());

        StatsReporter.checkSession(context);
        // Renewing the session sends the queued click and one update event, keeps the session s1
        // in log.php, and stores a new token.
        TestSupport.idleUntil(() -> events("click") == 1 && events("update") == 1);
        assertEquals("s1", server.requests("log.php").get(0).get("s"));
        assertNotEquals(oldToken, prefs.getString("t", ""));

        // A second check must not send update again. The marker event is a sync point, so the
        // count is read after that check's traffic reached the server.
        StatsReporter.checkSession(context);
        StatsReporter.sendEvent(context, "marker", "", "", "", "", "", 9L);
        TestSupport.idleUntil(() -> events("marker") == 1);
        assertEquals(1, events("update"));
    }

    @Test
    public void anInvalidAnswerLeadsToANewSessionCheck() throws Exception {
        setSimCountry("DE");
        // A token stamped with the current time looks fresh. The server's invalid answer to it
        // makes the reporter register again, giving exactly one sig.php request.
        prefs.edit().putString("t", "stale").putLong("time", System.currentTimeMillis() / 1000).commit();
        StatsReporter.sendEvent(context, "click", "", "", "", "x", "", 7L);
        TestSupport.idleUntil(() -> events("install") == 1);
        assertEquals("stale", server.requests("ev.php").get(0).get("t"));
        assertEquals(1, server.requests("sig.php").size());
    }

    @Test
    public void offlineEventsWaitInTheQueue() {
        TestSupport.goOffline();
        StatsReporter.sendEvent(context, "click", "", "", "", "x", "", 8L);
        assertEquals(1, Main.pendingEvents.size());
        assertTrue(server.requests("ev.php").isEmpty());
    }

    @Test
    public void configIsCachedForAnHour() throws Exception {
        final List<AppConfig> results = new ArrayList<>();
        // Each load calls back twice, first with what is stored (nothing yet, so not loaded) and
        // then with the server's reply.
        ConfigManager.getInstance().loadConfig(context, results::add);
        TestSupport.idleUntil(() -> results.size() == 2);
        assertTrue(!results.get(0).isLoaded());
        assertEquals("com.privolor.livewallpaper.landoflovepremiumhd", results.get(1).premiumPackage);

        ConfigManager.getInstance().loadConfig(context, results::add);
        // The second load answers twice without idling and without a second request, so both
        // results come from the cache.
        assertEquals(4, results.size());
        assertEquals("com.privolor.livewallpaper.landoflovepremiumhd", results.get(3).premiumPackage);
        assertEquals(1, server.requests(CONFIG).size());
    }

    @Test
    public void aReplyWithoutConfigKeepsTheStoredOne() throws Exception {
        prefs.edit().putString("config_response", "{\"a\":\"stored\"}").commit();
        // packagePrefix is static. It is restored right after the wait so later tests ask for this
        // app again.
        ConfigManager.packagePrefix = "com.privolor"; // asks for an app that the server has no config for
        final List<AppConfig> results = new ArrayList<>();
        ConfigManager.getInstance().loadConfig(context, results::add);
        TestSupport.idleUntil(() -> results.size() == 2);
        ConfigManager.packagePrefix = "com.privolor.livewallpaper";
        // The reply holds no config, so the second result is not loaded and the config stored
        // under config_response is kept.
        assertTrue(!results.get(1).isLoaded());
        assertEquals("stored", AppConfig.loadFromPrefs(context).premiumPackage);
    }

    @Test
    public void aConfigErrorLeavesThePremiumPackageFromTheStrings() throws Exception {
        // With the config request failing, Main still finishes loading, and the premium button
        // falls back to the package from the string resources.
        TestSupport.pointApiUrls(server.baseUrl() + "down/");
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        TestSupport.idleUntil(() -> main.findViewById(R.id.loadingScreen).getVisibility() == View.GONE
                && server.requests("down/" + CONFIG).size() == 1);
        main.findViewById(R.id.premium_wallpaper).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString()
                .startsWith("market://details?id=com.privolor.livewallpaper.landofloveprem&"));
    }
}
