package com.mironia;

import android.widget.LinearLayout;
import android.widget.TextView;

/** parametric value computing a 2d coordinates point as a oscillating rotation and expansion of an ConstantPoint
 * 
 * @see ConstantPoint
 *
 * @see SimpleOscillation
 *
 */
public class OscillatingPoint extends ParametricValue {
	private ConstantPoint initialValue; // central value of the oscillating point
	private SimpleOscillation tangentialOscillation; // angular oscillation (in degrees) around the origin
	private SimpleOscillation radialOscillation; // radial oscillation, for stretching/contracting the trajectory 
	

	/** creates a new Oscillating point without any value for its factors. You have to set them with the setters (setInitialValue(Point), setInitialValue(int, int), setTangentialAmplitude, setMaxTangentialAmplitude, setRadialAmplitude and setMaxRadialAmplitude)
	 * @param name
	 */
	public OscillatingPoint(String name) {
		super(name);
		initialValue = new ConstantPoint(Util.gifView.getResources().getString(R.string.central_value_point));
		// Each sub-value forwards its changes, so listeners of this point hear about any of them.
		initialValue.setOnChangeListener(new OnParameterChangeListener(){
			@Override
			public void OnParameterChange() {
				notifyChange();
			}
		});
		tangentialOscillation = new SimpleOscillation(Util.gifView.getResources().getString(R.string.tangential_oscillation), true);
		tangentialOscillation.setMeanValue(0);
		tangentialOscillation.setOnChangeListener(new OnParameterChangeListener(){
			@Override
			public void OnParameterChange() {
				notifyChange();
			}
		});
		radialOscillation = new SimpleOscillation(Util.gifView.getResources().getString(R.string.radial_oscillation), true);
		radialOscillation.setMeanValue(0);
		radialOscillation.setOnChangeListener(new OnParameterChangeListener(){
			@Override
			public void OnParameterChange() {
				notifyChange();
			}
		});
	}
	
	/** creates a new Oscillating point reading in the given StringBuffer (from a file) 
	 * @param name
	 * @throws ParseException when the given string is not correctly encoded (incoherent save/load version, etc.) 
	 */
	public OscillatingPoint(String name, StringBuffer buffer, int loadingVersion) throws ParseException {
		super(name);
		//eating character '<'
		if(buffer.charAt(0) != '<') throw new ParseException();
		buffer.delete(0, 1);
		
		initialValue = new ConstantPoint(Util.gifView.getResources().getString(R.string.central_value_point), buffer, loadingVersion);
		//eating character ';'
		if(buffer.charAt(0) != ';') throw new ParseException();
		buffer.delete(0, 1);
		
		radialOscillation = new SimpleOscillation(Util.gifView.getResources().getString(R.string.radial_oscillation), buffer, loadingVersion);
		//eating character ';'
		if(buffer.charAt(0) != ';') throw new ParseException();
		buffer.delete(0, 1);
		
		tangentialOscillation = new SimpleOscillation(Util.gifView.getResources().getString(R.string.tangential_oscillation), buffer, loadingVersion);
		//eating character '>'
		if(buffer.charAt(0) != '>') throw new ParseException();
		buffer.delete(0, 1);
		
		//adding listeners
		initialValue.setOnChangeListener(new OnParameterChangeListener(){
			@Override
			public void OnParameterChange() {
				notifyChange();
			}
		});
		tangentialOscillation.setOnChangeListener(new OnParameterChangeListener(){
			@Override
			public void OnParameterChange() {
				notifyChange();
			}
		});
		radialOscillation.setOnChangeListener(new OnParameterChangeListener(){
			@Override
			public void OnParameterChange() {
				notifyChange();
			}
		});
	}


	/** builds the settings layout of this point */
	@Override
	protected ParameterLayout createSettingsLayout() {
		ParameterLayout settingsLayout = new ParameterLayout(Util.editorActivity);
		Util.editorActivity.getLayoutInflater().inflate(R.layout.oscillating_point_layout, settingsLayout);
		
		// setting the name
		TextView nameTextView = (TextView) settingsLayout.findViewById(R.id.nameTextView);
		nameTextView.setText(toString()+" :");
		
		// adding the initialValue layout
		LinearLayout initValLayout = (LinearLayout) settingsLayout.findViewById(R.id.initValLayout);
		initValLayout.addView(initialValue.getSettingsLayout());
		
		LinearLayout radialLayout = (LinearLayout) settingsLayout.findViewById(R.id.radialLayout);
		radialLayout.addView(radialOscillation.getSettingsLayout());
		
		LinearLayout tangentialLayout = (LinearLayout) settingsLayout.findViewById(R.id.tangentialLayout);
		tangentialLayout.addView(tangentialOscillation.getSettingsLayout());
		
		return settingsLayout;
	}

	@Override
	protected void updateActiveLayout(ParameterLayout settingsLayout) {
		
	}

	/** returns the value of the OscillatingPoint at the given cycleCompletion */
	public Point getValue(double cycleCompletion) {
		Point p = initialValue.getValue();
		p.expand(radialOscillation.getValue(cycleCompletion));
		p.rotate(tangentialOscillation.getValue(cycleCompletion)*Math.PI/180);
		return p;
	}
	
	public void setInitialValue(int x, int y){
		initialValue.setValue(x, y);
	}
	
	public void setInitialValue(Point p){
		initialValue.setValue(p);
	}
	
	public void setInitialValueBoundaries(double xMin, double xMax, double yMin, double yMax){
		initialValue.setBoundaries(xMin, xMax, yMin, yMax);;
	}
	
	public void setTangentialAmplitude(double tangentialAmplitude){
		tangentialOscillation.setAmplitude(tangentialAmplitude);
	}
	
	public void setMaxTangentialAmplitude(double maxTangentialAmplitude){
		tangentialOscillation.setMaxAmplitude(maxTangentialAmplitude);
	}
	
	public void setRadialAmplitude(double radialAmplitude){
		radialOscillation.setAmplitude(radialAmplitude);
	}
	
	public void setMaxRadialAmplitude(double maxRadialAmplitude){
		radialOscillation.setMaxAmplitude(maxRadialAmplitude);
	}

	/** called at the end of the drag of the control polygon to change the value of the parameter:
	 * the new zero value (value when time = 0) is obtained by changing the initial value of the constant part */ 
	public void changeZeroValue(Point newZeroValue) {
		//computing new initial value as newZeroValue  . rot(-sigma(0)) . exp(-radialOscillation(0) )
		newZeroValue.rotate(-tangentialOscillation.getValue(0)*Math.PI/180);
		newZeroValue.expand(-radialOscillation.getValue(0));
		initialValue.setValue(newZeroValue);
	}

	@Override
	public String getSaveString(int savingVersion) {
		String initVal = initialValue.getSaveString(savingVersion);
		String radialOsc = radialOscillation.getSaveString(savingVersion);
		String tangentialOsc = tangentialOscillation.getSaveString(savingVersion);
		return "<" + initVal + ";" + radialOsc + ";" + tangentialOsc + ">";
	}
}
