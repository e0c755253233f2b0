package com.welnetia.test;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.welnetia.test.animation.SpriteAnimationDemo;

/**
 * The live wallpaper that Main hands to the picker: libGDX runs the sprite animation on the
 * wallpaper's surface.
 */
public class LibGdxLiveWallpaper extends AndroidLiveWallpaperService {

	@Override
	public void onCreateApplication() {
		super.onCreateApplication();
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		initialize(new SpriteAnimationDemo(), config);
	}
}
