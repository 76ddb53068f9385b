/*
 * Writes a two-frame GIF with GifEncoder into the folder the background dialog lists, and chooses
 * it as the background. It then checks drawn pixels: the first frame shows behind a ring, the
 * second frame shows at a later time, choosing none leaves black, and loading the saved project
 * brings the GIF back.
 */
package com.mironia;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class BackgroundTest extends EditorFixture {
	@Test
	public void aChosenGifIsDrawnBehindTheItemsAndKeptBySaveAndLoad() throws Exception {
		// a GIF of two frames in the folder that the export writes to: red over blue, then blue
		File folder = new File(Environment.getExternalStorageDirectory(), "miroNia/gif");
		folder.mkdirs();
		ExportDialog.waitingAlertDialog = new AlertDialog.Builder(activity).create();
		GifEncoder encoder = new GifEncoder();
		encoder.start(new FileOutputStream(new File(folder, "background.gif")));
		Bitmap frame = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.BLUE);
		int[] red = new int[16 * 8];
		Arrays.fill(red, Color.RED);
		// Rows 0 to 7 of the 16 turn red, so the top half is red and the bottom half stays blue.
		frame.setPixels(red, 0, 16, 0, 0, 16, 8);
		encoder.addFrame(frame);
		frame.eraseColor(Color.BLUE);
		encoder.addFrame(frame);
		encoder.finish();

		addItem(RING);
		click(R.id.backgroundButton);
		// Entry 1 is the first GIF after the "none" entry, here the only one.
		chooseItem(1);
		Bitmap canvas = drawCanvas();
		assertEquals(Color.RED, pixelAt(canvas, 0, 25));
		assertEquals(Color.WHITE, pixelAt(canvas, 20, 0)); // the ring, in front
		gifView.exporting = true; // keeps the time: frame 30 of 60 shows the second GIF frame
		gifView.time = 30;
		assertEquals(Color.BLUE, pixelAt(drawCanvas(), 0, 25));
		gifView.exporting = false;

		saveProject("with background");
		click(R.id.backgroundButton);
		chooseItem(0);
		// Entry 0 clears the decoder.
		assertNull(Util.gifDecoder);
		assertEquals(Color.BLACK, pixelAt(drawCanvas(), 0, 25));

		// Reloads the project saved above; its background line brings the GIF back.
		loadProject(0);
		assertEquals(Color.RED, pixelAt(drawCanvas(), 0, 25));
	}
}
