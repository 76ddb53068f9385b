/*
 * Holds one float parameter kept within [minVal, maxVal], which is 0 to 10 unless a save string
 * sets other bounds. Its settings layout edits the value through a text field, a slide bar, or
 * both, as chosen at construction. Every change, whether from typing, sliding or the setters, goes
 * through setValue, which clamps the value and then calls notifyChange. updateActiveLayout
 * refreshes the text and the slide bar from the current value. The state is saved as
 * "<min;max;value>" and read back by the parsing constructor.
 */
package com.mironia;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;

public class ConstantFloat extends ParametricValue {
	

	
	private float minVal = 0.0f;
	private float maxVal = 10.0f;
	private float mValue;
	
	private boolean useSlideBar = false;
	private boolean useEditText = true;

	
	public ConstantFloat(String name, boolean useSlideBar, boolean useEditText) {
		super(name);
		this.useSlideBar = useSlideBar;
		this.useEditText = useEditText;
	}
	
	/**
	 * Parses "<min;max;value>" from the front of the shared buffer and deletes it, so
	 * "<0.0;10.0;2.5>x" leaves "x". Fields are assigned directly, so no clamping or notifyChange
	 * happens while loading.
	 */
	public ConstantFloat(String name, boolean useSlideBar, boolean useEditText, StringBuffer saveString, int saveVersion) throws ParseException
	{
		super(name);
		
		this.useSlideBar = useSlideBar;
		this.useEditText = useEditText;
		
		int i;
		
		if(saveString.charAt(0) == '<');
		else throw new ParseException();
		saveString.delete(0, 1);
		
		i = saveString.indexOf(";");
		if(i == -1) throw new ParseException();
		minVal = Float.parseFloat(saveString.substring(0, i));
		saveString.delete(0, i+1);
		
		i = saveString.indexOf(";");
		if(i == -1) throw new ParseException();
		maxVal = Float.parseFloat(saveString.substring(0, i));
		saveString.delete(0, i+1);
		
		i = saveString.indexOf(">");
		if(i == -1) throw new ParseException();
		mValue = Float.parseFloat(saveString.substring(0, i));
		saveString.delete(0, i+1);
	}
	
	
	@Override
	protected ParameterLayout createSettingsLayout()
	{
		// Création du layout et ajout du layout XML associé
		ParameterLayout settingsLayout = new ParameterLayout(Util.editorActivity);
		Util.editorActivity.getLayoutInflater().inflate(R.layout.constant_float_layout, settingsLayout);
		
		// Ajout du nom du paramètre au layout
		TextView nameText = (TextView) settingsLayout.findViewById(R.id.nameTextView);
		nameText.setText(this.toString() + " :");
		
		MyEditText valueEditText = (MyEditText) settingsLayout.findViewById(R.id.cteEditText);
		valueEditText.setTextValue(valueToString());
		
		if(useEditText)
		{
			// Met à jour la valeur à chaque modification du texte
			valueEditText.clearTextChangedListeners();
			valueEditText.addTextChangedListener(new TextWatcher() {		
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }			
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) { }			
				@Override
				public void afterTextChanged(Editable s) {
					updateValue(s);
				}
			});
		} else
		{
			valueEditText.setVisibility(View.GONE); 
		}
		
		
		// Ajout de la SlideBar au layout
		SlideBar mySlideBar = (SlideBar) settingsLayout.findViewById(R.id.slideBar);
		if(!useSlideBar)
		{
			mySlideBar.setVisibility(View.GONE);
		}
		else
		{
			mySlideBar.setMinValue(minVal);
			mySlideBar.setMaxValue(maxVal);
			mySlideBar.setSelectedValue(mValue);
			
			// Modifie la valeur du paramètre lors de l'interaction utilisateur
			// (Ce qui appelle la fonction notifyChange())
			mySlideBar.setOnValueChangeListener(new SlideBar.onValueChangeListener() {
				
				@Override
				public void onValueChange(double newValue) {
					setValue((float)newValue);					
				}
			});
		}
		
		
		
		
		// Retourne le layout complet associé au paramètre
		return settingsLayout;
	}
	
	
	private void updateValue(Editable s)
	{
		try{
			// Commas become dots, so text such as "2,5" parses as 2.5. Text that does not parse,
			// such as "" or "-", re-applies the current value instead.
			setValue(Float.parseFloat(s.toString().replace(",", ".")));
		}
		catch(Exception e)
		{
			setValue(mValue);
		}
	}
	
	public String valueToString()
	{
		// Pattern "0" with at most two fraction digits turns 2.5 into "2.5", 3.14159 into "3.14"
		// and 4.0 into "4". The separator follows the default locale, and updateValue accepts a
		// comma as well as a dot.
		DecimalFormat df = new DecimalFormat("0");
		df.setMaximumFractionDigits(2);
		return df.format(mValue);
	}
	
	public void setValue(float value) {
		mValue = value;
		// Max is checked before min, so if minVal exceeds maxVal the value ends at minVal. With
		// bounds 0 and 10, 12 becomes 10 and -1 becomes 0.
		if(mValue > maxVal) mValue = maxVal;
		if(mValue < minVal) mValue = minVal;
		notifyChange();
	}

	public void setMinVal(float minVal) {
		this.minVal = minVal;
		// Re-applying the value clamps it into the new range and notifies listeners.
		setValue(mValue);
	}
	public void setMaxVal(float maxVal) {
		this.maxVal = maxVal;
		setValue(mValue);
	}

	public float getValue() { 
		return mValue;
	}
	
	@Override
	protected void updateActiveLayout(ParameterLayout settingsLayout)
	{
		MyEditText valueText = (MyEditText) settingsLayout.findViewById(R.id.cteEditText);
		valueText.setTextValue(valueToString());
		
		if(useSlideBar)
		{
			SlideBar mySlideBar = (SlideBar) settingsLayout.findViewById(R.id.slideBar);
			mySlideBar.setSelectedValue(mValue);
			mySlideBar.setMaxValue(maxVal);
			mySlideBar.setMinValue(minVal);
		}
	}
	
	@Override
	public String getSaveString(int saveVersion)
	{
		// Bounds 0 and 10 with value 2.5 give "<0.0;10.0;2.5>", the form the parsing constructor
		// reads; saveVersion is not used.
		String result = Float.toString(minVal)+";"+Float.toString(maxVal)+";"+Float.toString(mValue);
		result = result.replace(",", ".");
		
		return "<"+result+">";
	}
}
