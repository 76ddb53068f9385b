package com.mironia;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Class representing a constant integer with min and max fields
 */
public class ConstantInt extends ParametricValue {
    enum layoutType {
        FREE,
        INCREMENTAL,
        FREE_AND_INCREMENTAL
    }

    //the range of the value
    private int minVal = 0;
    private int maxVal = 100;
    //the true value in this constant
    private int mValue;
    private layoutType mLayoutType = layoutType.FREE;

    /**
     * Constructor
     */
    public ConstantInt(String name, layoutType layout_type) {
        super(name);
        mLayoutType = layout_type;
    }

    /**
     * Constructor reading from a save text
     * @param layout_type the layouttype
     * @param buffer the text to parse. the method will pop out the parsed information from the
     *               line
     * @param version the parse version number
     */
    public ConstantInt(String name, layoutType layout_type, StringBuffer buffer, int version) throws ParseException {
        super(name);
        mLayoutType = layout_type;

        // Expected format is "<min;max;value>", the same as getSaveString, e.g. "<0;100;42>".
        // Everything up to and including the closing '>' is removed from buffer, so the caller can
        // go on parsing what follows.
        if (buffer.charAt(0) != '<')
            throw new ParseException();

        buffer.delete(0, 1);

        int index = buffer.indexOf(";");
        if (index == -1)
            throw new ParseException();

        // Integer.parseInt throws NumberFormatException, not ParseException, when a field is not
        // an integer.
        minVal = Integer.parseInt(buffer.substring(0, index));
        buffer.delete(0, index + 1);

        index = buffer.indexOf(";");
        if (index == -1)
            throw new ParseException();

        maxVal = Integer.parseInt(buffer.substring(0, index));
        buffer.delete(0, index + 1);

        index = buffer.indexOf(">");
        if (index == -1)
            throw new ParseException();

        // The value is stored as read. It is not clamped to the range, and listeners are not
        // notified.
        mValue = Integer.parseInt(buffer.substring(0, index));
        buffer.delete(0, index + 1);
    }

    /**
     * Parse numbers from a editable string
     * @param editable the contents of a free end editbox
     */
    private void updateValue(Editable editable) {
        try {
            // A comma is accepted as the decimal separator. The fraction is truncated toward zero,
            // so "3,7" gives 3 and "-2.9" gives -2. A float beyond int range casts to
            // Integer.MAX_VALUE or MIN_VALUE, and setValue then clamps it.
            float value = Float.parseFloat(editable.toString().replace(",", "."));
            setValue((int) value);
        }
        catch (Exception e) {
            // Unparsable text, such as an empty box or a lone "-", re-applies the current value.
            // That still clamps and still fires notifyChange.
            setValue(mValue);
        }
    }

    /**
     * Create the string representation for the value of this parameter
     * @return a string representation of the value of this parameter
     */
    public String valueToString() {
        return Integer.toString(mValue);
    }

    /**
     * Set the value of this constant
     * @param value the new value, clamped to the allowed range
     */
    public void setValue(int value) {
        // Clamps to [minVal, maxVal]. Max is checked last, so if min exceeds max the result is
        // maxVal. Listeners are notified on every call, even when the value is unchanged.
        mValue = value;

        if (mValue < minVal)
            mValue = minVal;

        if (mValue > maxVal)
            mValue = maxVal;

        notifyChange();
    }

    /**
     * Get the value of this constant
     * @return the value of this constant
     */
    public int getValue() {
        return mValue;
    }

    /**
     * Set the minimum allowed value for this constant
     * @param minValue the minimum allowed value of this constant
     */
    public void setMinVal(int minValue) {
        // Re-applying the current value pulls it into the new range. It notifies listeners even
        // when nothing moved.
        minVal = minValue;
        setValue(mValue);
    }

    /**
     * Set the maximum allowed value for this constant
     * @param maxValue the maximum allowed value of this constant
     */
    public void setMaxVal(int maxValue) {
        maxVal = maxValue;
        setValue(mValue);
    }

