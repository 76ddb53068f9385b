/*
 * Draws one closed curve in polar form around a movable center, and lets the editor select it and
 * open its settings. Six parametric values set the shape and look. Each calls back into
 * OnParameterChange, which asks the shared gif view to redraw. On each draw of layer 0, the radius
 * at angle theta is timeWave at the current cycle plus radialWave read at theta plus the
 * timeRotation offset, sampled every degree from 0 to 360. Hit testing rebuilds the same radius at
 * time 0 and compares it with the touch distance from the center. The quick settings row is one
 * static layout shared by every instance.
 */
package com.mironia;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;

public class TestThing implements GifItem, ParametricValue.OnParameterChangeListener
{
	private boolean isSelected = false;
	private AdvancedSettingsDialog mAdvancedSettingsDialog;
	/**
	 * Static, so it is built once and reused by every TestThing; setupQuickSettingsLayout only
	 * rewires the button listener for each instance.
	 */
	private static LinearLayout testThingQuickSettingsLayout = null;

	private SimpleOscillation radialWave, timeWave;
	private ConstantPoint center;
	private ConstantColor lineColor;
	private ConstantFloat lineThickness;

	private SimpleCycle timeRotation;

	private Paint paint;

	public TestThing()
	{
		// Util.editorActivity must already be set before any TestThing is created.
		mAdvancedSettingsDialog = new AdvancedSettingsDialog(Util.editorActivity);

		radialWave = new SimpleOscillation("Radial wave", true);
		radialWave.setMaxAmplitude(30);
		radialWave.setMinMaxNbLoop(0, 20);
		radialWave.setMeanValue(20);
		radialWave.setOnChangeListener(this);

		timeWave = new SimpleOscillation("Time wave", true);
		timeWave.setMaxAmplitude(30);
		timeWave.setMinMaxNbLoop(0, 20);
		timeWave.setMeanValue(20);
		timeWave.setOnChangeListener(this);

		lineColor = new ConstantColor("Line color");
		lineColor.setValue(Color.WHITE);
		lineColor.setOnChangeListener(this);

		lineThickness = new ConstantFloat("Line thickness", false, true);
		lineThickness.setMinVal(0);
		lineThickness.setMaxVal(10);
		lineThickness.setValue(1);
		lineThickness.setOnChangeListener(this);

		center = new ConstantPoint("Center coordinates");
		center.setBoundaries(-50, 50, -50, 50);
		center.setValue(0, 0);
		center.setOnChangeListener(this);

		timeRotation = new SimpleCycle("Time rotation");
		timeRotation.setMinMaxNbLoop(0, 20);
		timeRotation.setMinMax(0, 360);
		timeRotation.setOnChangeListener(this);

		ArrayList<ParametricValue> list = new ArrayList<>();
		list.add(radialWave);
		list.add(timeWave);
		list.add(lineColor);
		list.add(lineThickness);
		list.add(center);
		list.add(timeRotation);

		mAdvancedSettingsDialog.updateParameterList(list);
		mAdvancedSettingsDialog.setTitle("Advanced settings");
	}

