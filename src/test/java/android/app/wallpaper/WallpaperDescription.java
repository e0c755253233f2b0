package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class, which android-all 15 lacks,
 * so WallpaperManager can't even load on SDK 35 without a class of this name. Nothing calls it.
 */
public final class WallpaperDescription {
}
