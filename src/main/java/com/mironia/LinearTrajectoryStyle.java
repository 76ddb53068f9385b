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
 *	A LinearTrajectoryStyle is a closed polygon of numPoints oscillating points. The dots traverse the polygon, shifted by an offset cycle, and the whole polygon rotates with the group position.
 *
 */
public class LinearTrajectoryStyle implements TrajectoryStyle,
											  ParametricValue.OnParameterChangeListener, 
										      Controller.OnControlDropListener, 
										      Controller.OnControlDragListener{
	private static final float TOUCH_THRESHOLD_DP = 20f; // touch threshold for detecting if the user has touched the trajectory (in density independent pixels)

	private ControlPolygon mControlPolygon;
	
	private ArrayList<OscillatingPoint> mPoints = new ArrayList<OscillatingPoint>();
	private SimpleCycle offsetCycle; // the offset in the dot-traversal-of-the-polygon cycle :  dot_position = group_rotation.pos + offset
	private ConstantInt numPoints; // the number of points in mPoints

	private TrajectoryGroup associatedGroup; // the group containing this style (needed to access the AdvancedSettingsDialog & invalidate paths)


	/**
	 * Builds a default four-point square. The control polygon repeats the same four initial values
	 * so both start identical; OnParameterChange and onControlDrop keep them in step afterwards.
	 */
	public LinearTrajectoryStyle(TrajectoryGroup associatedGroup) {
		mControlPolygon = new ControlPolygon();
		this.associatedGroup = associatedGroup;
		numPoints = new ConstantInt(Util.gifView.getResources().getString(R.string.linear_trajectory_number_of_point), ConstantInt.layoutType.INCREMENTAL);
		offsetCycle = new SimpleCycle(Util.gifView.getResources().getString(R.string.trajectory_dot_spatial_loop));
		offsetCycle.setMinMax(0, 1);
		offsetCycle.setMinMaxNbLoop(0,100);
		offsetCycle.setNbLoop(1);
		// The count 4 must agree with numPoints.setValue(4) below and with the four control
		// polygon points.
		for(int i = 0; i<4; i++){
			OscillatingPoint r = new OscillatingPoint(Util.gifView.getResources().getString(R.string.linear_trajectory_point_) + " " + Integer.toString(i+1));
			r.setInitialValueBoundaries(-50, 50, -50, 50);
			r.setMaxRadialAmplitude(50);
			r.setMaxTangentialAmplitude(90);
			r.setRadialAmplitude(0);
			r.setTangentialAmplitude(0);
			mPoints.add(r);
		}
		mPoints.get(0).setInitialValue(-20, -20);
		mPoints.get(1).setInitialValue(-20, -10);
		mPoints.get(2).setInitialValue(-10, -10);
		mPoints.get(3).setInitialValue(-10, -20);
		numPoints.setMinVal(2); numPoints.setMaxVal(15); numPoints.setValue(4);
		mControlPolygon.addPoint(new Point(-20,-20)); mControlPolygon.addPoint(new Point(-20,-10)); mControlPolygon.addPoint(new Point(-10,-10)); mControlPolygon.addPoint(new Point(-10,-20));
		// Listeners are registered last, so setting the initial values above cannot call
		// OnParameterChange.
		mControlPolygon.setOnDragListener(this); mControlPolygon.setOnDropListener(this);
		offsetCycle.setOnChangeListener(this);
		for(int i=0;i<4;i++) mPoints.get(i).setOnChangeListener(this);
		numPoints.setOnChangeListener(this);
		
	}

	/**
	 * Reads one line per value in the order written by fillSavingBuffer: offset cycle, number of
	 * points, then one line per point. The "linear constellation:" header is not read here, so the
	 * reader must already be past it.
	 */
	public LinearTrajectoryStyle(TrajectoryGroup associatedGroup, BufferedReader buffer, int loadingVersion) throws IOException, ParametricValue.ParseException {
		this.associatedGroup = associatedGroup;
		offsetCycle = new SimpleCycle(Util.gifView.getResources().getString(R.string.trajectory_dot_spatial_loop), new StringBuffer(buffer.readLine()), loadingVersion);
		numPoints = new ConstantInt(Util.gifView.getResources().getString(R.string.linear_trajectory_number_of_point), ConstantInt.layoutType.INCREMENTAL, new StringBuffer(buffer.readLine()), loadingVersion);
		for(int i=0;i<numPoints.getValue();i++) {
			OscillatingPoint p = new OscillatingPoint(Util.gifView.getResources().getString(R.string.linear_trajectory_point_) + " " + Integer.toString(i+1), new StringBuffer(buffer.readLine()), loadingVersion);
			mPoints.add(p);
		}
		mControlPolygon = new ControlPolygon();
		// The control polygon shows the points and the offset at time 0.
		for(int i = 0; i< numPoints.getValue(); i++) mControlPolygon.addPoint(mPoints.get(i).getValue(0));
		mControlPolygon.setOffset(offsetCycle.getValue(0));
		mControlPolygon.setOnDragListener(this); mControlPolygon.setOnDropListener(this);
		offsetCycle.setOnChangeListener(this);
		for(int i=0;i<numPoints.getValue();i++) mPoints.get(i).setOnChangeListener(this);
		numPoints.setOnChangeListener(this);
				
	}

	/**
	 * Each segment, including the closing one from the last point back to the first, is drawn as
	 * its own moveTo/lineTo subpath. Every point turns by a full turn per unit of time, so time
	 * 0.25 rotates by 90 degrees. With a single point the path stays empty.
	 */
	@Override
	public Path getTrajectoryPath(double time, Scaler scaler){
		Path path = new Path();
		for(int i=0; i<mPoints.size() - 1;i++){
			Point pStart = mPoints.get(i).getValue(time);
			pStart.rotate(time*Math.PI*2);
			path.moveTo(scaler.getDisplayX(pStart), scaler.getDisplayY(pStart));
			Point pLast = mPoints.get(i+1).getValue(time);
			pLast.rotate(time*Math.PI*2);
			path.lineTo(scaler.getDisplayX(pLast), scaler.getDisplayY(pLast));
		}
		if(mPoints.size()>1) {
			Point pStart = mPoints.get(mPoints.size()-1).getValue(time);
			pStart.rotate(time*Math.PI*2);
			path.moveTo(scaler.getDisplayX(pStart), scaler.getDisplayY(pStart));
			Point pLast = mPoints.get(0).getValue(time);
			pLast.rotate(time*Math.PI*2);
			path.lineTo(scaler.getDisplayX(pLast), scaler.getDisplayY(pLast));
		}
		return path;
	}

	@Override
	public Point getPointPosition(double groupPosition, double time) {
		// position of the dot along the polygon (from 0 to the total length)
		double pointTime = (offsetCycle.getValue(groupPosition) + time)%1*getTotalLength(groupPosition);
		int i = 0;
		double length = getSegmentLength(i, groupPosition); // length of the segment between i = 0 and i = 1
		// Subtracts whole segment lengths until the remainder lies inside segment i. For example,
		// with lengths 10 and 10 and a remainder of 14, i ends at 1 with 4 left, so lambda = 0.4.
		while(pointTime > length){
			pointTime -= length;
			i++;
			length = getSegmentLength(i, groupPosition);
		}
		double lambda = pointTime/length; // lambda coefficient of the linear combination between the two point of the segment 
		// Wraps to point 0 for the closing segment.
		int iPlusOne = (i+1)%mPoints.size();
		double xPos = mPoints.get(i).getValue(groupPosition).getX()*(1-lambda) + mPoints.get(iPlusOne).getValue(groupPosition).getX()*lambda;
		double yPos = mPoints.get(i).getValue(groupPosition).getY()*(1-lambda) + mPoints.get(iPlusOne).getValue(groupPosition).getY()*lambda;
		Point point = new Point(xPos,yPos);
		point.rotate( Math.PI*groupPosition*2 );
		return point;
	}
	
	/** compute the length of the i-th segment (i = 0 is from mPoints.get(0) to mPoints.get(1), the last one closes the polygon)*/
	private double getSegmentLength(int i, double time){
		if(i<mPoints.size() && i>=0){
			if(i<mPoints.size()-1){
				Point p = mPoints.get(i+1).getValue(time);
				p.reverseTranslate(mPoints.get(i).getValue(time));
				return p.getRadius();
			}else if(i==mPoints.size()-1){
				Point p = mPoints.get(0).getValue(time);
				p.reverseTranslate(mPoints.get(i).getValue(time));
				return p.getRadius();
			}
		}
		return 0;
	}
	
	/** total length of all the segments of the polygon */ 
	private double getTotalLength(double time){
		double length=0;
		for(int i=0; i<mPoints.size(); i++) length += getSegmentLength(i, time);
		return length;
		
	}

	@Override
	public boolean isTouch(float x, float y, double time, Scaler scaler) {
		// screen density, to convert the touch threshold from density independent pixels to pixels
		float dp = Util.editorActivity.getResources().getDisplayMetrics().density;
		// convert the threshold into a double in the current trajectory model coordinate system
		double touchTreshold = scaler.getModelDist(TOUCH_THRESHOLD_DP*dp);
		for(int i=0; i<mPoints.size(); i++){
			// getting its coordinates in the image coordinate system (including the rotation)
			int iPlusOne = (i+1)%mPoints.size();
			// p is rebuilt on every pass because reverseTranslate and rotate modify it in place.
			Point p = scaler.getModelPoint(x, y);
			Point q = mPoints.get(iPlusOne).getValue(time);
			q.rotate( Math.PI*time*2 );
			Point mi = mPoints.get(i).getValue(time);
			mi.rotate( Math.PI*time*2 );
			p.reverseTranslate(mi);
			q.reverseTranslate(mi);
			// After rotating by -theta of q, q lies on the x axis at distance q.getRadius(), which
			// is the segment length.
			p.rotate(-q.getTheta());
			if(Math.abs(p.getY()) < touchTreshold && p.getX() > -touchTreshold && p.getX() < q.getRadius() + touchTreshold){
				return true;	
			}
		}
		return false;
	}

	@Override
	public boolean onTouchControl(MotionEvent event, Scaler scaler) {
		return mControlPolygon.onTouch(event, scaler);
	}

	@Override
	public void controlDraw(Canvas canvas, Scaler scaler) {
		mControlPolygon.onDraw(canvas, scaler);
	}

	@Override
	public ArrayList<ParametricValue> getParameters() {
		ArrayList<ParametricValue> parameters = new ArrayList<ParametricValue>();
		parameters.add(offsetCycle);
		parameters.add(numPoints);
		parameters.addAll(mPoints);
		return parameters;
	}

	@Override
	public View getSettingsLayout(ArrayList<ParametricValue> parameters) {
		return null;
	}

	@Override
	public void fillSavingBuffer(BufferedWriter buffer, int savingVersion) throws IOException {
		buffer.write("linear constellation:"); buffer.newLine();
		buffer.write(offsetCycle.getSaveString(savingVersion));buffer.newLine();
		buffer.write(numPoints.getSaveString(savingVersion));
		for(OscillatingPoint p:mPoints) {buffer.newLine(); buffer.write(p.getSaveString(savingVersion));}
	}

	/** methode appelee lorsque l'utilisateur change la valeur d'un parametre*/
	@Override
	public void OnParameterChange() {
		// first: creating/deleting OscillatingPoints according to the new number of points
		int numPointsVal = numPoints.getValue();
		
		// mPoints must hold at least one point here. New points start from the last point's time-0
		// value, and newPoint is shifted by (5,5) before each one is created.
		Point newPoint = mPoints.get(mPoints.size()-1).getValue(0);
		while(mPoints.size() < numPointsVal){
			newPoint.translate(5, 5);
			OscillatingPoint r = new OscillatingPoint(Util.gifView.getResources().getString(R.string.linear_trajectory_point_) + " " + Integer.toString(mPoints.size()+1));
			r.setInitialValue(newPoint);
			r.setOnChangeListener(this);
			mPoints.add(r);
			// Points added here and removed below are mirrored in the advanced settings dialog, so
			// the dialog lists exactly the current points.
			associatedGroup.getAdvancedSettingsDialog().addParameter(r);
		}
		while(mControlPolygon.getNumPoints() < numPointsVal) mControlPolygon.addPoint();
		while(mPoints.size() > numPointsVal) {
			associatedGroup.getAdvancedSettingsDialog().removeParameter(mPoints.get(mPoints.size()-1));
			mPoints.remove(mPoints.size()-1);
		}
		while(mControlPolygon.getNumPoints() > numPointsVal) mControlPolygon.removeLastPoint();
		
		// updating the control polygon
		for(int i=0; i<mPoints.size(); i++) mControlPolygon.setPoint(i, mPoints.get(i).getValue(0));
		mControlPolygon.setOffset(offsetCycle.getValue(0));
		
		// invalidating the paths
		associatedGroup.invalidatePaths();
		
		// updating the view
		Util.gifView.invalidate();
	}

	/** methode appelee lorsque l'utilisateur bouge un point de controle*/
	@Override
	public void onControlDrag() {
		Util.gifView.invalidate();
	}

	/** methode appelee lorsque l'utilisateur relache un point de controle*/
	@Override
	public void onControlDrop() {
		// All polygon points and the offset are read before any change is applied. Each
		// changeZeroValue can fire OnParameterChange, which rewrites every control point from
		// mPoints and would overwrite the dropped positions not yet applied.
		ArrayList<Point> points = new ArrayList<Point>();
		for(int i = 0; i<mPoints.size(); i++) points.add(mControlPolygon.getPoint(i));
		double offset = mControlPolygon.getOffset();
		for(int i = 0; i<mPoints.size(); i++) {
			mPoints.get(i).changeZeroValue(points.get(i));
		}
		offsetCycle.initVal(offset);
		associatedGroup.invalidatePaths();
		Util.gifView.invalidate();
	}
	

}
