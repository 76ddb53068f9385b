/*
 * Models one trajectory group whose dots run along an ellipse; the ellipse's center lies at a
 * fixed group angle and a radial distance from the origin, and revolves once per group loop. Six
 * parametric values are evaluated at a group position to build the drawn outline, each dot's
 * position and the touch hit-test, and all three repeat the same center computation. A
 * ControlEllipse mirrors the values at position 0. Parameter changes push values into it, and
 * dropping it writes them back into the parameters. Saving and loading use one fixed order:
 * offset, group angle, center, main axis, second axis, tilt.
 */
package com.mironia;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;

public class EllipticalTrajectoryStyle implements TrajectoryStyle, ParametricValue.OnParameterChangeListener, Controller.OnControlDropListener, Controller.OnControlDragListener {
	
	private final ControlEllipse mControlEllipse;
	/**
	 * Touch tolerance in dp; isTouch scales it by screen density to pixels, then converts it to
	 * model distance.
	 */
	private static final float 	TOUCH_THRESHOLD_DP = 20;
	private SimpleOscillation 	mCenterOscillation;	// Radial position of the ellipse center.
	private SimpleOscillation 	mMainAxis;
	private SimpleOscillation 	mSecondAxis;
	/**
	 * Degrees in 0 to 360 and constant over the loop, unlike the oscillations, which are evaluated
	 * per group position.
	 */
	private ConstantFloat		mGroupAngle;
	private SimpleOscillation	mAngle;
	private SimpleCycle 		offsetCycle;  			// Determines the initial position of the dot
	
	private TrajectoryGroup associatedGroup;
	
	/**
	 * Builds default parameters: center mean 20, axes 30 and 20, tilt 0. All amplitudes are 0, so
	 * the ellipse stays static until an oscillation is given amplitude.
	 */
	public EllipticalTrajectoryStyle(TrajectoryGroup associatedGroup) {
		this.associatedGroup = associatedGroup;
		mGroupAngle = new ConstantFloat(Util.gifView.getResources().getString(R.string.elliptical_trajectory_group_angle), true, true);
		mGroupAngle.setMinVal(0);
		mGroupAngle.setMaxVal(360);
		mGroupAngle.setValue(0);
		// This is the position of the center of the ellipse
		mCenterOscillation = new SimpleOscillation(Util.gifView.getResources().getString(R.string.elliptical_trajectory_radial_oscillation), false);
		mCenterOscillation.setMaxAmplitude(30);
		mCenterOscillation.setMinMaxNbLoop(0, 30);
		mCenterOscillation.setMinMaxMeanValue(-75, 75);
		mCenterOscillation.setMeanValue(20);
		mCenterOscillation.setAmplitude(0);
		mCenterOscillation.setNbLoop(1);
		
		mMainAxis = new SimpleOscillation(Util.gifView.getResources().getString(R.string.elliptical_trajectory_axis1_oscillation), false);
		mMainAxis.setMinMaxMeanValue(-100, 100);
		mMainAxis.setMinMaxNbLoop(0,30);
		mMainAxis.setMaxAmplitude(30);
		mMainAxis.setMeanValue(30);
		mMainAxis.setAmplitude(0);
		mMainAxis.setNbLoop(1);
		
		mSecondAxis = new SimpleOscillation(Util.gifView.getResources().getString(R.string.elliptical_trajectory_axis2_oscillation), false);
		mSecondAxis.setMinMaxMeanValue(-100, 100);
		mSecondAxis.setMinMaxNbLoop(0,30);
		mSecondAxis.setMaxAmplitude(30);
		mSecondAxis.setMeanValue(20);
		mSecondAxis.setAmplitude(0);
		mSecondAxis.setNbLoop(1);

		mAngle = new SimpleOscillation(Util.gifView.getResources().getString(R.string.elliptical_trajectory_ellipse_angle_oscillation), false);
		mAngle.setMinMaxMeanValue(0, 360);
		mAngle.setMinMaxNbLoop(0,30);
		mAngle.setMaxAmplitude(180);
		mAngle.setMeanValue(0);
		mAngle.setAmplitude(0);
		mAngle.setNbLoop(1);
		
		offsetCycle = new SimpleCycle(Util.gifView.getResources().getString(R.string.trajectory_dot_spatial_loop));
		offsetCycle.setMinMax(0, 1);
		offsetCycle.setMinMaxNbLoop(0, 100);
		offsetCycle.setNbLoop(1);
		
		// Create the first version of the control associated with this style
		mControlEllipse = new ControlEllipse();
		// The control takes angles in radians and values at group position 0; for example, a group
		// angle of 90 becomes π/2.
		mControlEllipse.setValues(mGroupAngle.getValue()*Math.PI/180, mCenterOscillation.getValue(0),mMainAxis.getValue(0),mSecondAxis.getValue(0),mAngle.getValue(0)*Math.PI/180,offsetCycle.getValue(0));
		
		// Set the listeners
		mControlEllipse.setOnDropListener(this);
		mControlEllipse.setOnDragListener(this);
		// Listeners are registered only after the control exists, because OnParameterChange calls
		// setValues on it.
		mCenterOscillation.setOnChangeListener(this);
		mGroupAngle.setOnChangeListener(this);
		mAngle.setOnChangeListener(this);
		mMainAxis.setOnChangeListener(this);
		mSecondAxis.setOnChangeListener(this);
		offsetCycle.setOnChangeListener(this);
	}
	
