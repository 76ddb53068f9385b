/*
 * Checks the background color parameter. setValue followed by getValue must return each color
 * within one step per byte, and opening and then cancelling the color dialog must leave the color
 * unchanged.
 */
package com.mironia;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

public class ColorTest extends EditorFixture {
	/**
	 * Compares each of the four bytes from blue up to alpha and allows a difference of one. For
	 * example, 0x66 against 0x67 passes.
	 */
	private static void assertNear(int expected, int actual) {
		for (int shift = 0; shift < 32; shift += 8)
			assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) <= 1);
	}

	@Test
	public void setValueKeepsTheColor() {
		for (int color : new int[]{0xFF336699, 0xFF00FF00, Color.BLACK}) {
			gifView.backgroundColor.setValue(color);
			assertNear(color, gifView.backgroundColor.getValue());
		}
	}

	@Test
	public void cancellingTheColorDialogKeepsTheColor() {
		gifView.backgroundColor.setValue(0xFF336699);
		ViewGroup settingsBar = (ViewGroup) activity.findViewById(R.id.settingsBar);
		// The first child of the bar is the background color layout, because
		// restoreGlobalSettingsLayout adds it first.
		settingsBar.getChildAt(0).findViewById(R.id.chosenColorView).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View bar = dialog.findViewById(R.id.luminosityBar);
		Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(drawn));
		// the luminosity bar runs from black, not from the checkerboard that shows through
		assertTrue(Color.red(drawn.getPixel(bar.getWidth() / 5, bar.getHeight() / 2)) < 0x60);
		dialog.findViewById(R.id.cancelButton).performClick();
		idle();
		assertNear(0xFF336699, gifView.backgroundColor.getValue());
	}
}
