/*
 * Base for draggable editor handles: subclasses draw and handle touch through a Scaler and call
 * notifyDrag and notifyDrop. Each of these reaches at most one listener, the last one set, and
 * does nothing when none is set. DP_SCALE is read from the editor activity when the class loads.
 */
package com.mironia;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Controller {
	protected static final float DP_SCALE = Util.editorActivity.getResources().getDisplayMetrics().density;
	interface OnControlDragListener {
		public void onControlDrag();
	}
	interface OnControlDropListener {
		public void onControlDrop();
	}
	private OnControlDragListener onDragListener;
	private OnControlDropListener onDropListener;
	
	public void setOnDragListener(OnControlDragListener onDragListener) {
		this.onDragListener = onDragListener;
	}
	public void setOnDropListener(OnControlDropListener onDropListener) {
		this.onDropListener = onDropListener;
	}
	protected void notifyDrag(){
		if (onDragListener != null)onDragListener.onControlDrag();
	}
	protected void notifyDrop(){
		if (onDropListener != null)onDropListener.onControlDrop();
	}
	
	abstract public void onDraw(Canvas canvas, Scaler scaler);
	abstract public boolean onTouch(MotionEvent ev, Scaler scaler);
}