	/**
	 * Reads exactly six lines in the order fillSavingBuffer writes them, but after its header
	 * line, so the buffer must already be past that header; a missing line reaches the parsers as
	 * null.
	 */
	public EllipticalTrajectoryStyle(TrajectoryGroup associatedGroup, BufferedReader buffer, int version) throws IOException, ParametricValue.ParseException {
		this.associatedGroup = associatedGroup;	
		// We read parameters values from file
		offsetCycle = new SimpleCycle(Util.gifView.getResources().getString(R.string.trajectory_dot_spatial_loop), new StringBuffer(buffer.readLine()), version);
		mGroupAngle = new ConstantFloat(Util.gifView.getResources().getString(R.string.elliptical_trajectory_group_angle), true, true, new StringBuffer(buffer.readLine()), version);
		mCenterOscillation = new SimpleOscillation(Util.gifView.getResources().getString(R.string.elliptical_trajectory_radial_oscillation), new StringBuffer(buffer.readLine()), version);
		mMainAxis = new SimpleOscillation(Util.gifView.getResources().getString(R.string.elliptical_trajectory_axis1_oscillation), new StringBuffer(buffer.readLine()), version);
		mSecondAxis = new SimpleOscillation(Util.gifView.getResources().getString(R.string.elliptical_trajectory_axis2_oscillation), new StringBuffer(buffer.readLine()), version);
		mAngle = new SimpleOscillation(Util.gifView.getResources().getString(R.string.elliptical_trajectory_ellipse_angle_oscillation), new StringBuffer(buffer.readLine()), version);
		
		// Create the first version of the control associated with this style
		mControlEllipse = new ControlEllipse();
		mControlEllipse.setValues(mGroupAngle.getValue()*Math.PI/180, mCenterOscillation.getValue(0),mMainAxis.getValue(0),mSecondAxis.getValue(0),mAngle.getValue(0)*Math.PI/180,offsetCycle.getValue(0));
		
		// Set the listeners
		mControlEllipse.setOnDropListener(this);
		mControlEllipse.setOnDragListener(this);
		mCenterOscillation.setOnChangeListener(this);
		mGroupAngle.setOnChangeListener(this);
		mAngle.setOnChangeListener(this);
		mMainAxis.setOnChangeListener(this);
		mSecondAxis.setOnChangeListener(this);
		offsetCycle.setOnChangeListener(this);
	}
	
