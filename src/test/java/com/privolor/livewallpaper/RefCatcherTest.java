/*
 * Sends install-referrer broadcasts and reads back the referrer event each one queues in
 * Main.pendingEvents, rather than from the server. The cases pin down how utm_source and
 * utm_medium become the reported source and details. They also check that once a referrer is
 * stored in preferences, no further event is queued, while the receiver still logs each broadcast.
 */
package com.privolor.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.privolor.livewallpaper.analytics.EventParams;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The install referrer, in a process where Main has not run. */
@RunWith(RobolectricTestRunner.class)
public class RefCatcherTest {

    @Before
    public void setUp() throws Exception {
        // Clears the queue, so reported() only ever sees events from this test.
        TestSupport.setUp();
    }

    /**
     * Uses the store's install-referrer action with the raw query string as the "referrer" extra,
     * then idles so the receiver runs.
     */
    private static void install(String referrer) {
        TestSupport.context().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The source and details that the queued referrer event carries, or "" with none. */
    private static String reported() {
        // poll removes the event, so each case reads only the event its own broadcast queued.
        EventParams event = Main.pendingEvents.poll();
        if (event == null) {
            return "";
        }
        List<String> query = event.toQueryParams();
        assertTrue(query.contains("e_type=referrer"));
        // Relies on the source and details being query parameters 5 and 6. Their name prefixes, 5
        // and 4 characters long, are cut off.
        return query.get(5).substring(5) + " " + query.get(6).substring(4);
    }

    @Test
    public void eachSourceIsReportedAsTheCodeSays() {
        // Both the keyboard package and "WaveKeyboard" report "wavek". google-play reports "gplay"
        // only when organic, and "other notset" when the medium is "(not set)". An unknown source
        // comes back with %20 shown as '+', while its medium keeps %26 as sent.
        String[][] cases = {
            {"utm_source=com.privolor.livewallpaper.ocean&utm_medium=premiumwallpaper", "com.privolor.livewallpaper.ocean premiumwallpaper"},
            {"utm_source=com.privolor.keyboard&utm_medium=getkeyboard", "wavek getkeyboard"},
            {"utm_source=WaveKeyboard&utm_medium=banner", "wavek banner"},
            {"utm_source=google-play&utm_medium=organic", "gplay organic"},
            {"utm_source=google-play&utm_medium=(not%20set)", "other notset"},
            {"utm_source=some%20site&utm_medium=cpc%26more", "some+site cpc%26more"},
        };
        for (String[] referrerAndReport : cases) {
            install(referrerAndReport[0]);
            // The referrer is the assertion message, so a failure names its case.
            assertEquals(referrerAndReport[0], referrerAndReport[1], reported());
        }
        // The receiver logs one line per broadcast, whatever it reports.
        assertEquals(cases.length, TestSupport.logs("CampaignTrackingReceiver").split("\n").length);
    }

    @Test
    public void aPairWithoutValueKeepsTheRestAndNothingIsSentOnceReferrerIsSet() {
        // "broken" has no '=' and is skipped, while the pairs around it are still read.
        install("utm_source=google-play&broken&utm_medium=organic");
        assertEquals("gplay organic", reported());

        // Any stored referrer value stops later broadcasts from queuing an event. The broadcast is
        // still logged, giving two lines in all.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit().putString("referrer", "fb").commit();
        install("utm_source=google-play&utm_medium=organic");
        assertEquals("", reported());
        assertTrue(TestSupport.logs("CampaignTrackingReceiver").contains("referrer utm_source=google-play&broken&utm_medium=organic"));
        assertEquals(2, TestSupport.logs("CampaignTrackingReceiver").split("\n").length);
    }
}
