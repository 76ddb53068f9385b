/*
 * Tests GIF export through the export dialog. It checks that the written frames match what the
 * editor draws at that size, that a size above 2048 is refused, and that an existing file name
 * raises a question instead of overwriting. export fills the name, size and delay fields and
 * presses the dialog's own export button. The end of an export is found by polling the title of
 * the latest alert.
 */
package com.mironia;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExportTest extends EditorFixture {
	private final File folder = new File(Environment.getExternalStorageDirectory(), "miroNia/gif");

	private void export(String name, String size) {
		click(R.id.exportButton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.fileNameEditText)).setText(name);
		((EditText) dialog.findViewById(R.id.imageSizeEditText)).setText(size);
		((EditText) dialog.findViewById(R.id.delayEditText)).setText("100");
		dialog.findViewById(R.id.exportButton).performClick();
		idle();
	}

	private String latestAlertTitle() {
		return shadowOf(latestAlert()).getTitle().toString();
	}

	@Test
	public void exportWritesTheFramesOfTheProject() throws Exception {
		addItem(ELLIPTICAL);
		addItem(RING);
		gifView.setNbFrame(3);
		export("anim", "64");
		String finished = activity.getString(R.string.gif_creation_finished);
		// The export finishes off the test thread, so the main looper is idled until the finished
		// title appears.
		idleUntil(() -> finished.equals(latestAlertTitle()));

		GifDecoder gif = new GifDecoder(new File(folder, "anim.gif").getPath());
		assertEquals(3, gif.frameCount);
		// As in the ring test, exporting keeps the time set below, so frame i is drawn at time i.
		gifView.exporting = true;
		for (int i = 0; i < 3; i++) {
			Bitmap frame = gif.getFrame(i);
			assertEquals(64, frame.getWidth());
			assertEquals(64, frame.getHeight());
			// Alpha is forced to opaque so only the colour is compared; the corner is background.
			assertEquals(Color.BLACK, frame.getPixel(0, 0) | 0xFF000000);
			// the frame as the editor draws it at that size
			Bitmap drawn = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
			gifView.time = i;
			gifView.draw(new Canvas(drawn));
			int close = 0, colored = 0;
			for (int x = 0; x < 64; x++)
				for (int y = 0; y < 64; y++) {
					int a = frame.getPixel(x, y), b = drawn.getPixel(x, y);
					// A summed channel difference under 60 counts as close, which leaves room for
					// the palette reducing the drawn colours.
					if (Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 60)
						close++;
					if ((b & 0xFFFFFF) != 0)
						colored++;
				}
			// More than 300 lit pixels makes sure the match is not just two empty black frames.
			assertTrue(colored > 300);
			// 97% of 4096 pixels, that is more than 3973 close pixels.
			assertTrue("frame " + i + ": " + close, close > 64 * 64 * 97 / 100);
		}
	}

	@Test
	public void aSizeAbove2048IsRefused() {
		export("big", "4096");
		assertEquals(activity.getString(R.string.invalid_image_file), latestAlertTitle());
		assertFalse(new File(folder, "big.gif").exists());
	}

	@Test
	public void anExistingNameAsksBeforeOverwriting() throws Exception {
		folder.mkdirs();
		File existing = new File(folder, "anim.gif");
		assertTrue(existing.createNewFile());
		export("anim", "64");
		assertTrue(latestAlertTitle().endsWith(activity.getString(R.string.gif_already_exists)));
		// Length 0 shows the empty file was not replaced.
		assertEquals(0, existing.length());
	}
}
