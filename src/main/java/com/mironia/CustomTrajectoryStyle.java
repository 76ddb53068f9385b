package com.mironia;

import android.graphics.Canvas;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Places the dots where a CustomParametricValue puts them: its formulas give the position at time
 * T for the trajectory N of the group. It has no control handles; the formulas are edited in the
 * advanced settings dialog.
 */
public class CustomTrajectoryStyle implements TrajectoryStyle, ParametricValue.OnParameterChangeListener {
	private static final float TOUCH_THRESHOLD_DP = 20f;
	private static final int PATH_STEPS = 100; // segments of a trajectory path over one loop

	private CustomParametricValue formula;
	private TrajectoryGroup associatedGroup;

	public CustomTrajectoryStyle(TrajectoryGroup associatedGroup) {
		this.associatedGroup = associatedGroup;
		formula = new CustomParametricValue(Util.gifView.getResources().getString(R.string.custom_formula));
		formula.setOnChangeListener(this);
	}

	/**
	 * Reads the line written by fillSavingBuffer after its header; the header is not read here.
	 */
	public CustomTrajectoryStyle(TrajectoryGroup associatedGroup, BufferedReader buffer, int version) throws IOException, ParametricValue.ParseException {
		this.associatedGroup = associatedGroup;
		formula = new CustomParametricValue(Util.gifView.getResources().getString(R.string.custom_formula), new StringBuffer(buffer.readLine()), version);
		formula.setOnChangeListener(this);
	}

	@Override
	public Point getPointPosition(double groupPosition, double time) {
		return formula.getValue(time, groupPosition);
	}

	@Override
	public Path getTrajectoryPath(double groupPosition, Scaler scaler) {
		Path path = new Path();
		for (int i = 0; i <= PATH_STEPS; i++) {
			Point p = getPointPosition(groupPosition, i / (double) PATH_STEPS);
			if (i == 0)
				path.moveTo(scaler.getDisplayX(p), scaler.getDisplayY(p));
			else
				path.lineTo(scaler.getDisplayX(p), scaler.getDisplayY(p));
		}
		path.close();
		return path;
	}

	@Override
	public boolean isTouch(float x, float y, double groupPosition, Scaler scaler) {
		float threshold = TOUCH_THRESHOLD_DP * Util.editorActivity.getResources().getDisplayMetrics().density;
		Point previous = getPointPosition(groupPosition, 0);
		for (int i = 1; i <= PATH_STEPS; i++) {
			Point next = getPointPosition(groupPosition, i / (double) PATH_STEPS);
			// distance from the touch to the segment, on screen
			float ax = scaler.getDisplayX(previous), ay = scaler.getDisplayY(previous);
			float dx = scaler.getDisplayX(next) - ax, dy = scaler.getDisplayY(next) - ay;
			float squaredLength = dx * dx + dy * dy;
			float lambda = squaredLength == 0 ? 0 : Math.max(0, Math.min(1, ((x - ax) * dx + (y - ay) * dy) / squaredLength));
			float ex = ax + lambda * dx - x, ey = ay + lambda * dy - y;
			if (ex * ex + ey * ey < threshold * threshold)
				return true;
			previous = next;
		}
		return false;
	}

	@Override
	public ArrayList<ParametricValue> getParameters() {
		ArrayList<ParametricValue> parameters = new ArrayList<ParametricValue>();
		parameters.add(formula);
		return parameters;
	}

	@Override
	public View getSettingsLayout(ArrayList<ParametricValue> params) {
		return null;
	}

	@Override
	public void fillSavingBuffer(BufferedWriter buffer, int version) throws IOException {
		buffer.write("custom constellation:");
		buffer.newLine();
		buffer.write(formula.getSaveString(version));
	}

	@Override
	public void controlDraw(Canvas canvas, Scaler scaler) {
	}

	@Override
	public boolean onTouchControl(MotionEvent ev, Scaler scaler) {
		return false;
	}

	@Override
	public void OnParameterChange() {
		associatedGroup.invalidatePaths();
		Util.gifView.invalidate();
	}
}
