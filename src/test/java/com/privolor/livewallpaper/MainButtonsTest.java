/*
 * Drives Main's buttons under Robolectric and checks what each click leads to: the intent Main
 * starts, the dialog or toast it shows, and what it logs and reports, both online and offline.
 * Every test begins with TestSupport.setUp, which starts a fresh ApiServer and clears queued
 * events and logs. launch waits on the main looper until the loading screen is gone, because the
 * buttons only appear after that. The helpers turn a click into the URL it opened, look for a
 * reported event whether it is still queued or already sent, and read the message of the latest
 * alert.
 */
package com.privolor.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import com.privolor.livewallpaper.analytics.EventParams;
import com.privolor.livewallpaper.landoflovelivewallpaper.R;
import com.welnetia.test.LibGdxLiveWallpaper;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Main's buttons, dialogs, rating notification, ads and analytics. */
@RunWith(RobolectricTestRunner.class)
public class MainButtonsTest {
    /**
     * A store link is this prefix plus a package id, so STORE + APP is this app's own details
     * page.
     */
    private static final String STORE = "market://details?id=";
    private static final String APP = "com.privolor.livewallpaper.landoflovelivewallpaper";

    /**
     * Runs before each test so that no test sees the previous test's server, queued events or
     * logs.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /**
     * setup() runs create, start, resume and visible. The loop then idles the main looper until
     * the loading screen is gone, failing after TestSupport's 20 s deadline.
     */
    private static Main launch() throws Exception {
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        TestSupport.idleUntil(() -> main.findViewById(R.id.loadingScreen).getVisibility() == View.GONE);
        return main;
    }

    /**
     * Returns the data of the next activity Main started, or null if the click started none, as
     * when offline an alert is shown instead. Reading the intent consumes it, so a later call sees
     * only newer starts.
     */
    private static String clickAndGetUrl(Main main, int button) {
        main.findViewById(button).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        return opened == null ? null : opened.getDataString();
    }

