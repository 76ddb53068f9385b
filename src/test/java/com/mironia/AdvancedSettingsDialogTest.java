/*
 * Robolectric tests of the advanced settings dialog, built on EditorFixture. One checks that the
 * spinner and the single parameter layout under it stay on the same parameter while parameters are
 * added and removed. The other checks that a linear group's point coordinate field fits its text
 * and that typing into it reaches the saved project.
 */
package com.mironia;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AdvancedSettingsDialogTest extends EditorFixture {
	private AdvancedSettingsDialog dialog;
	private Spinner spinner;

	/** The parameter shown under the spinner and the one the spinner shows. */
	private void assertShown(String name) {
		// idle runs before checking, so the spinner's selection change has reached the receptor
		// layout.
		idle();
		LinearLayout receptor = (LinearLayout) dialog.findViewById(R.id.receptorLayout);
		assertEquals(1, receptor.getChildCount());
		assertEquals(name + " :", ((TextView) receptor.findViewById(R.id.nameTextView)).getText().toString());
		assertEquals(name, spinner.getSelectedItem().toString());
	}

	@Test
	public void theSelectionIsKeptRightWhenParametersAreAddedAndRemoved() {
		ConstantInt[] p = new ConstantInt[5];
		ArrayList<ParametricValue> list = new ArrayList<>();
		for (int i = 0; i < p.length; i++)
			p[i] = new ConstantInt(String.valueOf((char) ('A' + i)), ConstantInt.layoutType.FREE);
		for (int i = 0; i < 4; i++)
			list.add(p[i]);
		dialog = new AdvancedSettingsDialog(activity);
		dialog.updateParameterList(list);
		dialog.show();
		spinner = (Spinner) dialog.findViewById(R.id.spinner);
		assertShown("A");
		spinner.setSelection(2);
		assertShown("C");

		dialog.addParameter(p[4]); // A B C D E
		assertShown("C");
		dialog.removeParameter(p[0]); // B C D E: an earlier removal keeps the item
		assertShown("C");
		dialog.removeParameter(p[2]); // B D E: the selected one falls back to the first
		assertShown("B");
		spinner.setSelection(2);
		assertShown("E");
		dialog.updateParameterList(new ArrayList<>(Arrays.asList(p[0]))); // A, and at once
		dialog.addParameter(p[4]); // A E, before the spinner tells its new selection
		assertShown("A");

		dialog.removeParameter(p[0]);
		dialog.removeParameter(p[4]);
		idle();
		assertEquals(0, ((LinearLayout) dialog.findViewById(R.id.receptorLayout)).getChildCount());
		// Once every parameter is removed, nothing is shown and the spinner has no selection.
		assertNull(spinner.getSelectedItem());
	}

	@Test
	@Config(qualifiers = "w360dp-h720dp")
	public void aPointsCoordinatesAreWideEnoughToReadAndTypeIn() throws Exception {
		addItem(LINEAR);
		tap(-20, -15);
		click(R.id.advancesSettingsButton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.spinner)).setSelection(8); // Point 1
		idle();
		LinearLayout coordinates = (LinearLayout) dialog.findViewById(R.id.coordinateLayout);
		MyEditText x = (MyEditText) coordinates.findViewById(R.id.cteEditText);
		// The field's width minus its padding must exceed the drawn width of "-20.0".
		assertTrue(x.getWidth() > x.getPaddingLeft() + x.getPaddingRight() + x.getPaint().measureText("-20.0"));
		x.setText("12");
		idle();
		// The typed 12 must appear as 12.0 in the project text once idle has run.
		assertTrue(project().contains("<<<-50.0;50.0;12.0>;<-50.0;50.0;-20.0>>"));
	}
}
