/*
 * A horizontal control for editing a symmetric interval of plus and minus amplitude around zero,
 * plus one init value shown as a dot inside that interval. Values map linearly to x, with zero at
 * the middle of the view and plus and minus maxAmplitude at the margins. ACTION_DOWN picks the
 * nearest handle within a grab radius. ACTION_MOVE moves that handle and redraws, and ACTION_UP
 * sets the final value and calls the listeners. Amplitude and initValue are kept as offsets, and
 * centerValue is added only to the printed labels. updateAmplitude clamps the amplitude and then
 * re-clamps initValue, because the init range depends on the absolute amplitude.
 */
package com.mironia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SinusSetter extends View{
	
	static final int AMPLITUDE_CURSOR_COLOR = 0xFFFFFFFF;
	static final int BAR_COLOR = 0xFF606060;
	static final int INTERVAL_COLOR = 0xFF408080;
	static final int INTERVAL_COLOR_NEG = 0xFF404080;
	
	static final int INITVAL_CURSOR_COLOR = 0xFF00FFFF;
	static final int INITVAL_CURSOR_COLOR_NEG = 0xFF0040FF;
	
	/**
	 * The density is read from Util.editorActivity when the class is first loaded, so that field
	 * must be set before any SinusSetter is created.
	 */
	private static final float DP_SCALE = Util.editorActivity.getResources().getDisplayMetrics().density;
	/**
	 * Sizes are in pixels: each dp value is multiplied by the density, so a density of 2 gives a
	 * 40 px cursor.
	 */
	private static final float
			CURSOR_SIZE = 20*DP_SCALE,
			TEXT_SIZE = 16*DP_SCALE,
            STROKE_SIZE = 2*DP_SCALE,
			POINT_SIZE = 4*DP_SCALE,
			MARGIN_SIZE = 15*DP_SCALE;

	interface onValueChangeListener{
		void onValueChange(double newValue);
	}
	private onValueChangeListener onAmplitudeChangeListener;
	private onValueChangeListener onInitValueChangeListener;

	public void setOnAmplitudeChangeListener(onValueChangeListener listener){
		onAmplitudeChangeListener = listener;
	}

	public void setOnInitValueChangeListener(onValueChangeListener listener){
		onInitValueChangeListener = listener;
	}

	/**
	 * Records which handle the current gesture drags; it is set on ACTION_DOWN and read by the
	 * move and up events that follow.
	 */
	enum dragControl{
		NONE,AMPLITUDE,AMPLITUDE_NEG,INIT_VAL
	}

	private dragControl mDragControl = dragControl.NONE;

	/**
	 * One Paint is shared by all instances, so onDraw sets the style, colour and text settings it
	 * needs before each use.
	 */
	private static Paint mPaint = new Paint();

	public SinusSetter(Context context) {
		super(context);
	}

	public SinusSetter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SinusSetter(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * amplitude stays within -maxAmplitude..maxAmplitude and may be negative; initValue stays
	 * within -|amplitude|..|amplitude|.
	 */
	private double maxAmplitude = 20.0;
	private double amplitude = 10.0;
	private double centerValue;
	private double initValue;

	/**
	 * Re-clamps the current amplitude, and through it initValue, to the new bound: with max 5, an
	 * amplitude of 10 becomes 5.
	 */
	public void setMaxAmplitude(double max){
		maxAmplitude = max;
		updateAmplitude(amplitude);
		invalidate();
	}

	/**
	 * The centre is not clamped and only shifts the printed labels.
	 */
	public void setCenterValue(double center){
		centerValue = center;
		invalidate();
	}

	public void setAmplitude(double _amplitude){
		updateAmplitude(_amplitude);
		invalidate();
	}

	public void setInitValue(double initVal){
		updateInitValue(initVal);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height fits the cursor, one line of text and 10 px of spacing.
		setMeasuredDimension(widthMeasureSpec, (int)(CURSOR_SIZE + TEXT_SIZE+10));
	}

	@Override
	public void onDraw(Canvas canvas) {
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(STROKE_SIZE);
        mPaint.setStyle(Paint.Style.STROKE);

        mPaint.setColor(BAR_COLOR);
		// The grey bar spans the full plus or minus maxAmplitude range, with a vertical tick at
		// zero.
		canvas.drawLine(convertValueToX(-maxAmplitude), CURSOR_SIZE/2, convertValueToX(maxAmplitude), CURSOR_SIZE/2, mPaint);
		canvas.drawLine(convertValueToX(0), 0, convertValueToX(0), CURSOR_SIZE, mPaint);

		// A negative amplitude only changes the colour; the interval is still drawn from
		// -amplitude to amplitude.
		if (amplitude >= 0)mPaint.setColor(INTERVAL_COLOR);
		else               mPaint.setColor(INTERVAL_COLOR_NEG);
		canvas.drawLine(convertValueToX(-amplitude), CURSOR_SIZE/2, convertValueToX(amplitude), CURSOR_SIZE/2, mPaint);

		mPaint.setColor(AMPLITUDE_CURSOR_COLOR);
		canvas.drawLine(convertValueToX(amplitude), 0, convertValueToX(amplitude), CURSOR_SIZE, mPaint);
		canvas.drawLine(convertValueToX(-amplitude), 0, convertValueToX(-amplitude), CURSOR_SIZE, mPaint);

		if (amplitude >= 0)mPaint.setColor(INITVAL_CURSOR_COLOR);
		else               mPaint.setColor(INITVAL_CURSOR_COLOR_NEG);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(convertValueToX(initValue), CURSOR_SIZE/2, POINT_SIZE, mPaint);


		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TEXT_SIZE);
		mPaint.setColor(BAR_COLOR);
		// Labels are cut to int: the centre sits under zero and the ends show centre plus or minus
		// amplitude, so centre 100 with amplitude 12.7 shows 112 and 87.
		canvas.drawText(Integer.toString((int) centerValue), convertValueToX(0), CURSOR_SIZE*1.3f +TEXT_SIZE/2, mPaint);
		mPaint.setColor(AMPLITUDE_CURSOR_COLOR);
		canvas.drawText(Integer.toString((int) (amplitude + centerValue)), convertValueToX( amplitude), CURSOR_SIZE*1.3f +TEXT_SIZE/2, mPaint);
		canvas.drawText(Integer.toString((int)(-amplitude + centerValue)), convertValueToX(-amplitude), CURSOR_SIZE*1.3f +TEXT_SIZE/2, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		boolean result = true;
		if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN){
			float
					amplitudePos=convertValueToX(amplitude),
					amplitudeNegPos=convertValueToX(-amplitude),
					initValPos=convertValueToX(initValue),
					centerPos=convertValueToX(0);
			// The grab radius is 40 px. It shrinks to the distance of the handle already chosen,
			// so a later handle wins only if it is closer.
			int currentMinDistance = 40;
			mDragControl = dragControl.NONE;

			// With zero amplitude both handles sit at the same x. Touching just right of it picks
			// AMPLITUDE and just left picks AMPLITUDE_NEG, so the drag can open either way.
			if (amplitudePos == amplitudeNegPos){
				if (motionEvent.getX() >= amplitudePos && motionEvent.getX() < amplitudePos + currentMinDistance)mDragControl = dragControl.AMPLITUDE;
				if (motionEvent.getX() < amplitudeNegPos && motionEvent.getX() > amplitudeNegPos - currentMinDistance)mDragControl = dragControl.AMPLITUDE_NEG;
			}else {
				if (Math.abs(motionEvent.getX() - amplitudePos) < currentMinDistance){
					mDragControl = dragControl.AMPLITUDE;
					currentMinDistance = (int) Math.abs(motionEvent.getX() - amplitudePos);
					// When the init dot sits on this handle, a touch between the centre and the
					// handle takes the dot. With the handle at 300 and the centre at 200, a touch
					// at 295 picks INIT_VAL and a touch at 305 picks AMPLITUDE.
					if (initValPos == amplitudePos && Math.abs(motionEvent.getX() - centerPos) < Math.abs(initValPos - centerPos))mDragControl = dragControl.INIT_VAL;
				}
				if (Math.abs(motionEvent.getX() - amplitudeNegPos) < currentMinDistance){
					mDragControl = dragControl.AMPLITUDE_NEG;
					currentMinDistance = (int) Math.abs(motionEvent.getX() - amplitudeNegPos);
					if (initValPos == amplitudeNegPos && Math.abs(motionEvent.getX() - centerPos) < Math.abs(initValPos - centerPos))mDragControl = dragControl.INIT_VAL;
				}
				if (Math.abs(motionEvent.getX() - initValPos) < currentMinDistance)mDragControl = dragControl.INIT_VAL;
			}

			// Returning false on a miss means this view receives no further events of that
			// gesture.
			if (mDragControl == dragControl.NONE)result = false;
		}else{

			if (motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE){
				switch (mDragControl){
					case NONE:return false;
					case AMPLITUDE:
						// The dragged x becomes the amplitude directly. The negative handle
						// negates it, so dragging it to -8 sets the amplitude to 8.
						updateAmplitude(convertXToValue(motionEvent.getX()));
						invalidate();
						return result;
					case AMPLITUDE_NEG:
						updateAmplitude(-convertXToValue(motionEvent.getX()));
						invalidate();
						return result;
					case INIT_VAL:
						updateInitValue(convertXToValue(motionEvent.getX()));
						invalidate();
						return result;
				}
			}
			// On release the final value is applied and both listeners are called, the amplitude
			// listener first.
			if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP){
				switch (mDragControl){
					case NONE:return  false;
					case AMPLITUDE:
						updateAmplitude(convertXToValue(motionEvent.getX()));
						// initValue is saved before the amplitude callback and restored after it,
						// so the init-value listener receives the value from before that callback.
						double initVal = initValue;
						onAmplitudeChangeListener.onValueChange(amplitude);
						initValue = initVal;
						onInitValueChangeListener.onValueChange(initValue);
						return result;

					case AMPLITUDE_NEG:
						updateAmplitude(-convertXToValue(motionEvent.getX()));
						initVal = initValue;
						onAmplitudeChangeListener.onValueChange(amplitude);
						initValue = initVal;
						onInitValueChangeListener.onValueChange(initValue);
						return result;
					case INIT_VAL:
						updateInitValue(convertXToValue(motionEvent.getX()));
						onInitValueChangeListener.onValueChange(initValue);
						return result;
				}
			}
			// Other action types fall through here and are reported as not handled.
			result = false;
		}
		return result;
	}

	/**
	 * With width 330 and a 15 px margin, size is 300; at maxAmplitude 20, value 10 maps to
	 * 10*300/40 + 165 = 240.
	 */
	private float convertValueToX(double value){
		float size = getWidth() - 2*MARGIN_SIZE;
		return (float)value * size/(2*(float)maxAmplitude) + getWidth()/2;
	}

	/**
	 * This is the inverse of convertValueToX: x 240 gives (480-330)*20/300 = 10.
	 */
	private double convertXToValue(float x){
		float size = getWidth() - 2*MARGIN_SIZE;
		return (2*x - getWidth()) * maxAmplitude/size;
	}

	/**
	 * initValue is re-clamped afterwards because its allowed range follows the amplitude:
	 * shrinking the amplitude from 10 to 4 pulls an init value of 7 down to 4.
	 */
	private void updateAmplitude(double newAmplitude){
		if (newAmplitude > maxAmplitude) newAmplitude = maxAmplitude;
		if (newAmplitude < -maxAmplitude)newAmplitude = -maxAmplitude;
		amplitude = newAmplitude;
		updateInitValue(initValue);
	}

	/**
	 * The bound uses |amplitude|, so a negative amplitude still allows a symmetric range.
	 */
	private void updateInitValue(double newInitValue){
		if (newInitValue > Math.abs(amplitude)) newInitValue = Math.abs(amplitude);
		if (newInitValue < -Math.abs(amplitude))newInitValue = -Math.abs(amplitude);
		initValue = newInitValue;
	}

}
