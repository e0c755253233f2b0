/*
 * Checks what Main shows when it starts. Online, it shows a loading screen with the wave animation
 * running for at least 5000 ms of uptime, then the buttons. Offline, it shows the buttons at once
 * and hides the plus-one button. The keyboard button is hidden when the keyboard package is
 * already installed. The offline tests only call create(), since the visibilities asserted there
 * are already set by then. The online test steps through the rest of the lifecycle and idles the
 * looper until the loading screen is gone.
 */
package com.privolor.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.View;

import com.privolor.livewallpaper.landoflovelivewallpaper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Main as the launcher starts it. Also the README's start: it runs Main against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainLaunchTest {

    @Before
    public void setUp() throws Exception {
        // Gives each test a fresh server and clears queued events and logs.
        TestSupport.setUp();
    }

    private static int visibility(Main main, int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void onlineShowsTheWaveUntilTheWaitEndsThenTheButtons() throws Exception {
        // The start time is taken on SystemClock's uptime, so the later assertion checks that the
        // loading screen stayed up for at least 5000 ms on that clock.
        long start = SystemClock.uptimeMillis();
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).create();
        final Main main = controller.get();
        assertEquals(View.VISIBLE, visibility(main, R.id.loadingScreen));
        // Right after create, the wave drawable is already animating and the buttons are still
        // hidden.
        assertTrue(((AnimationDrawable) main.findViewById(R.id.waveLoading).getBackground()).isRunning());
        assertEquals(View.GONE, visibility(main, R.id.set_live_wallpaper));

        controller.start().resume().visible();
        TestSupport.idleUntil(() -> visibility(main, R.id.loadingScreen) == View.GONE);
        assertTrue(SystemClock.uptimeMillis() - start >= 5000);
        assertEquals(View.VISIBLE, visibility(main, R.id.set_live_wallpaper));
        assertEquals(View.VISIBLE, visibility(main, R.id.premium_wallpaper));
        assertEquals(View.VISIBLE, visibility(main, R.id.get_keyboard));
        // Online, the plus-one button is shown while more_wallpapers stays hidden.
        assertEquals(View.VISIBLE, visibility(main, R.id.plus_one_button));
        assertEquals(View.GONE, visibility(main, R.id.more_wallpapers));
        // Main fills these static fields during launch. Other tests read them, for example the
        // short name used as a tracker label.
        assertEquals("landoflovelivewallpaper", Main.appShortName);
        assertEquals("1", Main.appVersion);
        assertEquals(main.getString(R.string.you_need_internet), main.needInternetText);
    }

    @Test
    public void offlineShowsTheButtonsAtOnceWithoutPlusOne() {
        // Clearing the active network is what Main treats as offline.
        TestSupport.goOffline();
        Main main = Robolectric.buildActivity(Main.class).create().get();
        // Offline there is no loading screen at all, and the plus-one button stays hidden.
        assertEquals(View.GONE, visibility(main, R.id.loadingScreen));
        assertEquals(View.VISIBLE, visibility(main, R.id.set_live_wallpaper));
        assertEquals(View.VISIBLE, visibility(main, R.id.get_keyboard));
        assertEquals(View.GONE, visibility(main, R.id.plus_one_button));
    }

    @Test
    public void keyboardButtonHiddenOnceTheKeyboardIsInstalled() {
        // The package is registered before create() because Main checks it while laying out the
        // buttons.
        PackageInfo keyboard = new PackageInfo();
        keyboard.packageName = "com.privolor.keyboard";
        shadowOf(TestSupport.context().getPackageManager()).installPackage(keyboard);
        TestSupport.goOffline();
        Main main = Robolectric.buildActivity(Main.class).create().get();
        assertEquals(View.VISIBLE, visibility(main, R.id.set_live_wallpaper));
        assertEquals(View.GONE, visibility(main, R.id.get_keyboard));
    }
}
