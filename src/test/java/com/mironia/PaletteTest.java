/*
 * Tests the median cut quantiser and the rainbow colour. A picture of 256 distinct colours keeps
 * them exactly, any other colour maps to its nearest palette entry by summed channel distance, and
 * a rare colour gets an entry of its own. entry reads the palette as RGB byte triples, and the
 * rainbow check compares against a table built from the same settings.
 */
package com.mironia;

import android.app.AlertDialog;

import org.junit.Test;

import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertEquals;

public class PaletteTest extends EditorFixture {
	private static int entry(byte[] palette, int k) {
		return (palette[3 * k] & 0xFF) << 16 | (palette[3 * k + 1] & 0xFF) << 8 | (palette[3 * k + 2] & 0xFF);
	}

	private static int distance(int a, int b) {
		int d = 0;
		for (int shift = 0; shift < 24; shift += 8)
			d += Math.abs((a >> shift & 0xFF) - (b >> shift & 0xFF));
		return d;
	}

	@Test
	public void aPictureOf256ColoursIsKeptExactAndOtherColoursGoToTheNearestEntry() {
		// A dialog is placed in ExportDialog.waitingAlertDialog before process runs, and idle then
		// runs what is queued on the main looper.
		ExportDialog.waitingAlertDialog = new AlertDialog.Builder(activity).create();
		int[] picture = new int[256 * 4];
		int n = 0;
		// Blue equals k, so all 256 colours differ. Colour k appears k % 4 + 1 times, giving n =
		// 64·(1+2+3+4) = 640.
		for (int k = 0; k < 256; k++) // 256 distinct colours, seen 1 to 4 times
			for (int r = 0; r <= k % 4; r++)
				picture[n++] = 0xFF000000 | (k * 97 & 0xFF) << 16 | (k * 53 & 0xFF) << 8 | k;
		MedianCutQuant quant = new MedianCutQuant(Arrays.copyOf(picture, n));
		byte[] palette = quant.process();
		idle();
		for (int i = 0; i < n; i++)
			assertEquals(picture[i] & 0xFFFFFF, entry(palette, quant.map(picture[i])));

		Random random = new Random(7);
		for (int i = 0; i < 200; i++) {
			int colour = 0xFF000000 | random.nextInt(0x1000000), nearest = Integer.MAX_VALUE;
			for (int k = 0; k < 256; k++)
				nearest = Math.min(nearest, distance(colour, entry(palette, k)));
			assertEquals(nearest, distance(colour, entry(palette, quant.map(colour))));
		}
	}

	@Test
	public void aColourBeyondThe256MostFrequentGetsAnEntryOfItsOwn() {
		ExportDialog.waitingAlertDialog = new AlertDialog.Builder(activity).create();
		int[] picture = new int[2 * 256 + 1];
		for (int i = 0; i < 2 * 256; i++) // 256 greys, seen twice each
			picture[i] = 0xFF000000 | (i / 2) * 0x010101;
		picture[2 * 256] = 0xFFFF0000; // red, seen once, first put in the bucket of black
		MedianCutQuant quant = new MedianCutQuant(picture);
		byte[] palette = quant.process();
		idle();
		assertEquals(0xFF0000, entry(palette, quant.map(0xFFFF0000)));
	}

	@Test
	public void aRainbowIsSweptNbLoopTimesPerUnit() throws Exception {
		// nbLoop 2 over the full-saturation circle that setRainbowColors selects
		RainbowColor rainbow = new RainbowColor("dots",
				new StringBuffer("<<1;10;2>;<r;0.0;1.0;0.0;0.0;0.0;2.0;2.0;0.0>>"), 1);
		int[] table = RainbowColor.computeRainbowColors(0, 0, 2, 2, 0, 0, 1, 0);
		assertEquals(table[153], rainbow.getValue(0.3)); // 0.6 of 256
		assertEquals(table[153], rainbow.getValue(0.8)); // 1.6 wraps to 0.6
	}
}
