/*
 * A horizontal slider for one value between minValue and maxValue, drawn as a grey bar with white
 * end ticks and a cyan dot, with labels of up to two decimals. ACTION_DOWN within 30 px of the dot
 * starts a drag. ACTION_MOVE clamps the position into range and redraws, and ACTION_UP stores the
 * value and calls the listener if one is set. Each setter goes through updateInitValue, so the
 * selected value is wrapped back into range whenever a bound changes. One static Paint is shared
 * by all instances.
 */
package com.mironia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

public class SlideBar extends View{
	
	
	private static final int END_CURSOR_COLOR =  0xFFFFFFFF;
	private static final int BAR_COLOR = 0xFF606060;
	private static final int INITVAL_CURSOR_COLOR = 0xFF00FFFF;
	
	/**
	 * The density is read from Util.editorActivity at class load, so that field must be set before
	 * any SlideBar is created.
	 */
	private static final float DP_SCALE = Util.editorActivity.getResources().getDisplayMetrics().density;
	private static final float
			CURSOR_SIZE = 20*DP_SCALE,
			TEXT_SIZE = 16*DP_SCALE,
            STROKE_SIZE = 2*DP_SCALE,
			POINT_SIZE = 4*DP_SCALE,
			MARGIN_SIZE = 20*DP_SCALE;

	interface onValueChangeListener{
		void onValueChange(double newValue);
	}

	/**
	 * It is called only when a drag is released, not during moves or from the setters.
	 */
	private onValueChangeListener onInitValueChangeListener;

	public void setOnValueChangeListener(onValueChangeListener listener){
		onInitValueChangeListener = listener;
	}

	enum dragControl{
		NONE,INIT_VAL
	}

	private dragControl mDragControl = dragControl.NONE;

	private static Paint mPaint = new Paint();

	public SlideBar(Context context) {
		super(context);
	}

	public SlideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private double minValue = 0;
	private double maxValue = 1;
	private double selectedValue = 0;

	/**
	 * Changing a bound re-wraps the current value: with min 0, a value of 9 and a new max of 4, it
	 * goes 9 to 5 to 1.
	 */
	public void setMaxValue(double max){
		maxValue = max;
		updateInitValue(selectedValue);
		invalidate();
	}

	public void setMinValue(double min){
		minValue = min;
		updateInitValue(selectedValue);
		invalidate();
	}

	public void setSelectedValue(double valueSet){
		updateInitValue(valueSet);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(widthMeasureSpec, (int)(CURSOR_SIZE + TEXT_SIZE+10));
	}

	@Override
	public void onDraw(Canvas canvas) {
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(STROKE_SIZE);
        mPaint.setStyle(Paint.Style.STROKE);

        mPaint.setColor(BAR_COLOR);
		canvas.drawLine(convertValueToX(minValue), CURSOR_SIZE/2, convertValueToX(maxValue), CURSOR_SIZE/2, mPaint);

		mPaint.setColor(END_CURSOR_COLOR);
		canvas.drawLine(convertValueToX(minValue), 0, convertValueToX(minValue), CURSOR_SIZE, mPaint);
		canvas.drawLine(convertValueToX(maxValue), 0, convertValueToX(maxValue), CURSOR_SIZE, mPaint);

		mPaint.setColor(INITVAL_CURSOR_COLOR);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(convertValueToX(selectedValue), CURSOR_SIZE/2, POINT_SIZE, mPaint);


		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TEXT_SIZE);

		// Pattern "0" with at most two fraction digits shows 0.5 as "0.5", 1.237 as "1.24" and 2.0
		// as "2".
		DecimalFormat twoDecimals = new DecimalFormat("0");
        twoDecimals.setMaximumFractionDigits(2);
		mPaint.setColor(INITVAL_CURSOR_COLOR);
		canvas.drawText(twoDecimals.format(selectedValue), convertValueToX(selectedValue), CURSOR_SIZE*1.3f +TEXT_SIZE/2, mPaint);

		mPaint.setColor(END_CURSOR_COLOR);
		canvas.drawText(twoDecimals.format(minValue), convertValueToX(minValue), CURSOR_SIZE*1.3f +TEXT_SIZE/2, mPaint);
		canvas.drawText(twoDecimals.format(maxValue), convertValueToX(maxValue), CURSOR_SIZE*1.3f +TEXT_SIZE/2, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		boolean result = true;
		if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN){
			float initValPos=convertValueToX(selectedValue);
			int currentMinDistance = 30;
			mDragControl = dragControl.NONE;

			if (Math.abs(motionEvent.getX() - initValPos) < currentMinDistance)mDragControl = dragControl.INIT_VAL;

			// Returning false on a miss means this view receives no further events of that
			// gesture.
			if (mDragControl == dragControl.NONE)result = false;
		}else{
			double newValue;
			if (motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE){
				switch (mDragControl){
					case NONE:return false;
					case INIT_VAL:
						// The position is clamped before updateInitValue, so dragging past an end
						// stops at that end instead of wrapping around.
						newValue = convertXToValue(motionEvent.getX());
						if (newValue < minValue)newValue = minValue;
						if (newValue > maxValue)newValue = maxValue;
						updateInitValue(newValue);
						invalidate();
						return result;
				}
			}
			if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP){
				switch (mDragControl){
					case NONE:return  false;
					case INIT_VAL:
						newValue = convertXToValue(motionEvent.getX());
						if (newValue < minValue)newValue = minValue;
						if (newValue > maxValue)newValue = maxValue;
						updateInitValue(newValue);
						// The listener is optional; when set, it receives the value as stored.
						if(onInitValueChangeListener!=null)
						onInitValueChangeListener.onValueChange(selectedValue);
						return result;
				}
			}
			// Other action types are reported as not handled.
			result = false;
		}
		return result;
	}

	/**
	 * Example with min 0, max 1, width 240, margin 20: size 200, so value 0.5 maps to 100+20 =
	 * 120. minValue maps to the left margin.
	 */
	protected float convertValueToX(double value){
		float size = getWidth() - 2*MARGIN_SIZE;
		return  (float)(value - minValue) * size / (float)(maxValue - minValue) + MARGIN_SIZE;
	}

	protected double convertXToValue(float x){
		float size = getWidth() - 2*MARGIN_SIZE;
		// With width 240 and a 20 px margin on a 0..1 range, x 120 gives (100)*1/200 + 0 = 0.5.
		return (x - MARGIN_SIZE) * (maxValue - minValue)/size + minValue;
	}

	// wraps the value around into the range [minValue, maxValue]
	private void updateInitValue(double newInitValue){
		// Each loop step shifts by one range width: on 0..1, 2.3 becomes about 0.3 and -0.4
		// becomes 0.6.
		selectedValue = newInitValue;
		while (selectedValue < minValue)selectedValue += maxValue - minValue;
		while (selectedValue > maxValue)selectedValue -= maxValue - minValue;
	}

    public double getMinValue(){return minValue;}

    public double getMaxValue(){return maxValue;}

    public double getSelectedValue(){return selectedValue;}

}