	@Override
	public Path getTrajectoryPath(double groupPosition, Scaler scaler) {
		// Ellipse main axis and second axis in display length centered on the origin
		float halfMain = scaler.getDisplayDist(mMainAxis.getValue(groupPosition))/2;
		float halfSecond = scaler.getDisplayDist(mSecondAxis.getValue(groupPosition))/2;
		Point c = new Point(); // ellipse center
		c.setPolarCoordinates(0, mGroupAngle.getValue()*Math.PI/180); // The ellipse center is always on the base angle
		c.expand(mCenterOscillation.getValue(groupPosition));
		// At group position 0.25 the center has turned a quarter revolution from the group angle.
		c.rotate(2 * Math.PI*groupPosition); // 1 rotation per loop
		
		Path trajectoryPath = new Path();
		// The oval is first built axis-aligned around the center's display coordinates, then
		// rotated by the matrix below.
		trajectoryPath.addOval(new RectF(scaler.getDisplayX(c)-halfMain,
				scaler.getDisplayY(c)-halfSecond, scaler.getDisplayX(c)+halfMain, scaler.getDisplayY(c)+halfSecond), Path.Direction.CW);
		Matrix matrix = new Matrix();
		// Matrix.setRotate takes degrees and pivots on the center; the angle adds the tilt to the
		// center's polar angle so the ellipse turns with its center, with the sign opposite to the
		// model rotation in getPointPosition.
		double theta = -mAngle.getValue(groupPosition)-c.getTheta()*180/Math.PI;
		matrix.setRotate((float) theta, scaler.getDisplayX(c), scaler.getDisplayY(c)); // Change the angle of the ellipse
		trajectoryPath.transform(matrix);
		
		return trajectoryPath;
	}
	
	@Override
	public Point getPointPosition(double groupPosition, double time) {
		Point p = new Point(); // Point relative to the center of the ellipse
		// Parametric ellipse with phase offset+time: with main 30, second 20, offset 0 and time
		// 0.25, cos is 0 and sin is 1, giving (0, 10) relative to the center.
		p.setCartesianCoordinate(	mMainAxis.getValue(groupPosition)	*Math.cos(2*Math.PI*(offsetCycle.getValue(groupPosition)+time))/2		, 
									mSecondAxis.getValue(groupPosition)	*Math.sin(2*Math.PI*(offsetCycle.getValue(groupPosition)+time))/2		);

		Point c = new Point(); // ellipse center
		c.setPolarCoordinates(0, mGroupAngle.getValue()*Math.PI/180); // The ellipse center is always on the base angle
		c.expand(mCenterOscillation.getValue(groupPosition));
		c.rotate(2 * Math.PI*groupPosition); // 1 rotation per loop
		// The same tilt plus center angle as the drawn path, applied before translating, so the
		// dot stays on the outline.
		p.rotate(mAngle.getValue(groupPosition) * Math.PI/180 + c.getTheta()); // change distribution angle and center position angle
		p.translate(c);
		return p;	
	}
	
	@Override
	public boolean isTouch(float touchX, float touchY, double groupPosition, Scaler scaler) {
		// We calculate the point's position relative to the ellipse center
		Point p = scaler.getModelPoint(touchX, touchY);// model position of the touch event
		Point c = new Point(); // ellipse center
		c.setPolarCoordinates(0, mGroupAngle.getValue()*Math.PI/180); // The ellipse center is always on the base angle
		c.expand(mCenterOscillation.getValue(groupPosition));
		c.rotate(2 * Math.PI*groupPosition); // 1 rotation per loop
		p.reverseTranslate(c);
		p.rotate(-mAngle.getValue(groupPosition) * Math.PI / 180 - c.getTheta());
		double x = p.getX();
		double y = p.getY();
		// Absolute values because axes may be negative (range -100 to 100), which mirrors the
		// dot's direction but not the outline's size.
		double a = Math.abs(mMainAxis.getValue(groupPosition) / 2);
		double b = Math.abs(mSecondAxis.getValue(groupPosition) / 2);
		// Threshold in model distance
		float density = Util.editorActivity.getResources().getDisplayMetrics().density;
		double threshold = scaler.getModelDist(TOUCH_THRESHOLD_DP * density);
		// Touched when inside the outer ellipse and outside the inner one
		if ((x * x) / ((a + threshold) * (a + threshold)) + (y * y)	/ ((b + threshold) * (b + threshold)) < 1) {
			// When a half-axis is below the threshold, the inner ellipse would have a zero or
			// negative axis, so anything inside the outer one counts.
			if (a < threshold || b < threshold)
				return true;
			if ((x * x) / ((a - threshold) * (a - threshold)) + (y * y) / ((b - threshold) * (b - threshold)) > 1)
				return true;
		}
		return false;
	}
	
