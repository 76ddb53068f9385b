/*
 * Draws a square or round handle at a model position and lets the user drag it by touch. A down
 * event within a dp radius of the handle's screen position starts a drag. Each later move replaces
 * the position with the finger's model position, lets the position checker adjust it and fires the
 * drag listener. Release or cancel does the same, fires the drop listener instead and ends the
 * drag. Screen and model coordinates are converted only through the Scaler passed to each call.
 */
package com.mironia;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

public class ControlPoint extends Controller {
	private static final float TOUCH_THRESHOLD_DP = 20f;
	private static final int CONTROL_FILL_COLOR = 0xFF00FFFF; // cyan
	private static final int CONTROL_BORDER_COLOR = 0xFF0000FF; // blue
	/**
	 * Read when the class loads, so the editor activity must already be set by then.
	 */
	private static final float DP_SCALE = Util.editorActivity.getResources().getDisplayMetrics().density;
	private final float POINT_SIZE_DP = 6f;
	private final float POINT_BORDER_SIZE = 1f*DP_SCALE;
	/**
	 * The default checker accepts every position and leaves it unchanged.
	 */
	private PositionChecker positionChecker = new PositionChecker() {
		@Override
		public void correctPosition(Point P) {
		}

		@Override
		public boolean checkPosition(Point P) {
			return true;
		}
	};
	enum Shape {
		CIRCLE, SQUARE
	}
	private Shape mShape = Shape.SQUARE;
	private float mSize = POINT_SIZE_DP;
	private float mTouchThreshold = TOUCH_THRESHOLD_DP;
	private int color = CONTROL_FILL_COLOR;
	private int borderColor = CONTROL_BORDER_COLOR;
	/**
	 * One Paint is shared by all instances, so onDraw sets the colour before each shape it draws.
	 */
	private static Paint mPaint = new Paint();

	private Point mPoint = new Point();

	private boolean dragging = false;
	
	public ControlPoint() {
		super();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
	}
	
	@Override
	public void onDraw(Canvas canvas, Scaler scaler) {
		float x = scaler.getDisplayX(mPoint);
		float y = scaler.getDisplayY(mPoint);
		float size;
		mPaint.setColor(borderColor);
		// The border shape is drawn first and one border width larger on each side, so the fill
		// drawn over it leaves a ring. With size 6 and density 2, the border square is 16 px wide
		// and the fill is 12 px.
		size = mSize*DP_SCALE/2+POINT_BORDER_SIZE;
		if (mShape == Shape.SQUARE)
			canvas.drawRect(x-size, y-size, x+size, y+size, mPaint);
		if (mShape == Shape.CIRCLE)
			canvas.drawCircle(x, y, size, mPaint);
		mPaint.setColor(color);
		size = mSize*DP_SCALE;
		if (mShape == Shape.SQUARE)
			canvas.drawRect(x-size/2, y-size/2, x+size/2, y+size/2, mPaint);
		if (mShape == Shape.CIRCLE)
			canvas.drawCircle(x, y, size/2, mPaint);
	}

	@Override
	public boolean onTouch(MotionEvent ev, Scaler scaler) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float X = scaler.getDisplayX(mPoint);
			float Y = scaler.getDisplayY(mPoint);
			double dist;
			// The squared distance is compared with the squared threshold, which avoids a square
			// root. 20 dp at density 2 rounds to 40 px, so a touch within 40 px grabs the handle.
			dist = (X-ev.getX())*(X-ev.getX())+(Y-ev.getY())*(Y-ev.getY());
			int mGestureThreshold = (int) (mTouchThreshold*DP_SCALE+0.5f);
		    if (dist < mGestureThreshold*mGestureThreshold) {
		    	dragging = true;
		        return true;
		    }
		    break;
		case MotionEvent.ACTION_MOVE:
			if (dragging){
				// The handle takes the finger's own position rather than following its movement,
				// so a grab made off-centre snaps the handle under the finger.
				mPoint = scaler.getModelPoint(ev.getX(), ev.getY());
				correctPosition();
				notifyDrag();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (dragging){
				mPoint = scaler.getModelPoint(ev.getX(), ev.getY());
				correctPosition();
				notifyDrop();
				dragging = false;
				// Returning false on release or cancel ends the capture held by a parent such as
				// ControlPolygon.
				return false;
			}
			break;
		}
		return false;
	}

	public void setSize(float size) {
		mSize = size;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setTouchThreshold(float threshold) {
		mTouchThreshold = threshold;
	}

	public void setBorderColor(int color) {
		borderColor = color;
	}

	public void setShape(Shape shape) {
		mShape = shape;
	}

	public void setPoint(double X, double Y) {
		mPoint = new Point(X, Y);
	}
	public void setPoint(Point P) {
		mPoint = new Point(P);
	}
	public Point getPoint() {
		return new Point(mPoint);
	}
	
	interface PositionChecker{
		boolean checkPosition(Point P);
		void correctPosition(Point P);
	}

	public void setPositionChecker(PositionChecker positionChecker) {
		this.positionChecker = positionChecker;
	}

	public void correctPosition(){
		positionChecker.correctPosition(mPoint);
	}
	public boolean checkPosition(){
		return positionChecker.checkPosition(mPoint);
	}
}