    /**
     * Looks in two places: events still waiting in Main.pendingEvents, matched on their "e_type="
     * and "sect=" query strings, and ev.php requests the server already received. Checking both
     * lets idleUntil succeed however far the sending has got.
     */
    private static boolean statsGot(String type, String section) {
        for (EventParams event : Main.pendingEvents) {
            if (event.toQueryParams().contains("e_type=" + type) && event.toQueryParams().contains("sect=" + section)) {
                return true;
            }
        }
        for (Map<String, String> event : TestSupport.server.requests("ev.php")) {
            if (type.equals(event.get("e_type")) && section.equals(event.get("sect"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no dialog has been shown since the last ShadowAlertDialog.reset().
     */
    private static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : shadowOf(alert).getMessage().toString();
    }

    @Test
    public void setLiveWallpaperShowsTheAdThenOpensThePickerAndToastsOnSuccess() throws Exception {
        Main main = launch();
        // Main fills the native ad container with exactly one child during launch.
        assertEquals(1, ((LinearLayout) main.findViewById(R.id.nativeAdView)).getChildCount());

        // One click is expected to log the button click and the interstitial event to both
        // loggers, and to log a tracker action labelled with the app's short name.
        main.findViewById(R.id.set_live_wallpaper).performClick();
        String logs = TestSupport.logs("AppEventsLogger");
        assertTrue(logs.contains("buttonClick Bundle[{label=set_live_wallpaper}]"));
        assertTrue(logs.contains("FB_Interstitial_Show"));
        assertTrue(TestSupport.logs("FirebaseAnalytics").contains("FB_Interstitial_Show"));
        assertTrue(TestSupport.logs("Tracker").contains("action=set_live_wallpaper, label=landoflovelivewallpaper"));
        // The "fbad" event travels to the server asynchronously, so the test waits for it rather
        // than asserting at once.
        TestSupport.idleUntil(() -> statsGot("fbad", "set_live_wallpaper"));

        // The picker is started for a result, which is what lets receiveResult below deliver OK or
        // CANCELED back to Main.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(main, LibGdxLiveWallpaper.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // As a side effect, the click stores the movie asset name in the default preferences.
        assertEquals("movie.mp4", PreferenceManager.getDefaultSharedPreferences(main).getString("movie_asset_name", ""));

        // Only RESULT_OK produces the success toast. A canceled picker shows nothing.
        shadowOf(main).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(0, ShadowToast.shownToastCount());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, null);
        assertEquals(main.getString(R.string.message_wallpaper_set_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getKeyboardOpensItsStoreLinkWithTheReferrer() {
        // Going offline skips the loading wait, so the buttons can be clicked without launch().
        // The keyboard link is built without the network.
        TestSupport.goOffline();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The referrer is URL-encoded: %3D is '=' and %26 is '&'. This makes utm_source this app's
        // id and utm_medium "getkeyboard".
        assertEquals(STORE + "com.privolor.keyboard&referrer=utm_source%3D" + APP + "%26utm_medium%3Dgetkeyboard",
                clickAndGetUrl(main, R.id.get_keyboard));
    }

    @Test
    public void premiumOpensTheConfiguredPackageOnlineAndWarnsOffline() throws Exception {
        Main main = launch();
        // Waits until the server's config reply is stored under config_response, so the premium
        // link uses the package that the config names.
        TestSupport.idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(main).contains("config_response"));
        assertTrue(clickAndGetUrl(main, R.id.premium_wallpaper).startsWith(STORE + "com.privolor.livewallpaper.landoflovepremiumhd&referrer="));

        // The same button, once offline, starts nothing and shows the need-internet alert instead.
        TestSupport.goOffline();
        assertNull(clickAndGetUrl(main, R.id.premium_wallpaper));
        assertEquals(main.getString(R.string.you_need_internet), alertMessage());
    }

    @Test
    public void premiumNeverPointsBackAtThisApp() throws Exception {
        // Sends API calls to a "down/" path, so the config stored below is not replaced. That
        // stored config names this app itself as the premium package.
        TestSupport.pointApiUrls(TestSupport.server.baseUrl() + "down/");
        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit()
                .putString("config_response", "{\"a\":\"" + APP + "\"}").commit();
        Main main = launch();
        // Even so, the link must go to a different premium package, never to APP.
        assertTrue(clickAndGetUrl(main, R.id.premium_wallpaper).startsWith(STORE + "com.privolor.livewallpaper.premium&"));
    }

    @Test
    public void moreWallpapersSearchesThePublisherAndRateDialogOpensThisApp() throws Exception {
        Main main = launch();
        assertEquals("market://search?q=pub:Privolor+Live+Wallpapers", clickAndGetUrl(main, R.id.more_wallpapers));

        // The rate button opens no link directly. It shows a dialog whose positive button does.
        assertNull(clickAndGetUrl(main, R.id.rate_wallpaper));
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.ifyoulike), shadowOf(rate).getMessage().toString());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the work behind the positive button runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(STORE + APP, shadowOf(main).getNextStartedActivity().getDataString());

        // A second round checks that the negative button only dismisses the dialog and starts no
        // activity.
        main.findViewById(R.id.rate_wallpaper).performClick();
        rate = ShadowAlertDialog.getLatestAlertDialog();
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rate.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void moreWallpapersAndRateWarnOffline() {
        TestSupport.goOffline();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The reset makes alertMessage read the dialog from this click, not one left over from the
        // previous button.
        for (int button : new int[] {R.id.more_wallpapers, R.id.rate_wallpaper}) {
            ShadowAlertDialog.reset();
            assertNull(clickAndGetUrl(main, button));
            assertEquals(main.getString(R.string.you_need_internet), alertMessage());
        }
    }

    @Test
    public void ratingNotificationOnlyWhileThisWallpaperIsActiveAndOnce() throws Exception {
        TestSupport.goOffline();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Calls the rating task directly instead of waiting for its schedule. With no wallpaper
        // set, it posts nothing.
        main.ratingTask.run();
        assertEquals(0, shadowOf(notifications).size());

        // Robolectric's WallpaperManager requires this permission before setWallpaperComponent
        // succeeds.
        shadowOf(main.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(main).setWallpaperComponent(new ComponentName(main, LibGdxLiveWallpaper.class));
        // Running the task twice while this wallpaper is active leaves a single notification, so
        // the rating prompt is shown only once.
        main.ratingTask.run();
        main.ratingTask.run();
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(main.getString(R.string.love_this_wallpaper), shadowOf(notification).getContentTitle());
        // The notification's content intent opens this app's store page.
        Intent store = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(STORE + APP, store.getDataString());
    }
}
