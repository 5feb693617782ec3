/*
 * Stand-in: an empty class of an Android 16 name, there only so that the host's (Robolectric's)
 * wallpaper shadow loads at SDK 35, whose runtime lacks it.
 */
package android.app.wallpaper;

public class WallpaperDescription {
}
