/*
 * Robolectric tests drive Main through its buttons and options menu and check that the picture
 * shown matches the asset picture numbered 1 to 110, that stepping wraps at both ends, and that
 * setting the wallpaper and saving to external storage use that picture. The current position
 * lives in TheApplication.mCurPos, which all Main instances share, so tests set it directly before
 * a launch or tap. tap expects each button to finish the current Main and start a new one, which
 * it then launches itself. finishWork must run after a menu action and before checking the dialog,
 * the toast or the written result.
 */
package com.hk.mivedor.app10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The app run as its host runs it: Robolectric reads the manifest, creates TheApplication and
 * launches Main.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {

	private static Main launch(Intent intent) {
		return Robolectric.buildActivity(Main.class, intent).setup().get();
	}

	/**
	 * Decodes "<pos>.jpg" from the app's assets on its own, so sameAs can compare it with the
	 * bitmap in the view.
	 */
	private static Bitmap asset(Main main, int pos) throws Exception {
		try (InputStream is = main.getAssets().open(pos + ".jpg")) {
			return BitmapFactory.decodeStream(is);
		}
	}

	private static Bitmap shown(Main main) {
		ImageView view = main.findViewById(R.id.photo_view);
		// The cast assumes the view holds a BitmapDrawable and throws ClassCastException
		// otherwise.
		return ((BitmapDrawable)view.getDrawable()).getBitmap();
	}

	private static void assertShows(Main main, int pos) throws Exception {
		assertTrue("picture " + pos, asset(main, pos).sameAs(shown(main)));
	}

	/** Taps a button and opens the Main that it starts. */
	private static Main tap(Main main, int id) {
		main.findViewById(id).performClick();
		// The button must finish the current Main as well as start the next one.
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		return launch(next);
	}

	/** Waits, with a bound, for Main's worker threads, then runs what they posted. */
	private static void finishWork() throws InterruptedException {
		// The worker threads are found by type among all live threads. The 10-second join with the
		// isAlive check turns a hung worker into a test failure instead of a blocked run.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof Main.WallpaperThread || t instanceof Main.SavePhotoThread) {
				t.join(10000);
				assertFalse(t.isAlive());
			}
		}
		// Runs what the workers posted to the main looper, such as closing the dialog or showing
		// the toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensOnFirstPicture() throws Exception {
		Main main = launch(null);
		assertEquals(1, main.mTheApp.mCurPos);
		assertShows(main, 1);
	}

	@Test
	public void nextShowsFollowingPictureAndWrapsAfterLast() throws Exception {
		Main second = tap(launch(null), R.id.next_image);
		assertEquals(2, second.mTheApp.mCurPos);
		assertShows(second, 2);

		// With the shared position at 110, the last picture, the next tap must wrap to 1.
		second.mTheApp.mCurPos = 110;
		Main first = tap(second, R.id.next_image);
		assertEquals(1, first.mTheApp.mCurPos);
		assertShows(first, 1);
	}

	@Test
	public void previousWrapsFromFirstToLastAndStepsBack() throws Exception {
		// Starting from 1, previous wraps to 110, and the next tap steps to 109.
		Main last = tap(launch(null), R.id.prev_image);
		assertEquals(110, last.mTheApp.mCurPos);
		assertShows(last, 110);

		Main before = tap(last, R.id.prev_image);
		assertEquals(109, before.mTheApp.mCurPos);
		assertShows(before, 109);
	}

	@Test
	public void setAsWallpaperSetsShownPictureAndClosesDialog() throws Exception {
		Main main = launch(null);
		// Set again after a save, which shows the first wallpaper dialog once more.
		for (int item : new int[] {Menu.FIRST, Menu.FIRST + 1, Menu.FIRST}) {
			// Menu.FIRST sets the wallpaper and Menu.FIRST + 1 saves the picture.
			shadowOf(main).clickMenuItem(item);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			finishWork();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		// The shadow keeps the bitmap last set for the system wallpaper.
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(main)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertTrue(asset(main, 1).sameAs(wallpaper));
	}

	@Test
	public void saveToSdcardWritesShownPictureAndReplacesEarlierCopy() throws Exception {
		((TheApplication)RuntimeEnvironment.getApplication()).mCurPos = 7;
		Main main = launch(null);
		File f = new File(Environment.getExternalStorageDirectory(), "ExampleGallery10_7.jpg");
		// JPEG re-encoding is lossy, so one pixel is compared per channel with a tolerance instead
		// of using sameAs.
		int picture = asset(main, 7).getPixel(60, 40);

		// On the first pass no file exists. On the second pass non-image bytes sit at the path, so
		// the decode below passes only if the save replaced them.
		for (String earlier : new String[] {null, "an earlier copy"}) {
			if (earlier != null) {
				try (FileOutputStream out = new FileOutputStream(f)) {
					out.write(earlier.getBytes());
				}
			}
			shadowOf(main).clickMenuItem(Menu.FIRST + 1);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			finishWork();

			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals("Saved to " + f.getPath(), ShadowToast.getTextOfLatestToast());
			int saved;
			try (InputStream in = new FileInputStream(f)) {
				saved = BitmapFactory.decodeStream(in).getPixel(60, 40);
			}
			// Shifts 0, 8 and 16 take the blue, green and red bytes and skip alpha. For example,
			// 0xFF336699 at shift 8 gives 0x66.
			for (int shift = 0; shift < 24; shift += 8) {
				// The ints widen to doubles, so each channel may differ by up to 2.
				assertEquals((picture >> shift) & 0xff, (saved >> shift) & 0xff, 2);
			}
		}
	}
}
