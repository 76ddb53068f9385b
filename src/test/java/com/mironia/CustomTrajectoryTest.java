/*
 * Tests that the custom trajectory's formulas decide what the canvas shows. A formula typed in the
 * advanced dialog moves the dots, a malformed one shows an error and leaves the drawing as it was,
 * and the polar type redraws the default circle. The reloaded project must give the same save
 * text. openFormula must run before type, because it stores the dialog whose fields type looks up.
 */
package com.mironia;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class CustomTrajectoryTest extends EditorFixture {
	/**
	 * Set by openFormula and null before it, so type cannot run until the dialog has been opened.
	 */
	private Dialog dialog;

	// Selects the custom group, opens its advanced settings on the formula, then deselects it.
	private void openFormula() {
		tap(10, 0);
		click(R.id.advancesSettingsButton);
		dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.spinner)).setSelection(6);
		idle();
		tap(45, 45);
	}

	private void type(int field, String formula) {
		((MyEditText) dialog.findViewById(field)).setText(formula);
		idle();
	}

	/**
	 * Counts pixels whose red channels differ by more than 40; only a's size is walked, so b must
	 * be at least as large. Green and blue are ignored.
	 */
	private static int differences(Bitmap a, Bitmap b) {
		int count = 0;
		for (int x = 0; x < a.getWidth(); x++)
			for (int y = 0; y < a.getHeight(); y++)
				if (Math.abs(Color.red(a.getPixel(x, y)) - Color.red(b.getPixel(x, y))) > 40)
					count++;
		return count;
	}

	@Test
	public void formulasMoveTheDotsAndAnInvalidOneIsRefused() {
		addItem(CUSTOM);
		Bitmap circle = drawCanvas();
		assertNotEquals(Color.BLACK, pixelAt(circle, 10, 0)); // trajectory 0: radius 10
		assertNotEquals(Color.BLACK, pixelAt(circle, 0, -10));
		assertEquals(Color.BLACK, pixelAt(circle, 0, 0));

		openFormula();
		// With N = 0 and cos(T) = 1 this gives 10 - 50 = -40, so the dot that sat at (10,0) is now
		// drawn at (-40,0).
		type(R.id.xEditText, "(30*N+10)*cos(T)-50");
		Bitmap moved = drawCanvas();
		assertEquals(Color.BLACK, pixelAt(moved, 10, 0));
		assertNotEquals(Color.BLACK, pixelAt(moved, -40, 0));

		// The unclosed parenthesis makes the formula invalid.
		type(R.id.xEditText, "(30*N+10)*cos(");
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.errorText).getVisibility());
		// The refused formula keeps the previous formula in use, so the drawing matches the moved
		// one pixel for pixel.
		assertTrue(drawCanvas().sameAs(moved));
	}

	@Test
	public void polarFormulasDrawTheSameCircleAndAreSavedAndLoaded() throws Exception {
		CustomParametricValue unedited = new CustomParametricValue("f");
		unedited.eqType = CustomParametricValue.equationType.POLAR;
		assertEquals(10, unedited.getValue(0, 0).getX(), 1e-9); // r = 30*N+10 at θ = 0

		addItem(CUSTOM);
		Bitmap cartesian = drawCanvas();
		openFormula();
		// the type spinner of the formula's layout, under the dialog's own spinner
		((Spinner) dialog.findViewById(R.id.receptorLayout).findViewById(R.id.spinner)).setSelection(1);
		idle();
		// The polar default must trace the same circle as the cartesian one; fewer than 20 pixels
		// with a different red are tolerated.
		assertTrue(differences(cartesian, drawCanvas()) < 20);

		type(R.id.yEditText, "T+0.25");
		// Captured before the save so the text after clearing the items and loading can only match
		// if it came from the file.
		String saved = project();
		saveProject("custom");
		gifView.items.clear();
		loadProject(0);
		assertEquals(saved, project());
	}
}