	@Override
	public boolean onTouchControl(MotionEvent event, Scaler scaler) {
		return mControlEllipse.onTouch(event, scaler);
	}

	@Override
	public void controlDraw(Canvas canvas, Scaler scaler) {
		mControlEllipse.onDraw(canvas, scaler);
	}
	
	@Override
	public ArrayList<ParametricValue> getParameters() {
		// Same order as saving.
		ArrayList<ParametricValue> parameters = new ArrayList<ParametricValue>();
		parameters.add(offsetCycle);
		parameters.add(mGroupAngle);
		parameters.add(mCenterOscillation);
		parameters.add(mMainAxis);
		parameters.add(mSecondAxis);
		parameters.add(mAngle);
		return parameters;
	}

	@Override
	public View getSettingsLayout(ArrayList<ParametricValue> parameters) {
		return null;
	}

	@Override
	public void fillSavingBuffer(BufferedWriter buffer, int version) throws IOException {
		// Header line written before the six parameter lines; the loading constructor does not
		// read it.
		buffer.write("elliptical constellation:");
		buffer.newLine();
		buffer.write(offsetCycle.getSaveString(version));
		buffer.newLine();
		buffer.write(mGroupAngle.getSaveString(version));
		buffer.newLine();
		buffer.write(mCenterOscillation.getSaveString(version));
		buffer.newLine();
		buffer.write(mMainAxis.getSaveString(version));
		buffer.newLine();
		buffer.write(mSecondAxis.getSaveString(version));
		buffer.newLine();
		buffer.write(mAngle.getSaveString(version));
	}

	@Override
	public void OnParameterChange() {
		// Resyncs the control with values at position 0, then invalidates the group's paths and
		// requests a redraw.
		mControlEllipse.setValues(mGroupAngle.getValue()*Math.PI/180, mCenterOscillation.getValue(0),mMainAxis.getValue(0),mSecondAxis.getValue(0),mAngle.getValue(0)*Math.PI/180,offsetCycle.getValue(0));
		associatedGroup.invalidatePaths();
		Util.gifView.invalidate();
	}

	@Override
	public void onControlDrop() {
		// Convert the control angles to degrees, normalized to [0, 360)
		float centerAngle = (float)(mControlEllipse.getCenterAngle()*180/Math.PI)%360;
		if(centerAngle<0){centerAngle+=360;}
		double ellipseAngle = (mControlEllipse.getEllipseAngle()*180/Math.PI)%360;
		if(ellipseAngle<0){ellipseAngle+=360;}
		double newRad = mControlEllipse.getCenterRadius();
		double newMain = mControlEllipse.getMainAxis();
		double newSec = mControlEllipse.getSecondAxis();
		double offset = mControlEllipse.getOffset();
		// Each dropped value goes back through its parameter's own setter; the group angle is a
		// constant, so it is set directly in degrees.
		mCenterOscillation.changeFromNewInitVal(newRad);
		mGroupAngle.setValue(centerAngle);
		mAngle.changeFromNewInitVal(ellipseAngle);
		mMainAxis.changeFromNewInitVal(newMain);
		mSecondAxis.changeFromNewInitVal(newSec);
		offsetCycle.initVal(offset);
		associatedGroup.invalidatePaths();
		Util.gifView.invalidate();
		
	}

	@Override
	public void onControlDrag() {
		Util.gifView.invalidate();
	}

}
