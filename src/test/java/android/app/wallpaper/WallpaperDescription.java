package android.app.wallpaper;

/**
 * Test-side shim: Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class, which the
 * SDK 35 jar lacks, so WallpaperManager could not be used under Robolectric without it.
 */
public final class WallpaperDescription {
}
