/*
 * Unit checks of the geometry and value classes. They cover Point's polar and cartesian forms and
 * angle normalisation, and how Scaler maps points both ways. They also cover SimpleCycle wrapping,
 * Sinusoid amplitude clamping and centre moves, the middle value of SlideBar, and how constants
 * clamp and read typed text. The views that are built need the fixture's activity.
 */
package com.mironia;

import android.view.MotionEvent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GeometryTest extends EditorFixture {
	private static final double D = 1e-9;

	@Test
	public void pointPolarAndCartesianAgree() {
		Point p = new Point(0, -1);
		assertEquals(1, p.getRadius(), D);
		// The angle of (0,-1), -π/2, is given in [0, 2π) as 3π/2.
		assertEquals(3 * Math.PI / 2, p.getTheta(), D);
		assertEquals(0, p.getX(), D);
		assertEquals(-1, p.getY(), D);

		p.setPolarCoordinates(2, -Math.PI / 2);
		assertEquals(3 * Math.PI / 2, p.getTheta(), D);

		// rectify turns a negative radius positive and adds π: 3π/2 + π wraps to π/2.
		p.setPolarCoordinates(-2, 3 * Math.PI / 2);
		p.rectify();
		assertEquals(2, p.getRadius(), D);
		assertEquals(Math.PI / 2, p.getTheta(), D);
	}

	@Test
	public void scalerMapsModelToDisplayAndBack() {
		Scaler scaler = new Scaler(100, 50, 2);
		Point model = new Point(3, 4);
		// Display x = 100 + 2·3 = 106 and y = 50 − 2·4 = 42, so model y grows upwards on the
		// display.
		assertEquals(106, scaler.getDisplayX(model), 1e-4);
		assertEquals(42, scaler.getDisplayY(model), 1e-4);
		Point back = scaler.getModelPoint(106, 42);
		assertEquals(3, back.getX(), 1e-4);
		assertEquals(4, back.getY(), 1e-4);

		Point shown = scaler.getModelPoint(120, 10);
		assertEquals(120, scaler.getDisplayX(shown), 1e-4);
		assertEquals(10, scaler.getDisplayY(shown), 1e-4);
	}

	@Test
	public void simpleCycleWrapsIntoTheUnitInterval() {
		SimpleCycle cycle = new SimpleCycle("c");
		cycle.setNbLoop(2);
		cycle.initVal(0.25);
		// Two loops from 0.25: 0.25 + 2·0.6 = 1.45 wraps to 0.45, and 0.25 − 2·0.5 = −0.75 wraps
		// to 0.25.
		assertEquals(0.45, cycle.getValue(0.6), 1e-6);
		assertEquals(0.25, cycle.getValue(-0.5), 1e-6);
	}

	@Test
	public void sinusoidClampsAndMovesItsCentre() {
		Sinusoid s = new Sinusoid("s");
		s.setMaxAmplitude(20);
		// 35 is clamped to the maximum 20. At a quarter period the value is the full amplitude,
		// since value = amplitude·sin(2πt + phase) + centre with phase 0.
		s.setAmplitude(35);
		assertEquals(20, s.getValue(0.25), D);
		s.setAmplitude(-35);
		assertEquals(-20, s.getValue(0.25), D);

		s.setCenterValue(2);
		s.setAmplitude(-5);
		// Centre 2 and amplitude 5 reach only [-3, 7], so a start value of 9 is held at 7 and -9
		// at -3.
		s.setInitValue(9);
		assertEquals(7, s.getValue(0), D);
		s.setInitValue(-9);
		assertEquals(-3, s.getValue(0), D);

		s = new Sinusoid("s");
		s.setAmplitude(10);
		s.setInitValue(5); // phase π/6
		// The phase is kept and the centre moves instead: 12 − 10·sin(π/6) = 7.
		s.changeFromNewInitVal(12);
		assertEquals(7, s.getCenterValue(), D);
		assertEquals(12, s.getValue(0), D);
		assertEquals(10 * Math.cos(Math.PI / 6) + 7, s.getValue(0.25), D);
		s.setAmplitude(20); // the start value stays where it was moved
		assertEquals(12, s.getValue(0), D);
	}

	@Test
	public void aSlideBarFromMinusOneToOneHasZeroInItsMiddle() {
		SlideBar bar = new SlideBar(activity);
		bar.layout(0, 0, 400, 100);
		bar.setMinValue(-1);
		// The bar is 400 wide, so a touch at x = 200 is its middle: (−1 + 1)/2 = 0.
		bar.setMaxValue(1);
		double[] chosen = {Double.NaN};
		bar.setOnValueChangeListener(value -> chosen[0] = value);
		assertTrue(bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0)));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 10, 0));
		assertEquals(0, chosen[0], 1e-6);
	}

	@Test
	public void constantsClampAndAcceptACommaTyped() {
		ConstantInt integer = new ConstantInt("i", ConstantInt.layoutType.FREE);
		integer.setMinVal(-5);
		integer.setMaxVal(8);
		integer.setValue(20);
		assertEquals(8, integer.getValue());
		integer.setValue(-9);
		assertEquals(-5, integer.getValue());
		((MyEditText) integer.getSettingsLayout().findViewById(R.id.valueEditText)).setText("3,7");
		// The whole part of "3,7" is kept.
		assertEquals(3, integer.getValue());

		ConstantFloat real = new ConstantFloat("f", false, true); // range 0 to 10
		real.setValue(12);
		assertEquals(10, real.getValue(), 1e-6);
		real.setValue(-1);
		assertEquals(0, real.getValue(), 1e-6);
		((MyEditText) real.getSettingsLayout().findViewById(R.id.cteEditText)).setText("2,5");
		// The comma is read as a decimal point.
		assertEquals(2.5, real.getValue(), 1e-6);
	}
}
