package com.mironia;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * This class is responsible for drawing and positioning an ellipse controller
 */
public class ControlEllipse extends Controller {
    //touch zone for axis control is bigger
    private static final float TOUCH_THRESHOLD_EXT_DP = 30f;
    /**
     * This is how many positions a drag tries when the checker rejects the target. Each retry
     * halves the distance from the start, so the attempts move the full way, then 1/2, 1/4 and
     * 1/8.
     */
    private static final int MAX_ITER = 4;
    //color of control
    private static final int CONTROL_COLOR = Color.BLUE;

    //thickness of the lines of this control
    private static final float DP_SCALE = Util.editorActivity.getResources().getDisplayMetrics().density;
    private static final float CONTROL_LINE_THICKNESS = 3 * DP_SCALE;

    /**
     * One Paint is shared by all instances and set up by the first one. The stroke width is reset
     * in every onDraw because the axis line uses half width.
     */
    private static Paint paint;

    //controlpoints on this controller
    private final ControlPoint centerPoint = new ControlPoint();
    private final ControlPoint offsetPoint = new ControlPoint();
    /**
     * Indices 0 and 2 are the ends of the main axis, and 1 and 3 the ends of the second axis. Each
     * starts at angle i*π/2 before rotation by absEllipseAngle.
     */
    private final ControlPoint[] axisPoints = new ControlPoint[4];

    //data making up this controller
    private double mainAxis = 10;
    private double secondAxis = 10;
    /**
     * This angle is absolute. setValues and getEllipseAngle convert it to and from an angle
     * relative to centerAngle.
     */
    private double absEllipseAngle = 0;
    private double centerRadius = 20;
    private double centerAngle = 0;
    //rotation offset in rad
    private double offset = 0;

    /**
     * The default checker accepts every position and corrects nothing.
     */
    private ControlPoint.PositionChecker checker = new ControlPoint.PositionChecker() {
        @Override
        public void correctPosition(Point point) {

        }

        @Override
        public boolean checkPosition(Point point) {
            return true;
        }
    };

    //the controlpoint currently being dragged
    private ControlPoint currentControl = null;

