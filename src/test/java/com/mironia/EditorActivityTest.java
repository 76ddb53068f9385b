/*
 * Tests the editor activity end to end. It checks the start state and that each item kind is added
 * and drawn. It checks that selection swaps the settings bar and that animation advances time and
 * stops on a touch. It checks that a project saved and reloaded gives the same save text and that
 * broken files are refused. Each test starts from a fresh editor set up by EditorFixture.
 */
package com.mironia;

import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditorActivityTest extends EditorFixture {
	private LinearLayout settingsBar() {
		return (LinearLayout) activity.findViewById(R.id.settingsBar);
	}

	@Test
	public void startsWithTheGlobalSettings() {
		// With nothing selected the settings bar holds two children; the deselect test expects
		// that count again.
		assertEquals(2, settingsBar().getChildCount());
		assertEquals(gifView.getWidth(), gifView.getHeight());
		// The canvas is square, with a side of Util.dimension cut to an int.
		assertEquals((int) Util.dimension, gifView.getWidth());
	}

	@Test
	public void eachItemKindIsAddedAndDrawn() {
		// a point of each kind's default drawing: the ellipse of trajectory 0, the linear square,
		// the custom circle of trajectory 0 and the ring
		double[][] points = {{35, 0}, {-20, -15}, {10, 0}, {20, 0}};
		// kind indexes points, so the rows must stay in the order ELLIPTICAL, LINEAR, CUSTOM,
		// RING.
		for (int kind = ELLIPTICAL; kind <= RING; kind++) {
			gifView.items.clear();
			// The pixel must be black before the item is added, so the later non-black check
			// proves the new item drew it.
			assertEquals(Color.BLACK, pixelAt(drawCanvas(), points[kind][0], points[kind][1]));
			addItem(kind);
			assertEquals(1, gifView.items.size());
			assertNotEquals("kind " + kind, Color.BLACK, pixelAt(drawCanvas(), points[kind][0], points[kind][1]));
		}
	}

	@Test
	public void aTapSelectsAnItemAndATapOnEmptyCanvasRestoresTheGlobalSettings() {
		addItem(LINEAR);
		tap(-20, -15);
		assertTrue(gifView.items.get(0).isSelected());
		assertNotNull(settingsBar().findViewById(R.id.advancesSettingsButton));
		tap(40, 40);
		assertFalse(gifView.items.get(0).isSelected());
		assertNull(settingsBar().findViewById(R.id.advancesSettingsButton));
		assertEquals(2, settingsBar().getChildCount());
	}

	@Test
	public void playAdvancesTimeAndATouchStopsIt() {
		addItem(ELLIPTICAL);
		click(R.id.animateButton);
		assertTrue(gifView.getAnimating());
		// Three delays of idling advance time by exactly three frames.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Util.delay * 3));
		assertEquals(3, gifView.time);
		tap(45, 45);
		assertFalse(gifView.getAnimating());
		// Once stopped, idling no longer advances anything, and time reads 0 after the next draw.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Util.delay * 3));
		drawCanvas();
		assertEquals(0, gifView.time);
	}

	@Test
	public void saveThenLoadGivesTheProjectBack() throws Exception {
		addItem(ELLIPTICAL);
		addItem(LINEAR);
		addItem(CUSTOM);
		gifView.setNbFrame(25);
		gifView.backgroundColor.setValue(0xFF336699);
		String saved = project();
		saveProject("project");
		gifView.items.clear();
		// Frame count and background are changed so the comparison can only pass if they come from
		// the file.
		gifView.setNbFrame(60);
		gifView.backgroundColor.setValue(Color.BLACK);
		assertEquals(activity.getString(R.string.loading_success), loadProject(0));
		assertEquals(saved, project());
		assertEquals(25, gifView.getNbFrame());
	}

	@Test
	public void aBadOrCutFileIsNotLoaded() throws Exception {
		addItem(ELLIPTICAL);
		String before = project();
		File folder = new File(Environment.getExternalStorageDirectory(), "miroNia/cgf");
		// a bad second line, an empty file, an empty line, a missing item
		for (String text : new String[]{"1\nx\n60\n0\n0\n", "", "1\n\n", "1\nn\n60\n0\n1\n"}) {
			try (FileWriter out = new FileWriter(new File(folder, "bad.cgf"))) {
				out.write(text);
			}
			// The toast of the previous load is cleared, because loadProject waits for the first
			// toast it sees.
			ShadowToast.reset();
			assertEquals(activity.getString(R.string.loading_error), loadProject(0));
			// A failed load leaves the current project untouched.
			assertEquals(before, project());
		}
	}
}