	@Override
	public int drawLayer(double timeCycleCompletion, Canvas canvas, int layer,
			Scaler scaler)
	{
		// Only layer 0 draws anything; whatever layer is asked for, the method returns -1.
		if (layer == 0)
		{
			// The Paint is created on the first draw and reused, with its style, color and width
			// set again on every call.
			if (paint == null)
			{
				paint = new Paint();
				paint.setAntiAlias(true);
			}

			Path myPath = new Path();
			double theta0 = timeRotation.getValue(timeCycleCompletion);
			double radius0 = timeWave.getValue(timeCycleCompletion) + radialWave.getValue(theta0);
			Point point = new Point();
			// The first point lies at angle 0, so radialWave is read at theta0 alone, the same
			// value the loop would give for theta 0.
			point.setPolarCoordinates(radius0, 0);
			point.translate(center.getValue());
			float x0 = scaler.getDisplayX(point);
			float y0 = scaler.getDisplayY(point);
			myPath.moveTo(x0, y0);

			// Steps one degree at a time; theta 360 ends on the same direction as the start point,
			// so 361 points make up the outline.
			for (int theta = 1; theta <= 360; ++theta)
			{
				// The radial wave is read in turns. Theta is in degrees and theta0, a cycle value, in
				// turns, so theta 90 with theta0 0.5 reads 0.75.
				double radius = timeWave.getValue(timeCycleCompletion) + radialWave.getValue(theta/360.0+theta0);
				point.setPolarCoordinates(radius, theta*Math.PI/180);
				point.translate(center.getValue());
				float x = scaler.getDisplayX(point);
				float y = scaler.getDisplayY(point);
				myPath.lineTo(x, y);
			}

			paint.setStyle(Paint.Style.STROKE);
			// The selected outline is drawn first in blue at double width, then the normal line
			// over it, so the blue shows as a border half a line wide on each side; with thickness
			// 1 the blue stroke is 2 and 0.5 shows on each side.
			if (isSelected)
			{
				paint.setColor(Color.BLUE);
				// The highlight thickness is twice the thickness of the line
				paint.setStrokeWidth(2 * scaler.getDisplayDist(lineThickness.getValue()));
				canvas.drawPath(myPath, paint);
			}
			paint.setColor(lineColor.getValue());
			paint.setStrokeWidth(scaler.getDisplayDist(lineThickness.getValue()));
			canvas.drawPath(myPath, paint);
		}

		return -1;
	}

	@Override
	public boolean onTouch(MotionEvent motionEvent, Scaler scaler)
	{
		// Touch events are never consumed by this item.
		return false;
	}

	@Override
	public boolean isTouch(float screenX, float screenY, Scaler scaler)
	{
		Point touchPoint = scaler.getModelPoint(screenX, screenY);
		// Moves the touch into center-relative coordinates, so its radius and angle match those
		// used in drawLayer.
		touchPoint.reverseTranslate(center.getValue());
		double radius = touchPoint.getRadius();
		double theta = touchPoint.getTheta();
		// The time is always taken as 0 here
		double realRad = timeWave.getValue(0) + radialWave.getValue(theta/(2*Math.PI));
		// Accepts touches whose distance from the center is within 20 display units of the curve
		// radius, with that tolerance converted to model units by scaler.getModelDist.
		return (Math.abs(realRad-radius) < scaler.getModelDist(20));
	}

	@Override
	public boolean isSelected()
	{
		return isSelected;
	}

	@Override
	public void setSelected(boolean selected)
	{
		isSelected = selected;
	}

	@Override
	public View getQuickSettingsLayout(View.OnClickListener deleteListener)
	{
		setupQuickSettingsLayout(deleteListener);
		return testThingQuickSettingsLayout;
	}

	@Override
	public void fillSavingBuffer(BufferedWriter buffer, int versionID)
			throws IOException
	{
	}

	private void setupQuickSettingsLayout(View.OnClickListener deleteListener)
	{
		if (testThingQuickSettingsLayout == null)
		{
			testThingQuickSettingsLayout = new LinearLayout(Util.editorActivity);
			Button advancedSettingsButton = new Button(Util.editorActivity);
			advancedSettingsButton.setText("Advanced Settings");
			advancedSettingsButton.setTextColor(Color.WHITE);
			testThingQuickSettingsLayout.addView(advancedSettingsButton);
			ImageButton deleteButton = new ImageButton(Util.editorActivity);
			deleteButton.setImageResource(R.drawable.ic_action_cancel);
			deleteButton.setOnClickListener(deleteListener);
			testThingQuickSettingsLayout.addView(deleteButton);
		}

		// Child 0 is the advanced settings button added above; its listener is set again on each
		// call so it opens this instance's dialog rather than that of the item that first built
		// the layout.
		Button advancedSettingsButton = (Button) testThingQuickSettingsLayout.getChildAt(0);
		advancedSettingsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				mAdvancedSettingsDialog.show();
			}
		});
	}

	@Override
	public void OnParameterChange()
	{
		// A parameter change only triggers a redraw, since nothing derived from the parameters is
		// cached here.
		Util.gifView.invalidate();
	}
}
