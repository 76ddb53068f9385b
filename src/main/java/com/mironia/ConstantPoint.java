package com.mironia;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Class representing a constant Point. Using two ConstantFloats to its convenience
 */
public class ConstantPoint extends ParametricValue {
    //x value of the point
    private ConstantFloat xValue;
    //y value of the point
    private ConstantFloat yValue;

    /**
     * Constructor
     * @param name name of this parameter
     */
    public ConstantPoint(String name) {
        super(name);

        // Each coordinate starts with range [-50, 50], and setBoundaries can replace it.
        xValue = new ConstantFloat("x", false, true);
        xValue.setMinVal(-50.0f);
        xValue.setMaxVal(50.0f);
        // Forwards child changes, so listeners of this point hear about edits to either
        // coordinate.
        xValue.setOnChangeListener(
                new OnParameterChangeListener() {
                    @Override
                    public void OnParameterChange() {
                        notifyChange();
                    }
                }
        );

        yValue = new ConstantFloat("y", false, true);
        yValue.setMinVal(-50.0f);
        yValue.setMaxVal(50.0f);
        yValue.setOnChangeListener(
                new OnParameterChangeListener() {
                    @Override
                    public void OnParameterChange() {
                        notifyChange();
                    }
                }
        );
    }

    /**
     * Constructor reading from a save text
     * @param name name of this parameter
     * @param buffer the text to parse. the method will pop out the parsed information from the
     *               line
     * @param version the parse version number
     */
    public ConstantPoint(String name, StringBuffer buffer, int version) throws ParseException {
        super(name);

        // Format is "<x;y>", where x and y each use ConstantFloat's save format. Each
        // ConstantFloat parse consumes its own text, which leaves the separator at position 0 of
        // buffer.
        if (buffer.charAt(0) != '<')
            throw new ParseException();

        buffer.delete(0, 1);

        xValue = new ConstantFloat("x", false, true, buffer, version);

        if (buffer.charAt(0) != ';')
            throw new ParseException();

        buffer.delete(0, 1);

        yValue = new ConstantFloat("y", false, true, buffer, version);

        if (buffer.charAt(0) != '>')
            throw new ParseException();

        buffer.delete(0, 1);

        // No ranges are set here. Whatever ConstantFloat's parsing constructor restores is kept.
        // Listeners are attached only after parsing, so building the children fires nothing.
        xValue.setOnChangeListener(
                new OnParameterChangeListener() {
                    @Override
                    public void OnParameterChange() {
                        notifyChange();
                    }
                }
        );

        yValue.setOnChangeListener(
                new OnParameterChangeListener() {
                    @Override
                    public void OnParameterChange() {
                        notifyChange();
                    }
                }
        );
    }

    /**
     * Create the layout from which the user can set values and change this parameters name
     * @return the created settings layout
     */
    @Override
    protected ParameterLayout createSettingsLayout() {
        ParameterLayout settingsLayout = new ParameterLayout(Util.editorActivity);

        Util.editorActivity.getLayoutInflater().inflate(R.layout.constant_point_layout, settingsLayout);

        TextView nameTextView = (TextView) settingsLayout.findViewById(R.id.nameTextView);
        nameTextView.setText(this.toString() + " :");

        LinearLayout coordinateLayout = (LinearLayout) settingsLayout.findViewById(R.id.coordinateLayout);

        // The child layouts sit inside coordinateLayout. They are also registered as parametric
        // children of this layout.
        ParameterLayout xLayout = xValue.getSettingsLayout();
        coordinateLayout.addView(xLayout);
        settingsLayout.addParametricChildren(xLayout);

        ParameterLayout yLayout = yValue.getSettingsLayout();
        coordinateLayout.addView(yLayout);
        settingsLayout.addParametricChildren(yLayout);

        return settingsLayout;
    }

    /**
     * Get the true object that this parameter represents
     * @return this parameters value as a Point
     */
    public Point getValue() {
        Point point = new Point();

        point.setCartesianCoordinate(xValue.getValue(), yValue.getValue());

        return point;
    }

    /**
     * Get the X value of this point
     * @return the X value of this point
     */
    public double getXValue() {
        return xValue.getValue();
    }

    /**
     * Get the Y value of this point
     * @return the Y value of this point
     */
    public double getYValue() {
        return yValue.getValue();
    }

    /**
     * Set this points value equal to that of the given point
     * @param point the point to copy the coordinates from
     */
    public void setValue(Point point) {
        // x and y notify separately. A listener therefore gets two notifications, and after the
        // first one sees the new x with the old y.
        xValue.setValue((float) point.getX());
        yValue.setValue((float) point.getY());
    }

    /**
     * Set this points value to the given cartesian coordinates
     * @param x x coordinate of point
     * @param y y coordinate of point
     */
    public void setValue(double x, double y) {
        xValue.setValue((float)x);
        yValue.setValue((float)y);
    }

    /**
     * Update the active layout of this parameter
     * @param layout the layout to update to reflect a change in this parameters value
     */
    @Override
    protected void updateActiveLayout(ParameterLayout layout) {
    }

    /**
     * Get the string used for saving this object
     * @param version parse version number
     * @return a string to use when saving this Object to file
     */
    @Override
    public String getSaveString(int version) {
        String xString = xValue.getSaveString(version);
        String yString = yValue.getSaveString(version);

        // Mirrors the parsing constructor: "<" + x + ";" + y + ">".
        return "<" + xString + ";" + yString + ">";
    }

    /**
     * Each setter re-clamps its coordinate at once and notifies listeners, so the current point is
     * pulled inside the new bounds.
     */
    public void setBoundaries(double minX, double maxX, double minY, double maxY) {
        xValue.setMinVal((float) minX);
        xValue.setMaxVal((float) maxX);
        yValue.setMinVal((float) minY);
        yValue.setMaxVal((float) maxY);
    }
}
