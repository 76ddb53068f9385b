package com.mironia;

import android.app.Dialog;
import android.graphics.Color;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

public class ColorTest extends EditorFixture {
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
		settingsBar.getChildAt(0).findViewById(R.id.chosenColorView).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.cancelButton).performClick();
		idle();
		assertNear(0xFF336699, gifView.backgroundColor.getValue());
	}
}
