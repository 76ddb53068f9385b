package com.mironia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * View for selecting a color in a HS Wheel
 */
public class HSWheel extends View implements ControlPoint.PositionChecker, Controller.OnControlDropListener, Controller.OnControlDragListener {
    //wheel representing the (hs) color space
    private Bitmap hsWheel;
    //hue wheel
    private Bitmap hueWheel;
    //saturation wheel
    private Bitmap satWheel;
    //controller for selecting a simple color in the wheel
    private ControlPoint hsControlPoint;
    //controller for selecting a rainbow color in the wheel
    private ControlEllipse hsControlEllipse;
    //Scaler for drawing the wheel
    private Scaler scaler;
    //listener used to give the new selected Value
    private onValueChangeListener listener;
    //Wheels properties
    private static final float DP_SCALE = Util.editorActivity.getResources().getDisplayMetrics().density;
    /**
     * DP_SCALE is read from Util.editorActivity when the class loads, so it must be set before the
     * first HSWheel is created. At density 2.0 the wheel is 340 px and each margin 20 px.
     */
    private final int WHEEL_SIZE = (int) (170 * DP_SCALE);
    private final int MARGIN_SIZE = (int) (10 * DP_SCALE);
    private RainbowColor.ColorType type = RainbowColor.ColorType.MONOCHROME;

    /**
     * Class Constructor, creates the BitMaps and the Scaler used to represent the wheel
     * and create the listeners for the controllers
     *
     * @param context context of the EditorActivity
     * @param attrs   attributes of the XML related to the EditorActivity
     */
    public HSWheel(Context context, AttributeSet attrs) {
        super(context, attrs);

        hsControlPoint = new ControlPoint();
        hsControlEllipse = new ControlEllipse();
        scaler = new Scaler();
        hueWheel = BitmapFactory.decodeResource(getResources(), R.drawable.hue_wheel);
        satWheel = BitmapFactory.decodeResource(getResources(), R.drawable.sat_wheel);
        // Builds hsWheel before the first onDraw, which draws it without a null check.
        setLuminosity(0);

        hsControlPoint.setOnDropListener(this);
        hsControlPoint.setOnDragListener(this);
        hsControlPoint.setPositionChecker(this);

        hsControlEllipse.setOnDropListener(this);
        hsControlEllipse.setOnDragListener(this);
        hsControlEllipse.setPositionChecker(this);
    }

    /**
     * Change the luminosity of the HS Wheel.
     *
     * @param luminosity luminosity of the HS Wheel : in [0...1]
     */
    public void setLuminosity(double luminosity) {

        // The wheel is rebuilt from the untouched hue wheel each time, so repeated calls do not
        // blend on top of earlier results.
        hsWheel = hueWheel.copy(Bitmap.Config.ARGB_8888, true);

        // satPixels is indexed with the same i, so both drawables must have the same pixel
        // dimensions.
        int[] hsPixels = new int[hsWheel.getHeight() * hsWheel.getWidth()];
        hsWheel.getPixels(hsPixels, 0, hsWheel.getWidth(), 0, 0, hsWheel.getWidth(), hsWheel.getHeight());
        int[] satPixels = new int[satWheel.getHeight() * satWheel.getWidth()];
        satWheel.getPixels(satPixels, 0, satWheel.getWidth(), 0, 0, satWheel.getWidth(), satWheel.getHeight());

        for (int i = 0; i < hsPixels.length; i++) {
            // Saturation comes from the sat wheel's alpha: alpha 255 gives 0 (all gray), alpha 0
            // gives 1 (pure hue).
            double sat = 1 - (satPixels[i] >>> 24) / 255.0;
            int gray = (int) (255 * luminosity);
            //we rectify the value of the pixel by taking into account it's grayness; i.e, we have:
            //  new_r = r*sat + gray*(1-sat)
            //  new_g = g*sat + gray*(1-sat)
            //  new_b = b*sat + gray*(1-sat)
            int r = (hsPixels[i] & 0x00ff0000) >> 16;
            int g = (hsPixels[i] & 0x0000ff00) >> 8;
            int b = (hsPixels[i] & 0x000000ff);

            // For example, r = 255, sat = 0.5, luminosity 0.5 (gray 127): 127.5 + 63.5 → 191.
            // Results stay within 0..255.
            r = (int) (r * sat + (1 - sat) * gray);
            g = (int) (g * sat + (1 - sat) * gray);
            b = (int) (b * sat + (1 - sat) * gray);

            // Alpha is kept. Adding works like OR here because each channel stays in 0..255 and
            // the bit fields do not overlap.
            hsPixels[i] = (hsPixels[i] & 0xff000000) + (r << 16) + (g << 8) + b;
        }


        hsWheel.setPixels(hsPixels, 0, hsWheel.getWidth(), 0, 0, hsWheel.getWidth(), hsWheel.getHeight());
        invalidate();
    }

