package com.mironia;

import android.graphics.Canvas;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;

// The path of the trajectory is defined by the implementation of getPointPosition()
public interface TrajectoryStyle
{
	// Returns the position of the point in the plane at a given position of the cycle
	public Point getPointPosition(double posOnScreen, double posOnCycle);

	// ArrayList of ParametricValue of the implementation of this Interface
	public ArrayList<ParametricValue> getParameters();

	// View layout that has to contain the controls for all the ParametricValues
	public View getSettingsLayout(ArrayList<ParametricValue> params);

	// Used to write the data of this TrajectoryStyle in the savefile
	public void fillSavingBuffer(BufferedWriter outBuffer, int versionCode)
			throws IOException;

	// Draw the controls onto the canvas, for a given scaler
	public void controlDraw(Canvas canvas, Scaler scaler);

	// Return a path ready to be drawn
	public Path getTrajectoryPath(double posOnCycle, Scaler scaler);

	// Return true if the action of the touch was done, false if it went through
	public boolean onTouchControl(MotionEvent ev, Scaler scaler);

	/**
	 * Hit test in screen coordinates for one trajectory. TrajectoryGroup calls it with i/n for
	 * each trajectory and stops at the first true. getPointPosition likewise receives i/n first
	 * and the time fraction second.
	 */
	public boolean isTouch(float screenX, float screenY, double posOnCycle,
			Scaler scaler);
}
