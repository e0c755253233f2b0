/*
 * Runs a live wallpaper engine that loops a video from an android.resource URI onto the wallpaper
 * surface. The resource id comes from the movie_id preference when an engine is built. Each
 * surface gets a fresh MediaPlayer that prepares asynchronously, starts itself once prepared and
 * is released when the surface is destroyed. Visibility changes pause and resume that player, and
 * touches pass through only if the touch preference was on when the engine was created.
 */
package com.privolor.livewallpaper.service;

import android.content.ContentResolver;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.privolor.livewallpaper.landoflovelivewallpaper.R;

import java.io.IOException;

public class WallpaperService extends android.service.wallpaper.WallpaperService {
    /**
     * Shared by every engine of this service, so each new engine overwrites it, and an older
     * engine's next surface plays the latest movie.
     */
    Uri movieUri;

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    private class VideoEngine extends Engine {
        private final String tag = VideoEngine.class.getSimpleName();
        private final Handler handler = new Handler();
        MediaPlayer mediaPlayer;
        private boolean visible = true;
        /**
         * Set once the current player is prepared; start is valid only from then on.
         */
        private boolean prepared;
        /**
         * Read once per engine; a later change to the preference takes effect only in a new
         * engine.
         */
        private boolean touchEnabled = PreferenceManager.getDefaultSharedPreferences(WallpaperService.this).getBoolean("touch", false);

        public VideoEngine() {
            super();
            int movieId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("movie_id", 1234);

            movieUri = new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(getString(R.string.app_name_long))
                    .path(Integer.toString(movieId))
                    .build();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }


        @Override
        public void onSurfaceCreated(final SurfaceHolder holder) {
            Log.d(tag, "onSurfaceCreated ");
            super.onSurfaceCreated(holder);
            mediaPlayer = new MediaPlayer();
            // Reset so that onVisibilityChanged cannot start the new player before preparation
            // finishes.
            prepared = false;
            mediaPlayer.setSurface(holder.getSurface());
            mediaPlayer.setLooping(true);

            try {
                mediaPlayer.setDataSource(getApplicationContext(), movieUri);
            } catch (IOException e) {
                e.printStackTrace();
                // After a failed data source the player never prepares or starts, but
                // onSurfaceDestroyed still releases it.
                return;
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.d(tag, "onPrepared");
                    prepared = true;
                    mp.start();
                }

            });
            mediaPlayer.prepareAsync();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            Log.d(tag, "onSurfaceDestroyed ");
            super.onSurfaceDestroyed(holder);
            visible = false;
            mediaPlayer.stop();
            mediaPlayer.release();
            // Nulling the field makes later visibility callbacks return early instead of touching
            // a released player.
            mediaPlayer = null;
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // With touch off, events are dropped before they reach the base Engine.
            if (touchEnabled) {
                super.onTouchEvent(event);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            Log.d(tag, "onVisibilityChanged " + visible);
            if (mediaPlayer == null) {
                Log.d(tag, "onVisibilityChanged no mediaplayer ");
                return;
            }
            // Pauses only a playing player. A visible change restarts a prepared player; one still
            // preparing starts in onPrepared.
            if (!visible && mediaPlayer.isPlaying()) {
                Log.d(tag, "onVisibilityChanged pause playback ");
                mediaPlayer.pause();
            } else if (visible && prepared) {
                Log.d(tag, "onVisibilityChanged start playback ");
                mediaPlayer.start();
            }
        }
    }
}