    /**
     * Create the layout from which the user can set values and change this parameters name
     * @return the created settings layout
     */
    @Override
    protected ParameterLayout createSettingsLayout() {
        ParameterLayout settingsLayout = new ParameterLayout(Util.editorActivity);

        switch (mLayoutType) {
            case FREE:
                Util.editorActivity.getLayoutInflater().inflate(R.layout.incrementalfree_constant_layout, settingsLayout);

                TextView nameText = (TextView) settingsLayout.findViewById(R.id.nameTextView);
                nameText.setText(this.toString() + " :");

                MyEditText valueEditText = (MyEditText) settingsLayout.findViewById(R.id.valueEditText);
                // The text is filled in before the watcher is attached, so setting the initial
                // value does not pass back through updateValue.
                valueEditText.setTextValue(valueToString());
                valueEditText.clearTextChangedListeners();
                valueEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        updateValue(editable);
                    }
                });

                Button minusButton = (Button) settingsLayout.findViewById(R.id.minusButton);
                minusButton.setVisibility(View.GONE);

                Button plusButton = (Button) settingsLayout.findViewById(R.id.plusButton);
                plusButton.setVisibility(View.GONE);

                break;

            case INCREMENTAL: {
                settingsLayout = new ParameterLayout(Util.editorActivity);
                settingsLayout.setParent(this);
                Util.editorActivity.getLayoutInflater().inflate(R.layout.incremental_constant_layout, settingsLayout);

                TextView nameText2 = (TextView) settingsLayout.findViewById(R.id.nameTextView);
                nameText2.setText(this.toString() + " :");

                TextView valueText = (TextView) settingsLayout.findViewById(R.id.valueTextView);
                valueText.setText(" " + valueToString() + " ");

                Button minusButton2 = (Button) settingsLayout.findViewById(R.id.minusButton);
                minusButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Steps by one. At a bound, setValue clamps the value back, so the button
                        // then has no effect.
                        setValue(mValue - 1);
                    }
                });

                Button plusButton2 = (Button) settingsLayout.findViewById(R.id.plusButton);
                plusButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setValue(mValue + 1);
                    }
                });
            }
            break;

            case FREE_AND_INCREMENTAL: {
                settingsLayout = new ParameterLayout(Util.editorActivity);
                settingsLayout.setParent(this);
                Util.editorActivity.getLayoutInflater().inflate(R.layout.incrementalfree_constant_layout, settingsLayout);

                TextView nameText2 = (TextView) settingsLayout.findViewById(R.id.nameTextView);
                nameText2.setText(this.toString() + " :");

                MyEditText editText = (MyEditText) settingsLayout.findViewById(R.id.valueEditText);
                // The text is filled in before the watcher is attached, so the initial value does
                // not pass back through updateValue.
                editText.setTextValue(valueToString());
                editText.clearTextChangedListeners();
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        updateValue(editable);
                    }
                });

                Button minusButton2 = (Button) settingsLayout.findViewById(R.id.minusButton);
                minusButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setValue(mValue - 1);
                    }
                });

                Button plusButton2 = (Button) settingsLayout.findViewById(R.id.plusButton);
                plusButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setValue(mValue + 1);
                    }
                });
            }
            break;
        }

        return settingsLayout;
    }

    /**
     * Update the active layout of this parameter
     * @param layout the layout to update to reflect a change in this parameters value
     */
    @Override
    protected void updateActiveLayout(ParameterLayout layout) {
        // Only INCREMENTAL has no edit box, so both other types refresh valueEditText. The padding
        // spaces match the text set in createSettingsLayout.
        if (mLayoutType == layoutType.INCREMENTAL) {
            TextView valueText = (TextView) layout.findViewById(R.id.valueTextView);
            valueText.setText(" " + valueToString() + " ");
        } else {
            MyEditText valueText = (MyEditText) layout.findViewById(R.id.valueEditText);
            valueText.setTextValue(valueToString());
        }
    }

    /**
     * Get the string used for saving this object
     * @param version parse version number
     * @return a string to use when saving this Object to file
     */
    @Override
    public String getSaveString(int version) {
        // The field order min;max;value must match the parsing constructor.
        String value = Integer.toString(minVal) + ";" +
                Integer.toString(maxVal) + ";" +
                Integer.toString(mValue);

        return "<" + value + ">";
    }
}
