/*
 * Creates the two wallpaper services as the system would and drives their engines by hand. The
 * video engine is followed through ShadowMediaPlayer. It plays, looping, the resource whose id is
 * stored under movie_id, pauses when hidden, starts again when shown, and ends the player when the
 * surface is destroyed. The sprite engine cannot get an EGL surface under Robolectric, so the test
 * checks that the resulting failure comes from libGDX's wallpaper setup, reached through
 * LibGdxLiveWallpaper.onCreateApplication.
 */
package com.privolor.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.welnetia.test.LibGdxLiveWallpaper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** The video wallpaper and the sprite wallpaper, as the host creates them. */
@RunWith(RobolectricTestRunner.class)
public class WallpapersTest {

    @Test
    public void videoLoopsOnTheMovieResourceOncePreparedPausesWhenHiddenAndIsReleasedWithTheSurface() throws Exception {
        Context context = TestSupport.context();
        // The engine builds its source from this id, so 42 becomes the resource URI ending in /42
        // below.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("movie_id", 42).commit();
        Uri movie = Uri.parse("android.resource://com.privolor.livewallpaper.landoflovelivewallpaper/42");
        // Registers a 10000 ms duration for that source. ShadowMediaPlayer needs this information
        // for the player to prepare and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, movie), new ShadowMediaPlayer.MediaInfo(10000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        // Keeps every player created, so the test can reach the one the engine owns.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device's player
            players.add(player);
        });

        // The name is fully qualified because it clashes with Android's WallpaperService, imported
        // above.
        WallpaperService service = Robolectric.buildService(com.privolor.livewallpaper.service.WallpaperService.class).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        // Idling lets the preparation finish, and the player starts only once prepared.
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(movie, shadowOf(player).getSourceUri());

        engine.onVisibilityChanged(false);
        // Hiding pauses the player rather than releasing it, so showing again resumes the same
        // player.
        assertEquals(State.PAUSED, shadowOf(player).getState());
        engine.onVisibilityChanged(true);
        assertEquals(State.STARTED, shadowOf(player).getState());
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        // END means the player was released together with the surface.
        assertEquals(State.END, shadowOf(player).getState());
    }

    @Test
    public void spriteWallpaperStartsLibGdxUpToTheDevicesGl() {
        // Keeps libGDX from loading its native libraries during the test.
        GdxNativesLoader.disableNativesLoading = true;
        LibGdxLiveWallpaper service = Robolectric.buildService(LibGdxLiveWallpaper.class).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        // onCreateEngine hands back libGDX's own engine type.
        assertTrue(engine instanceof AndroidLiveWallpaperService.AndroidWallpaperEngine);
        engine.onCreate(engine.getSurfaceHolder());
        try {
            engine.onSurfaceCreated(engine.getSurfaceHolder());
            fail("a surface needs a device's EGL");
        } catch (UnsatisfiedLinkError noEgl) {
            // The trace must pass through AndroidLiveWallpaper.initialize and
            // LibGdxLiveWallpaper.onCreateApplication, proving that creating the surface ran the
            // app's setup before EGL was needed.
            String trace = Arrays.toString(noEgl.getStackTrace());
            assertTrue(trace.contains("AndroidLiveWallpaper.initialize(") && trace.contains("LibGdxLiveWallpaper.onCreateApplication("));
            // The live wallpaper object already exists when the failure happens.
            assertNotNull(service.getLiveWallpaper());
        }
    }
}