    public ControlEllipse() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(CONTROL_COLOR);
        }

        offsetPoint.setShape(ControlPoint.Shape.CIRCLE);
        offsetPoint.setTouchThreshold(15f);
        offsetPoint.setColor(Color.MAGENTA);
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

        for (int i = 0; i < 4; i++) {
            axisPoints[i] = new ControlPoint();
            final int pointIndex = i;
            axisPoints[i].setOnDragListener(new OnControlDragListener() {
                @Override
                public void onControlDrag() {
                    updateAxis(axisPoints[pointIndex].getPoint(), pointIndex);
                    notifyDrag();
                }
            });
            axisPoints[i].setOnDropListener(new OnControlDropListener() {
                @Override
                public void onControlDrop() {
                    updateAxis(axisPoints[pointIndex].getPoint(), pointIndex);
                    notifyDrop();
                }
            });
            axisPoints[i].setTouchThreshold(TOUCH_THRESHOLD_EXT_DP);
        }

        centerPoint.setOnDragListener(new OnControlDragListener() {
            @Override
            public void onControlDrag() {
                updateCenter(centerPoint.getPoint());
                notifyDrag();
            }
        });
        centerPoint.setOnDropListener(new OnControlDropListener() {
            @Override
            public void onControlDrop() {
                updateCenter(centerPoint.getPoint());
                notifyDrop();
            }
        });

        centerPoint.setTouchThreshold(15f);
        centerPoint.setSize(3f);
    }

    /**
     * Called from the main canvas when it is time to draw the view on the device screen
     *
     * @param canvas the canvas to draw on
     * @param scaler an instance of the scaler being used, in order to translate between image and screen coordinates
     */
    @Override
    public void onDraw(Canvas canvas, Scaler scaler) {
        paint.setStrokeWidth(CONTROL_LINE_THICKNESS);

        Path trajectoryPath = new Path();
        // The oval is built axis-aligned around the center and then rotated about that same
        // center.
        float halfMain = scaler.getDisplayDist(mainAxis) / 2f;
        float halfSecond = scaler.getDisplayDist(secondAxis) / 2f;
        Point center = new Point();
        center.setPolarCoordinates(centerRadius, centerAngle);
        trajectoryPath.addOval(
                new RectF(
                        scaler.getDisplayX(center) - halfMain,
                        scaler.getDisplayY(center) - halfSecond,
                        scaler.getDisplayX(center) + halfMain,
                        scaler.getDisplayY(center) + halfSecond
                ),
                Path.Direction.CW
        );

        Matrix matrix = new Matrix();
        // Converts radians to degrees for Matrix.setRotate, with the sign flipped, e.g. π/2
        // becomes -90°.
        double theta = -absEllipseAngle * 180 / Math.PI;
        matrix.setRotate(
                (float) theta,
                scaler.getDisplayX(center),
                scaler.getDisplayY(center)
        );

        trajectoryPath.transform(matrix);

        canvas.drawPath(trajectoryPath, paint);

        // This line joins both main-axis end points and is drawn at half the outline thickness.
        paint.setStrokeWidth(CONTROL_LINE_THICKNESS * 0.5f);
        float x1 = scaler.getDisplayX(axisPoints[0].getPoint());
        float y1 = scaler.getDisplayY(axisPoints[0].getPoint());
        float x2 = scaler.getDisplayX(axisPoints[2].getPoint());
        float y2 = scaler.getDisplayY(axisPoints[2].getPoint());
        canvas.drawLine(
                x1,
                y1,
                x2,
                y2,
                paint
        );

        for (int i = 0; i < 4; i++) {
            axisPoints[i].onDraw(canvas, scaler);
        }
        centerPoint.onDraw(canvas, scaler);
        offsetPoint.onDraw(canvas, scaler);
    }

    /**
     * Called from the main canvas when something is touching the device screen
     *
     * @param motionEvent the touch event
     * @param scaler the scaler translating between image and screen coordinates
     * @return true if controller is actually being touched
     */
    @Override
    public boolean onTouch(MotionEvent motionEvent, Scaler scaler) {
        boolean touchEvent = true;

        // A control that captured the gesture gets every event until it returns false, even if the
        // finger passes over another control.
        if (currentControl != null) {
            touchEvent = currentControl.onTouch(motionEvent, scaler);

            if (!touchEvent)
                currentControl = null;
        } else {
            // Hit priority is the center, then the offset point, then axis points 0 to 3.
            touchEvent = centerPoint.onTouch(motionEvent, scaler);

            if (touchEvent)
                currentControl = centerPoint;
            else {
                touchEvent = offsetPoint.onTouch(motionEvent, scaler);

                if (touchEvent)
                    currentControl = offsetPoint;
                else {
                    for (int i = 0; i < 4; i++) {
                        touchEvent = axisPoints[i].onTouch(motionEvent, scaler);

                        if (touchEvent) {
                            currentControl = axisPoints[i];
                            break;
                        }
                    }

                    if (!touchEvent)
                        currentControl = null;
                }
            }
        }

        return touchEvent;
    }

    /**
     * The center control of this ellipse has been moved,
     * here are corresponding changes in other data.
     * @param point new position of the center point
     */
    private void updateCenter(Point point) {
        // startPoint is the center before the move. Each failed attempt moves point, which is
        // changed in place, halfway back toward it. For example, a drag from (0,0) to (8,0) tries
        // x = 8, 4, 2, 1.
        Point startPoint = centerPoint.getPoint();
        double oldCenterAngle = centerAngle;
        double oldCenterRadius = centerRadius;

        boolean result = false;
        int i = 0;
        while (!result && i < MAX_ITER) {
            centerAngle = point.getTheta();
            centerRadius = point.getRadius();

            result = updateControlPoints();

            point.reverseTranslate(startPoint);
            point.multiplicativeExpand(0.5);
            point.translate(startPoint);
            i++;
        }

        // If every attempt failed, the old center is restored and the controls are put back.
        if (!result) {
            centerAngle = oldCenterAngle;
            centerRadius = oldCenterRadius;
            updateControlPoints();
        }
    }

    /**
     * An axis points has been moved, here changes in other data are made.
     * @param point new position of axispoint
     * @param pointNum index of the axis to move
     */
    private void updateAxis(Point point, int pointNum) {
        Point startPoint = axisPoints[pointNum].getPoint();
        double oldMainAxis = mainAxis;
        double oldEllipseAngle = absEllipseAngle;
        double oldSecondAxis = secondAxis;

        boolean result = false;
        int i = 0;
        while (!result && i < MAX_ITER) {
            // Even indices set the main axis. Index 2 lies opposite index 0, so its vector is
            // turned by π to give the same angle. The length is twice the distance from the
            // center.
            if (pointNum % 2 == 0) {
                //main axis
                Point mainAxisVect = new Point(point);
                mainAxisVect.reverseTranslate(centerPoint.getPoint());

                if (pointNum == 2)
                    mainAxisVect.rotate(Math.PI);

                double theta = mainAxisVect.getTheta();
                double length = mainAxisVect.getRadius() * 2.0;

                mainAxis = length;
                // Java's % keeps the sign, so the angle lies in (-2π, 2π).
                absEllipseAngle = theta % (Math.PI * 2.0);
            } else {
                //second axis
                Point secondAxisVect = new Point(point);
                // The second axis is the perpendicular distance from the main axis line, doubled.
                // With the main axis at angle 0 and the point at (3,4) from the center,
                // sin(atan2(4,3))·5 = 4, so the length is 8. Index 3 is on the other side, so its
                // sign is flipped.
                Point mainAxisVect = new Point(axisPoints[0].getPoint());

                secondAxisVect.reverseTranslate(centerPoint.getPoint());
                mainAxisVect.reverseTranslate(centerPoint.getPoint());

                //this correctly uses trigonometry to calculate the distance from the actual axis
                double length2 = Math.sin(secondAxisVect.getTheta() - mainAxisVect.getTheta()) *
                        secondAxisVect.getRadius();
                length2 *= 2.0;

                if (pointNum == 3)
                    length2 = -length2;

                secondAxis = length2;
            }

            result = updateControlPoints();

            point.reverseTranslate(startPoint);
            point.multiplicativeExpand(0.5);
            point.translate(startPoint);
            i++;
        }

        if (!result) {
            mainAxis = oldMainAxis;
            secondAxis = oldSecondAxis;
            absEllipseAngle = oldEllipseAngle;
            updateControlPoints();
        }
    }

    /**
     * The offsetpoint of this, here the rotation (offset) of the ellipse is modified given the
     * new position of this
     * @param point new position of this point
     */
    private void updateOffset(Point point) {
        // Moves to the ellipse's own frame, with the center at the origin and the main axis along
        // x.
        point.reverseTranslate(centerPoint.getPoint());
        point.rotate(-absEllipseAngle);

        //the offset length along the main axis
        double x;
        //the offset length along the second axis
        double y;

        if (mainAxis == 0 && secondAxis == 0)
            offset = 0;
        else if (mainAxis == 0) {
            // If the main axis is zero, the ellipse is a line along y. asin gives an angle in
            // [-π/2, π/2], which is mirrored when x is negative.
            offset = Math.asin((point.getY() * 2.0) / secondAxis);

            if (point.getX() < 0)
                offset = Math.PI - offset;
        } else if (secondAxis == 0) {
            // If the second axis is zero, acos gives an angle in [0, π], which is negated below
            // the main axis.
            offset = Math.acos((point.getX() * 2.0) / mainAxis);

            if(point.getY() < 0)
                offset = -offset;
        } else {
            // Dividing by the half-axes maps the ellipse onto the unit circle, so the angle
            // matches the parametric angle in updateControlPoints. With main 10 and second 4,
            // local (0,2) becomes (0,1), which gives π/2.
            x = (point.getX() * 2.0) / mainAxis;
            y = (point.getY() * 2.0) / secondAxis;

            Point scaledPoint = new Point(x, y);

            offset = scaledPoint.getTheta();
        }

        // Normalizes to [0, 2π).
        offset = offset % (Math.PI * 2.0);
        if (offset < 0)
            offset += (Math.PI * 2.0);

        updateControlPoints();
    }

    /**
     * Move all the controls of this set common data to the correct positions as dictated by
     * their relations to that same data
     * @return true if the controlpoints managed to satisfy their checkers
     */
    private boolean updateControlPoints() {
        Point center = new Point();
        center.setPolarCoordinates(centerRadius, centerAngle);

        // The center is checked first, then all four axis points, before anything moves. A
        // rejected position leaves every control where it was. The offset point is not checked.
        if (checker.checkPosition(center)) {
            Point[] points = new Point[4];
            for (int i = 0; i < 4; i++) {
                points[i] = new Point();
                double length = mainAxis;
                if (i % 2 != 0) {
                    length = secondAxis;
                }
                points[i].setPolarCoordinates(length / 2.0, i * (Math.PI / 2.0));
                points[i].rotate(absEllipseAngle);
                points[i].translate(center);

                if (!checker.checkPosition(points[i]))
                    return false;
            }

            for (int i = 0; i < 4; i++) {
                axisPoints[i].setPoint(points[i]);
            }

            //final cartesian offset point in image coordinates
            Point initPoint = new Point((mainAxis * Math.cos(offset)) / 2.0, (secondAxis * Math.sin(offset)) / 2.0);
            //rotate according to ellipse rotation
            initPoint.rotate(absEllipseAngle);
            //offset according to ellipse center
            initPoint.translate(center);
            offsetPoint.setPoint(initPoint);
            centerPoint.setPoint(center);

            return true;
        } else
            return false;
    }

    /**
     * Used from outside to directly set the values of this ellipse
     *
     * @param centerAngle   rotation of the center point in rad
     * @param centerRadius  distance to the center point from image origin in image pixels
     * @param mainAxis      size of the main axis in pixels
     * @param secondAxis    size of the second axis in pixels
     * @param ellipseAngle  rotation of the ellipse around its center in rad
     * @param offset        cartesian theta offset of map point in rad/2pi
     */
    public void setValues(double centerAngle, double centerRadius, double mainAxis, double secondAxis,
                          double ellipseAngle, double offset) {
        this.centerAngle = centerAngle;
        this.centerRadius = centerRadius;
        this.mainAxis = mainAxis;
        this.secondAxis = secondAxis;
        // Stored as an absolute angle. For example, ellipseAngle 0.5 with centerAngle 1 stores
        // 1.5, and getEllipseAngle returns 0.5.
        this.absEllipseAngle = ellipseAngle + centerAngle;
        // Converts a fraction of a turn to radians, e.g. 0.25 becomes π/2. It is not normalized
        // here.
        this.offset = Math.PI * offset * 2.0;

        updateControlPoints();
    }

    /**
     * Get the distance of the center point from the image origin
     */
    public double getCenterRadius() {
        return centerRadius;
    }

    /**
     * Get the angle of the center point in rad
     */
    public double getCenterAngle() {
        return centerAngle;
    }

    /**
     * Get the rotation of the ellipse around it's own center in rad
     */
    public double getEllipseAngle() {
        return absEllipseAngle - centerAngle;
    }

    /**
     * Get the length of the main axis in image coordinates
     */
    public double getMainAxis() {
        return mainAxis;
    }

    /**
     * Get the length of the second axis in image coordinates
     */
    public double getSecondAxis() {
        return secondAxis;
    }

    /**
     * Get the map point offset in rotation
     */
    public double getOffset() {
        return offset / (Math.PI * 2);
    }

    /**
     * Only the center and axis points receive the checker. The offset point does not.
     */
    public void setPositionChecker(ControlPoint.PositionChecker checker) {
        this.checker = checker;

        centerPoint.setPositionChecker(checker);

        for (int i = 0; i < 4; i++) {
            axisPoints[i].setPositionChecker(checker);
        }
    }
}
