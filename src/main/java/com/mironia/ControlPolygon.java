/*
 * Edits a closed polygon whose vertices are draggable handles, plus one extra handle that marks a
 * point on the perimeter. That point is kept as offset, the fraction of the total length measured
 * from vertex 0 along edges i to i+1 and then from the last vertex back to vertex 0. Moving a
 * vertex keeps the fraction and re-places the marker; dragging the marker projects it onto the
 * nearest edge and recomputes the fraction. Drag and drop events from both kinds of handle are
 * passed on to this polygon's own listeners.
 */
package com.mironia;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

import java.util.ArrayList;

public class ControlPolygon extends Controller implements
		Controller.OnControlDragListener, Controller.OnControlDropListener {

	private static final float TOUCH_THRESHOLD_EXT_DP = 30f;
	private static final int CONTROL_COLOR = 0xFF0000E0; // dark blue
	private static final float CONTROL_LINE_THICKNESS = 0.75f;
	private static Paint paint;

	ArrayList<ControlPoint> mPoints = new ArrayList<ControlPoint>();

	private final ControlPoint offsetPoint = new ControlPoint();
	double offset = 0;
	
	public ControlPolygon() {
		// Paint is static and is built by the first instance only.
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(CONTROL_COLOR);
		}
		offsetPoint.setShape(ControlPoint.Shape.CIRCLE);
		offsetPoint.setTouchThreshold(15f);
		offsetPoint.setColor(0xFFFF00FF);
		offsetPoint.setSize(5f);
		offsetPoint.setOnDragListener(new OnControlDragListener() {
			@Override
			public void onControlDrag() {
				updateOffset(offsetPoint.getPoint());
				notifyDrag();
			}
		});
		offsetPoint.setOnDropListener(new OnControlDropListener() {
			@Override
			public void onControlDrop() {
				updateOffset(offsetPoint.getPoint());
				notifyDrop();
			}
		});
	}

	@Override
	public void onDraw(Canvas canvas, Scaler scaler) {
		Path path = new Path();

		paint.setStrokeWidth(scaler.getDisplayDist(CONTROL_LINE_THICKNESS));

		for (int i = 0; i < mPoints.size()-1; i++) {
			Point P;
			P = mPoints.get(i).getPoint();
			path.moveTo(scaler.getDisplayX(P), scaler.getDisplayY(P));
			P = mPoints.get(i+1).getPoint();
			path.lineTo(scaler.getDisplayX(P), scaler.getDisplayY(P));
		}
		// This is the closing edge from the last vertex back to the first; with one vertex, no
		// edge is drawn.
		if (mPoints.size()>1){
			Point P;
			P = mPoints.get(mPoints.size()-1).getPoint();
			path.moveTo(scaler.getDisplayX(P), scaler.getDisplayY(P));
			P = mPoints.get(0).getPoint();
			path.lineTo(scaler.getDisplayX(P), scaler.getDisplayY(P));
		}
		canvas.drawPath(path, paint);

		for (int i = 0; i < mPoints.size(); i++)
			mPoints.get(i).onDraw(canvas, scaler);
		offsetPoint.onDraw(canvas, scaler);
	}

	/**
	 * Holds the handle that took the current gesture. While set, it gets every event, and it is
	 * cleared once it returns false on release or cancel.
	 */
	private ControlPoint currentControl = null;

	@Override
	public boolean onTouch(MotionEvent ev, Scaler scaler) {
		if (currentControl != null){
			if(currentControl.onTouch(ev, scaler)){
				return true;
			}else{
				currentControl = null;
				return false;
			}
		}
		// The offset handle is tried before the vertices, so it wins when both are within reach of
		// the touch.
		if(offsetPoint.onTouch(ev, scaler)){
			currentControl = offsetPoint;
			return true;
		}
		for (int i = 0; i < mPoints.size(); i++) {
			if (mPoints.get(i).onTouch(ev, scaler)) {
				currentControl = mPoints.get(i);
				return true;
			}
		}
		currentControl = null;
		return false;
	}

	public int getNumPoints() {
		return mPoints.size();
	}

	public Point getPoint(int i) {
		return mPoints.get(i).getPoint();
	}

	public void setPoints(ArrayList<Point> points) {
		mPoints.clear();

		for (Point P : points) {
			ControlPoint point = new ControlPoint();
			point.setPoint(P);
			point.setTouchThreshold(TOUCH_THRESHOLD_EXT_DP);
			point.setOnDropListener(this);
			point.setOnDragListener(this);
			mPoints.add(point);
		}
		placeOffsetPoint();
	}

	public void setPoint(int i, Point P) {
		mPoints.get(i).setPoint(P);
		placeOffsetPoint();
	}
	
	public void addPoint(Point P) {
		ControlPoint point = new ControlPoint();
		point.setPoint(P);
		point.setTouchThreshold(TOUCH_THRESHOLD_EXT_DP);
		point.setOnDropListener(this);
		point.setOnDragListener(this);
		mPoints.add(point);
		placeOffsetPoint();
	}
	
	public void addPoint() {
		ControlPoint point = new ControlPoint();
		point.setTouchThreshold(TOUCH_THRESHOLD_EXT_DP);
		point.setOnDropListener(this);
		point.setOnDragListener(this);
		mPoints.add(point);
		placeOffsetPoint();
	}
	
	public void removeLastPoint() {
		mPoints.remove(mPoints.size()-1);
		placeOffsetPoint();
	}
	
	/**
	 * Ties keep the earlier edge because the test is strict, and distanceTraveled is the length of
	 * all edges before the nearest one. For a square of side 10, a point projecting 5 along edge 2
	 * gives (20 + 5) / 40 = 0.625; the modulo turns an exact 1 into 0.
	 */
	private void updateOffset(Point P) {
		double minDistance;
		int nearestSegment = 0;
		double distanceTraveled = 0;
		double totalDistance = 0;
		minDistance = getDistanceFromSegment(0, P);
		totalDistance+=getSegmentLength(0);
		for (int i = 1; i<mPoints.size(); i++){
			double dist = getDistanceFromSegment(i, P);
			if (dist<minDistance){
				minDistance = dist;
				nearestSegment = i;
				distanceTraveled = totalDistance;
			}
			totalDistance+=getSegmentLength(i);
		}
		double segmentProjection = getProjectionOnSegment(nearestSegment, P);
		offset = (distanceTraveled + segmentProjection)/totalDistance;
		offset = offset % 1;
		placeOffsetPoint();
	}

	/**
	 * Moves p1 to the origin and turns the edge onto the positive x axis, then clamps x to the
	 * edge, so the result is the distance to the nearest point of the edge, not of its infinite
	 * line. For edge (0,0) to (10,0) and P at (15,3), x clamps to 10 and the distance is about
	 * 5.83, the root of 34.
	 */
	private double getDistanceFromSegment(int segment, Point P) {
		Point transformedPoint = new Point(P);
		Point p1 = mPoints.get(segment).getPoint();
		Point p2 = mPoints.get((segment+1)%mPoints.size()).getPoint();
		transformedPoint.reverseTranslate(p1);
		p2.reverseTranslate(p1);
		double angle = p2.getTheta();
		transformedPoint.rotate(-angle);
		double x = transformedPoint.getX();
		x = Math.max(x, 0);
		x = Math.min(x, p2.getRadius());
		transformedPoint.reverseTranslate(new Point(x,0));
		return Math.abs(transformedPoint.getRadius());
	}

	/**
	 * Uses the same transform as getDistanceFromSegment; the clamped x is how far along the edge,
	 * from its first vertex, the point's foot lies.
	 */
	private double getProjectionOnSegment(int segment, Point P){
		Point transformedPoint = new Point(P);
		Point p1 = mPoints.get(segment).getPoint();
		Point p2 = mPoints.get((segment+1)%mPoints.size()).getPoint();
		transformedPoint.reverseTranslate(p1);
		p2.reverseTranslate(p1);
		double angle = p2.getTheta();
		transformedPoint.rotate(-angle);
		double x = transformedPoint.getX();
		x = Math.max(x, 0);
		x = Math.min(x, p2.getRadius());
		return x;
	}
	
	/**
	 * Walks whole edges off the target length, then interpolates between the two vertices of the
	 * edge it stops on. For a square of side 10 and offset 0.625 the target is 25; edges 0 and 1
	 * leave 5, so the marker lands halfway along edge 2. A target exactly at an edge's end stays
	 * on that edge, at its far vertex.
	 */
	private void placeOffsetPoint() {
		double distanceTraveled = offset * getTotalLength();
		double segmentLength;
		int segment = 0;
		segmentLength = getSegmentLength(segment);
		while (distanceTraveled > segmentLength){
			distanceTraveled-=segmentLength;
			segment++;
			segmentLength = getSegmentLength(segment);
		}
		
		double x, y;
		double projection = distanceTraveled/segmentLength;
		int s1 = segment, s2 = (segment+1)%mPoints.size();
		x = (1 - projection) * mPoints.get(s1).getPoint().getX() + projection * mPoints.get(s2).getPoint().getX();
		y = (1 - projection) * mPoints.get(s1).getPoint().getY() + projection * mPoints.get(s2).getPoint().getY();
		offsetPoint.setPoint(x, y);
	}

	private double getTotalLength() {
		double dist = 0;
		for (int i=0; i<mPoints.size(); i++){
			dist += getSegmentLength(i);
		}
		return dist;
	}

	/**
	 * The modulo makes the last index the closing edge back to vertex 0.
	 */
	private double getSegmentLength(int segment) {
		Point p1 = mPoints.get(segment).getPoint();
		Point p2 = mPoints.get((segment+1)%mPoints.size()).getPoint();
		p2.reverseTranslate(p1);
		return Math.abs(p2.getRadius());
	}

	public void setOffset(double offset) {
		this.offset = offset;
		placeOffsetPoint();
	}
	public double getOffset(){
		return offset;
	}

	/**
	 * A vertex moved, so the marker is re-placed at the same fraction of the new perimeter before
	 * listeners hear of it.
	 */
	@Override
	public void onControlDrag() {
		placeOffsetPoint();
		notifyDrag();
	}

	@Override
	public void onControlDrop() {
		placeOffsetPoint();
		notifyDrop();
	}
}
