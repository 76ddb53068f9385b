/*
 * Produces a point from user formulas, either x and y or radius and angle, chosen by eqType. All
 * four formula strings and their parsed trees are kept, so switching type loses neither pair. Each
 * setter parses first, and only on success does it replace the string and tree and notify
 * listeners. The settings layout binds a type spinner and two text fields that edit x and y or r
 * and θ, depending on the current type. getSaveString writes the record that the parsing
 * constructor reads back.
 */
package com.mironia;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import jInterpretor.Node;

public class CustomParametricValue extends ParametricValue {
	private String xString = "(30*N+10)*cos(T)";
	private String yString = "(30*N+10)*sin(T)";
	private String rString = "30*N+10";
	private String thString = "T";
	private jInterpretor.Node xExpression;
	private jInterpretor.Node yExpression;
	private jInterpretor.Node rExpression;
	private jInterpretor.Node thExpression;
	/**
	 * Selects which pair of trees getValue evaluates.
	 */
	enum equationType {POLAR, CARTESIAN};
	equationType eqType = equationType.CARTESIAN;

	/**
	 * All four trees are built from the default formulas, so either type draws at once.
	 */
	public CustomParametricValue(String name) {
		super(name);
		this.setXExpression(xString);
		this.setYExpression(yString);
		this.setRExpression(rString);
		this.setThExpression(thString);
	}

	/**
	 * Reads a record such as <p;<5>;<0>;<N>;<T>>, giving POLAR, x 5, y 0, r N and θ T. It removes
	 * the record from source except the final '>', which stays at the front. A missing marker or
	 * an unknown type letter throws ParseException.
	 */
	public CustomParametricValue(String name, StringBuffer source, int version)
			throws ParseException {
		super(name);
		if (source.charAt(0) != '<')
			throw new ParseException();
		char typeChar = source.charAt(1);
		switch (typeChar){
		case 'c': eqType = equationType.CARTESIAN;
			break;
		case 'p': eqType = equationType.POLAR;
			break;
		default: throw new ParseException();
		}
		if (source.charAt(2) != ';')
			throw new ParseException();
		source.delete(0, 3);
		if (source.charAt(0) != '<')
			throw new ParseException();
		source.delete(0, 1);
		int i;
		// i is the length of the x formula, so deleting i + 3 also drops the separator; a formula
		// that itself contains this separator is cut at it.
		i = source.indexOf(">;<");
		if (i == -1) {
			throw new ParseException();
		} else {
			xString = source.substring(0, i);
			setXExpression(xString);
			source.delete(0, i+3);
		}
		i = source.indexOf(">;<");
		if (i == -1) {
			throw new ParseException();
		} else {
			yString = source.substring(0, i);
			setYExpression(yString);
			source.delete(0, i+3);
		}
		i = source.indexOf(">;<");
		if (i == -1) {
			throw new ParseException();
		} else {
			rString = source.substring(0, i);
			setRExpression(rString);
			source.delete(0, i+3);
		}
		// The last field ends at the first '>', so a θ formula containing one is cut short.
		i = source.indexOf(">");
		if (i == -1) {
			throw new ParseException();
		} else {
			thString = source.substring(0, i);
			setThExpression(thString);
			source.delete(0, i+1);
		}
	}