    /**
     * Measures the View.
     * It overrides onMeasure because the wheel is square, with a fixed size plus its margins
     *
     * @param widthMeasureSpec  width measure used for the generated Measurement
     * @param heightMeasureSpec height measure used for the generated Measurement
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view is always the wheel plus a margin on each side.
        setMeasuredDimension(WHEEL_SIZE + MARGIN_SIZE * 2, WHEEL_SIZE + MARGIN_SIZE * 2);
    }

    /**
     * Draws the View by drawing the HS Wheel and setting the Scaler properties,
     * then it calls the onDraw of the ControlPoint or the ControlEllipse,
     * depending on the View's ColorType
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(hsWheel, null, new Rect(MARGIN_SIZE, MARGIN_SIZE, canvas.getWidth() - MARGIN_SIZE, canvas.getHeight() - MARGIN_SIZE), new Paint());

        // setting Scaler
        scaler.setOriginPosition(canvas.getWidth() / 2, canvas.getHeight() / 2);
        // The scale is half the drawn wheel side (integer division), so radius 1 in Scaler units
        // is the wheel's edge, e.g. 340 / 2 = 170.
        scaler.setScale((Math.min(canvas.getWidth() - 2 * MARGIN_SIZE, canvas.getHeight() - 2 * MARGIN_SIZE) / 2));

        if (type == RainbowColor.ColorType.MONOCHROME) {
            hsControlPoint.onDraw(canvas, scaler);
        } else {
            hsControlEllipse.onDraw(canvas, scaler);
        }
    }

    /**
     * Executes onTouch() on the Controller, as it is the Controller which has the event listener
     *
     * @param event a TouchEvent occurred on this View
     * @return true if the ControlPoint or the ControlEllipse consumes the Event, false if there is no listener for this Event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the controller matching the current type receives touches; the other is neither
        // drawn nor updated.
        if (type == RainbowColor.ColorType.MONOCHROME) {
            return hsControlPoint.onTouch(event, scaler);
        } else {
            return hsControlEllipse.onTouch(event, scaler);
        }
    }

    /**
     * Setter for the Listener of the View
     *
     * @param l listener that will listen to the View
     */
    public void setOnValueChangeListener(onValueChangeListener l) {
        listener = l;
    }

    /**
     * Setter for the ColorType of the View, it redraws the View
     *
     * @param t the new ColorType of the View
     */
    public void setType(RainbowColor.ColorType t) {
        type = t;
        invalidate();
    }

    /**
     * Medthod turning the Point depending on the ControlPoint
     *
     * @return the Point of the ControlPoint, as a usual Point
     */
    public Point getHsPoint() {
        Point P = hsControlPoint.getPoint();
        P.rectify();
        return P;
    }

    /**
     * Setter for the Point used by the ControlPoint, to have to same Point for ControlPoint and another Controller
     *
     * @param hue Hue of the Point, between 0 and 1
     * @param sat Saturation of the Point, between 0 and 1
     */
    public void setHsPoint(double hue, double sat) {
        Point P = new Point();
        // Saturation becomes the radius and hue maps from 0..1 to an angle of 0..2π, e.g. hue 0.25
        // → π/2.
        P.setPolarCoordinates(sat, 2 * hue * Math.PI);
        hsControlPoint.setPoint(P);
    }

    /**
     * Setter for the Ellipse used by the ControlEllipse, to have to same Ellipse for ControlPoint and another Controller
     *
     * @param centerAngle  center angle of the Ellipse
     * @param centerRadius center radius of the Ellipse
     * @param mainAxis     main radiu of the Ellipse
     * @param secondAxis   second radius of the Ellipse
     */
    public void setHsEllipse(double centerAngle, double centerRadius, double mainAxis, double secondAxis, double ellipseAngle, double offset) {
        hsControlEllipse.setValues(centerAngle, centerRadius, mainAxis, secondAxis, ellipseAngle, offset);
    }

    /**
     * @return the CenterRadius of the Ellipse depending on the ControlEllipse
     */
    public double getHsEllipseCenterRadius() {
        return hsControlEllipse.getCenterRadius();
    }

    /**
     * @return the CenterAngle of the Ellipse depending on the ControlEllipse
     */
    public double getHsEllipseCenterAngle() {
        return hsControlEllipse.getCenterAngle();
    }

    /**
     * @return the angle of the Ellipse depending on the ControlEllipse
     */
    public double getHsEllipseAngle() {
        return hsControlEllipse.getEllipseAngle();
    }

    /**
     * @return the MainAxis of the Ellipse depending on the ControlEllipse
     */
    public double getHsEllipseMainAxis() {
        return hsControlEllipse.getMainAxis();
    }

    /**
     * @return the SecondAxis of the Ellipse depending on the ControlEllipse
     */
    public double getHsEllipseSecondAxis() {
        return hsControlEllipse.getSecondAxis();
    }

    public double getHsEllipseOffset() {
        return hsControlEllipse.getOffset();
    }

    /**
     * Corrects the position of the Point given as a parameter, used to stay in the HS Wheel for the ControlPoint and the ControlEllipse
     *
     * @param P the Point concerned by the correction
     */
    @Override
    public void correctPosition(Point P) {
        // The radius is clamped to 1 and the angle kept, so a point outside the wheel is pulled
        // onto its edge along the same direction.
        P.setPolarCoordinates(Math.min(1, P.getRadius()), P.getTheta());
    }

    /**
     * Checks the position of the Point given in parameter,
     * it is used to know if it is in the HS Wheel or not
     *
     * @param P the Point to check
     * @return false if it is out of bounds of the HS Wheel, true if it is in it
     */
    @Override
    public boolean checkPosition(Point P) {
        return P.getRadius() <= 1;
    }

    /**
     * Redraws the View and notifies the listener when a drop is detected, as the selected value may have changed
     */
    @Override
    public void onControlDrop() {
        // The listener is told only on drop, not while dragging, so values are reported once the
        // user lets go.
        invalidate();
        if (listener != null) {
            listener.onValueChange();
        }
    }

    /**
     * Executes invalidate on the Interactive Zone when an event is detected, as the image changes
     */
    @Override
    public void onControlDrag() {
        invalidate();
    }

    /**
     * Interface used to detect when a value changes in the View
     */
    interface onValueChangeListener {
        void onValueChange();
    }
}
