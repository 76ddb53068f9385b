/*
 * Tests drawing and touch editing on the canvas. It covers the layer order of drawLayer across
 * items and tap selection through overlapping items. It checks dot positions on a linear
 * trajectory and how ControlPolygon snaps its offset handle. It also checks that dragged ellipse
 * and polygon controls are written back into a style's parameters, that the ring turns with time,
 * and that the linear point count resizes its parameters. Private state is read by reflection
 * through field, so the field names given here must match those classes.
 */
package com.mironia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;

import java.io.BufferedWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DrawingTest extends EditorFixture {
	/** An item that logs each drawLayer call and answers next[layer]. */
	private static class Layered implements GifItem {
		final String name; final int[] next; final List<String> log;
		Layered(String name, List<String> log, int... next) { this.name = name; this.log = log; this.next = next; }
		/**
		 * Returns the layer this item asks for next; -1 asks for none.
		 */
		public int drawLayer(double time, Canvas canvas, int layer, Scaler scaler) { log.add(name + layer); return next[layer]; }
		public View getQuickSettingsLayout(View.OnClickListener l) { return null; }
		public void setSelected(boolean value) { }
		public boolean isSelected() { return false; }
		public boolean isTouch(float x, float y, Scaler scaler) { return false; }
		public boolean onTouch(MotionEvent event, Scaler scaler) { return false; }
		public void fillSavingBuffer(BufferedWriter buffer, int version) { }
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	private static TrajectoryStyle style(GifItem group) throws Exception {
		return field(group, "trajectoryStyle");
	}

	/** Drags, on the canvas, the control under one model point to another. */
	private void drag(double x0, double y0, double x1, double y1) {
		assertTrue("a control is grabbed", touchAt(gifView, gifView.scaler, MotionEvent.ACTION_DOWN, x0, y0));
		touchAt(gifView, gifView.scaler, MotionEvent.ACTION_MOVE, x1, y1);
		touchAt(gifView, gifView.scaler, MotionEvent.ACTION_UP, x1, y1);
		idle();
	}

	private static void assertAt(double x, double y, Point p) {
		assertEquals(x, p.getX(), 1e-3);
		assertEquals(y, p.getY(), 1e-3);
	}

	@Test
	public void eachLayerIsDrawnOnEveryItemBeforeTheNextLowestRequestedLayer() {
		List<String> log = new ArrayList<>();
		// Each array has four entries because an item is drawn at every layer that is reached,
		// whatever it answered: A is asked for layer 3 although it answered -1.
		gifView.items.add(new Layered("A", log, 2, 2, -1, -1));
		gifView.items.add(new Layered("B", log, 1, 3, 3, -1));
		drawCanvas();
		// Trace: after layer 0, A asks for 2 and B for 1, so layer 1 is drawn on both. Then A asks
		// for 2 and B for 3, so layer 2 comes next. Then A answers -1 and B asks for 3, so layer 3
		// comes next. After that, both answer -1 and drawing stops.
		assertEquals(Arrays.asList("A0", "B0", "A1", "B1", "A2", "B2", "A3", "B3"), log);
	}

	@Test
	public void repeatedTapsOnOneSpotStepThroughOverlappingItems() {
		addItem(ELLIPTICAL);
		addItem(ELLIPTICAL);
		GifItem first = gifView.items.get(0), second = gifView.items.get(1);
		// (-35,0) lies on both default ellipses, so each further tap there passes the selection to
		// the next item under the point.
		tap(-35, 0);
		assertTrue(first.isSelected());
		assertFalse(second.isSelected());
		tap(-35, 0);
		assertFalse(first.isSelected());
		assertTrue(second.isSelected());
		tap(-35, 0); // no overlapping item follows the second one
		assertFalse(first.isSelected());
		assertFalse(second.isSelected());
	}

	@Test
	public void linearDotsWalkThePerimeterFromTheOffsetAndTurnWithTheGroup() {
		TrajectoryStyle square = new LinearTrajectoryStyle(null); // (-20,-20) (-20,-10) (-10,-10) (-10,-20)
		assertAt(-10, -14, square.getPointPosition(0, 0.6)); // 24 of 40: 4 along the third edge
		assertAt(10, -16, square.getPointPosition(0.25, 0.1)); // 14 of 40 at (-16,-10), turned a quarter
		assertAt(16, 10, square.getPointPosition(0.5, 0.85)); // 1.35 wraps to 14 of 40, turned a half
	}

	@Test
	public void theOffsetHandleSnapsToTheNearestEdgeAsAFractionOfThePerimeter() {
		ControlPolygon polygon = new ControlPolygon();
		for (double[] v : new double[][]{{0, 0}, {0, 10}, {10, 10}, {10, 0}})
			polygon.addPoint(new Point(v[0], v[1]));
		Scaler scaler = new Scaler(100, 200, 10);
		// A bare view forwards its touches to the polygon, so touchAt can drive the polygon
		// without the editor canvas.
		View view = new View(activity) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return polygon.onTouch(event, scaler);
			}
		};
		boolean[] dropped = {false};
		polygon.setOnDropListener(() -> dropped[0] = true);
		assertTrue(touchAt(view, scaler, MotionEvent.ACTION_DOWN, 0, 0)); // the handle starts on vertex 0
		touchAt(view, scaler, MotionEvent.ACTION_MOVE, 12, 5);
		touchAt(view, scaler, MotionEvent.ACTION_UP, 12, 5);
		// Dropped at (12,5), the handle snaps to the edge from (10,10) to (10,0), at its foot
		// (10,5). Along the perimeter from vertex 0 that is 10 + 10 + 5 = 25 of 40, so 0.625.
		assertEquals((10 + 10 + 5) / 40.0, polygon.getOffset(), 1e-9);
		assertTrue(dropped[0]);
		// the handle now sits at (10,5), out of reach of every vertex
		assertTrue(touchAt(view, scaler, MotionEvent.ACTION_DOWN, 10, 5));
	}

	@Test
	public void droppedEllipseControlsAreWrittenBackIntoTheStyle() throws Exception {
		addItem(ELLIPTICAL); // centre (20,0), axes 30 and 20, angle 0
		tap(-35, 0);
		List<ParametricValue> params = style(gifView.items.get(0)).getParameters();
		// The half axis grows from 10 to 15, so the second axis becomes 30.
		drag(20, 10, 20, 15); // end of the second axis
		// The centre moves to (0,25): its distance 25 becomes the centre radius, and its direction
		// of 90° becomes the group angle.
		drag(20, 0, 0, 25); // centre
		assertEquals(90, ((ConstantFloat) params.get(1)).getValue(), 1e-3); // group angle
		assertEquals(25, ((SimpleOscillation) params.get(2)).getValue(0), 1e-3); // centre radius
		assertEquals(30, ((SimpleOscillation) params.get(3)).getValue(0), 1e-3); // main axis
		assertEquals(30, ((SimpleOscillation) params.get(4)).getValue(0), 1e-3); // second axis
		// the ellipse keeps its absolute direction: 0° - 90° normalised into [0, 360)
		assertEquals(270, ((SimpleOscillation) params.get(5)).getValue(0), 1e-3);
	}

	@Test
	public void droppedPolygonControlsAreWrittenBackIntoTheStyle() throws Exception {
		addItem(LINEAR);
		tap(-20, -15);
		List<ParametricValue> params = style(gifView.items.get(0)).getParameters();
		// (-22,-15) snaps onto the edge from (-20,-20) to (-20,-10), 5 units along it, so the
		// offset is 5/40.
		drag(-20, -20, -22, -15); // the offset handle, onto the first edge
		drag(-10, -10, 0, 5); // the third vertex
		assertEquals(5 / 40.0, ((SimpleCycle) params.get(0)).getValue(0), 1e-6);
		assertAt(-20, -20, ((OscillatingPoint) params.get(2)).getValue(0));
		assertAt(-20, -10, ((OscillatingPoint) params.get(3)).getValue(0));
		assertAt(0, 5, ((OscillatingPoint) params.get(4)).getValue(0));
		assertAt(-10, -20, ((OscillatingPoint) params.get(5)).getValue(0));

		// a cancelled drag ends as a drop
		touchAt(gifView, gifView.scaler, MotionEvent.ACTION_DOWN, 0, 5);
		touchAt(gifView, gifView.scaler, MotionEvent.ACTION_MOVE, 5, 5);
		touchAt(gifView, gifView.scaler, MotionEvent.ACTION_CANCEL, 5, 5);
		assertAt(5, 5, ((OscillatingPoint) params.get(4)).getValue(0));

		// a loaded polygon keeps its offset when a vertex is dropped
		saveProject("polygon");
		gifView.items.clear();
		loadProject(0);
		tap(-20, -15);
		// The third vertex, saved at (5,5), is dragged after the reload; the offset read back must
		// still be 5/40.
		drag(5, 5, 10, 5);
		assertEquals(5 / 40.0, ((SimpleCycle) style(gifView.items.get(0)).getParameters().get(0)).getValue(0), 1e-6);
	}

	@Test
	public void theRingTurnsWithItsTimeRotation() throws Exception {
		addItem(RING); // radius 10 + 10 + 10*sin(turn * radial loops + time rotation)
		TestThing ring = (TestThing) gifView.items.get(0);
		((SimpleOscillation) field(ring, "radialWave")).setNbLoop(1);
		((SimpleCycle) field(ring, "timeRotation")).setNbLoop(1);
		assertEquals(Color.WHITE, pixelAt(drawCanvas(), -20, 0));
		gifView.exporting = true; // keeps the time: frame 15 of 60 turns the wave a quarter
		gifView.time = 15;
		Bitmap turned = drawCanvas();
		assertEquals(Color.WHITE, pixelAt(turned, -10, 0));
		assertEquals(Color.BLACK, pixelAt(turned, -20, 0));
	}

	@Test
	public void theNumberOfLinearPointsAddsAndRemovesPointsInTheDialogAndThePolygon() throws Exception {
		addItem(LINEAR);
		tap(-20, -15); // shows the quick settings, which build the advanced dialog
		TrajectoryGroup group = (TrajectoryGroup) gifView.items.get(0);
		TrajectoryStyle linear = style(group);
		ControlPolygon polygon = field(linear, "mControlPolygon");
		Spinner spinner = (Spinner) group.getAdvancedSettingsDialog().findViewById(R.id.spinner);
		// The spinner holds 6 entries ahead of the style's parameters, which are 2 fixed ones plus
		// one per point; the default is 4 points.
		assertEquals(6 + 2 + 4, spinner.getAdapter().getCount());

		((ConstantInt) linear.getParameters().get(1)).setValue(6);
		List<ParametricValue> params = linear.getParameters();
		assertEquals(2 + 6, params.size());
		assertEquals(6 + 2 + 6, spinner.getAdapter().getCount());
		// Parameter i is shown at spinner position i + 6, so parameters 6 and 7 are entries 12 and
		// 13.
		assertSame(params.get(6), spinner.getAdapter().getItem(12));
		assertSame(params.get(7), spinner.getAdapter().getItem(13));
		assertEquals(6, polygon.getNumPoints());

		((ConstantInt) linear.getParameters().get(1)).setValue(3);
		params = linear.getParameters();
		assertEquals(2 + 3, params.size());
		assertEquals(6 + 2 + 3, spinner.getAdapter().getCount());
		// With 3 points the last parameter is index 4, which sits at spinner entry 10.
		assertSame(params.get(4), spinner.getAdapter().getItem(10));
		assertEquals(3, polygon.getNumPoints());
	}
}