	@Override
	protected ParameterLayout createSettingsLayout() {
		ParameterLayout settings = new ParameterLayout(Util.editorActivity);
		Util.editorActivity.getLayoutInflater().inflate(R.layout.custom_parameter_layout, settings);
		TextView title = (TextView) settings.findViewById(R.id.nameTextView);
		title.setText(this.toString() + " :");
		Spinner typeSpinner = (Spinner) settings.findViewById(R.id.spinner);
		ArrayAdapter<CharSequence> adapterType = ArrayAdapter.createFromResource(
				Util.editorActivity, R.array.equation_type, R.layout.spinner_selected_item_style);
		adapterType.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
		typeSpinner.setAdapter(adapterType);
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is Cartesian, matching the setSelection calls in updateActiveLayout.
				if (position==0)eqType = equationType.CARTESIAN;
				else eqType = equationType.POLAR;
				// Changing the type alone notifies, because getValue now reads the other pair.
				notifyChange();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// One error label serves both fields, so it shows the result of whichever field was edited
		// last.
		final TextView errorText = (TextView) settings.findViewById(R.id.errorText);
		MyEditText xEditText = (MyEditText) settings.findViewById(R.id.xEditText);
		xEditText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}
			public void afterTextChanged(Editable s) {
				// The same field edits x or r, depending on the type at the moment of typing.
				if (eqType==equationType.CARTESIAN){
					if (setXExpression(s.toString()))
						errorText.setVisibility(View.GONE);
					else
						errorText.setVisibility(View.VISIBLE);
				}else{
					if (setRExpression(s.toString()))
						errorText.setVisibility(View.GONE);
					else
						errorText.setVisibility(View.VISIBLE);
				}
			}
		});
		MyEditText yEditText = (MyEditText) settings.findViewById(R.id.yEditText);
		yEditText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}
			public void afterTextChanged(Editable s) {
				if (eqType==equationType.CARTESIAN){
					if (setYExpression(s.toString()))
						errorText.setVisibility(View.GONE);
					else
						errorText.setVisibility(View.VISIBLE);
				}else{
					if (setThExpression(s.toString()))
						errorText.setVisibility(View.GONE);
					else
						errorText.setVisibility(View.VISIBLE);
				}
			}
		});
		updateActiveLayout(settings);
		return settings;
	}

	/**
	 * Brings the spinner, labels and field texts into line with eqType, filling the fields with
	 * the stored strings of the active pair.
	 */
	@Override
	protected void updateActiveLayout(ParameterLayout settings) {
		MyEditText xEditText;
		MyEditText yEditText;
		TextView xText;
		TextView yText;
		Spinner eqTypeSpinner;
		xEditText = (MyEditText) settings.findViewById(R.id.xEditText);
		yEditText = (MyEditText) settings.findViewById(R.id.yEditText);
		xText = (TextView) settings.findViewById(R.id.xLabel);
		yText = (TextView) settings.findViewById(R.id.yLabel);
		eqTypeSpinner = (Spinner) settings.findViewById(R.id.spinner);
		if (eqType==equationType.CARTESIAN){
			eqTypeSpinner.setSelection(0);
			xText.setText("x =");
			yText.setText("y =");
			xEditText.setTextValue(xString);
			yEditText.setTextValue(yString);
		}else{
			eqTypeSpinner.setSelection(1);
			xText.setText("r =");
			yText.setText("θ =");
			xEditText.setTextValue(rString);
			yEditText.setTextValue(thString);
		}
	}

	/**
	 * Spaces are removed only for parsing; the stored string keeps them, so the field and the save
	 * record show what was typed. A null tree or any exception counts as failure and keeps the
	 * previous formula.
	 */
	public boolean setXExpression(String xExpression) {
		boolean result = false;
		String xFormula = xExpression.replaceAll(" ", "");
		jInterpretor.Node expression = null;
		try {
			expression = jInterpretor.Node.Construct_Tree(
					new StringBuffer(xFormula), xFormula.length(), 0);
		} catch (Exception e) {
		}
		if (expression != null) {
			xString = xExpression;
			this.xExpression = expression;
			notifyChange();
			result = true;
		}
		return result;
	}

	public boolean setYExpression(String yExpression) {
		boolean result = false;
		String yFormula = yExpression.replaceAll(" ", "");
		jInterpretor.Node expression = null;
		try {
			expression = jInterpretor.Node.Construct_Tree(
					new StringBuffer(yFormula), yFormula.length(), 0);
		} catch (Exception e) {
		}
		if (expression != null) {
			this.yString = yExpression;
			this.yExpression = expression;
			notifyChange();
			result = true;
		}
		return result;
	}
	

	public boolean setRExpression(String rExpression) {
		boolean result = false;
		String rFormula = rExpression.replaceAll(" ", "");
		jInterpretor.Node expression = null;
		try {
			expression = jInterpretor.Node.Construct_Tree(
					new StringBuffer(rFormula), rFormula.length(), 0);
		} catch (Exception e) {
		}
		if (expression != null) {
			this.rString = rExpression;
			this.rExpression = expression;
			notifyChange();
			result = true;
		}
		return result;
	}
	public boolean setThExpression(String thExpression) {
		boolean result = false;
		String thFormula = thExpression.replaceAll(" ", "");
		jInterpretor.Node expression = null;
		try {
			expression = jInterpretor.Node.Construct_Tree(
					new StringBuffer(thFormula), thFormula.length(), 0);
		} catch (Exception e) {
		}
		if (expression != null) {
			this.thString = thExpression;
			this.thExpression = expression;
			notifyChange();
			result = true;
		}
		return result;
	}

	/**
	 * An expression that throws leaves its coordinate at 0 instead of failing the call.
	 */
	public Point getValue(double time, double groupT) {
		Point result;
		if (eqType == equationType.CARTESIAN){
			double xValue = 0, yValue = 0;
			try {
				xValue = xExpression.Compute_Tree(time, groupT, 0);
			} catch (Exception e) {
			}
			try {
				yValue = yExpression.Compute_Tree(time, groupT, 0);
			} catch (Exception e) {
			}
			result = new Point(xValue, yValue);
		}else{
			double rValue = 0, thValue = 0;
			try {
				rValue = rExpression.Compute_Tree(time, groupT, 0);
			} catch (Exception e) {
			}
			try {
				// The θ formula is in whole turns, so a value of 0.25 becomes π/2 radians.
				thValue = Math.PI*2*thExpression.Compute_Tree(time, groupT, 0);
			} catch (Exception e) {
			}
			result = new Point();
			result.setPolarCoordinates(rValue, thValue);
		}
		return result;
	}

	/**
	 * All four strings are written whatever the type, in the order the parsing constructor reads
	 * them.
	 */
	@Override
	public String getSaveString(int version) {
		String saveString;
		
		String eqTypeChar;
		if (eqType == equationType.POLAR)eqTypeChar = "p";
		else eqTypeChar = "c";
		saveString = "<"+eqTypeChar+";"+"<" + xString+">;<"+yString+">;<"+rString+">;<"+thString + ">>";
		return saveString;
	}
}
