package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in its method
 * signatures; on SDK 35 it is absent, so the shadow can't load without this empty stand-in.
 */
public final class WallpaperDescription {
}
