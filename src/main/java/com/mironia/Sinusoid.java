/*
 * A parameter whose value over progress follows amplitude*sin(2π·progress + phase) + centre. The
 * editor edits the value at progress 0 (the init value) instead of the phase, and
 * updateAmplitudePhase derives the phase from it with asin, clamps both values and calls
 * notifyChange. The settings layout hosts a SinusSetter that works in offsets from the centre, so
 * values pass through it with centerValue subtracted and then added back. Values are saved as
 * "<center;maxAmplitude;amplitude;phase>".
 */
package com.mironia;

public class Sinusoid extends ParametricValue{

	private double maxAmplitude=50, centerValue=0, mAmplitude=10, mPhase=0, mInitValue = 0;

	public Sinusoid(String name) {
		super(name);
	}

	/**
	 * Consumes its fields from the front of the buffer and leaves the rest for the caller. It
	 * throws ParseException if the buffer does not start with '<' or a separator is missing.
	 */
	public Sinusoid(String name, StringBuffer saveString, int version) throws ParseException {
		super(name);
		if (saveString.charAt(0) != '<')throw new ParseException();
		saveString.delete(0, 1);
		int intervalEnd = saveString.indexOf(";");
		if (intervalEnd == -1)throw new ParseException();					// parse center
		centerValue = Double.parseDouble(saveString.substring(0, intervalEnd));
		saveString.delete(0, intervalEnd+1);
		if (saveString.indexOf(";") == -1)throw new ParseException();		// parse maxAmplitude
		intervalEnd = saveString.indexOf(";");
		maxAmplitude = Double.parseDouble(saveString.substring(0, intervalEnd));
		saveString.delete(0, intervalEnd+1);
		if (saveString.indexOf(";") == -1)throw new ParseException();		// parse amplitude
		intervalEnd = saveString.indexOf(";");
		mAmplitude = Double.parseDouble(saveString.substring(0, intervalEnd));
		saveString.delete(0, intervalEnd+1);
		if (saveString.indexOf(">") == -1)throw new ParseException();		// parse phase
		intervalEnd = saveString.indexOf(">");
		mPhase = Double.parseDouble(saveString.substring(0, intervalEnd));
		saveString.delete(0, intervalEnd+1);

		// The init value is recomputed from the saved phase and the phase is then rebuilt with
		// asin, which lands within ±π/2: a saved phase of π gives init equal to the centre and a
		// new phase of 0.
		mInitValue = getValue(0.0);
		updateAmplitudePhase(mAmplitude, mInitValue);
	}

	public double getValue(double progress) {
		// One full period spans progress 0 to 1; with phase 0, progress 0.25 gives centre +
		// amplitude.
		return mAmplitude*Math.sin(2*Math.PI*progress + mPhase) + centerValue;
	}

	@Override
	protected ParameterLayout createSettingsLayout() {
		final ParameterLayout settingsLayout = new ParameterLayout(Util.editorActivity);
		Util.editorActivity.getLayoutInflater().inflate(R.layout.sinusoid_layout, settingsLayout);
		final SinusSetter sinSetter = (SinusSetter) settingsLayout.findViewById(R.id.sinusSetter);

        sinSetter.setOnAmplitudeChangeListener(new SinusSetter.onValueChangeListener() {
            @Override
            public void onValueChange(double newValue) {
                updateAmplitudePhase(newValue, mInitValue);
            }
        });
        sinSetter.setOnInitValueChangeListener(new SinusSetter.onValueChangeListener() {
            @Override
            public void onValueChange(double newValue) {
                // The setter reports the init value as an offset, so the centre is added back.
                updateAmplitudePhase(mAmplitude, centerValue + newValue);
            }
        });

		sinSetter.setMaxAmplitude(maxAmplitude);
		sinSetter.setCenterValue(centerValue);
		sinSetter.setAmplitude(mAmplitude);
		sinSetter.setInitValue(mInitValue - centerValue);

		return settingsLayout;
	}

	@Override
	protected void updateActiveLayout(ParameterLayout layout) {
		SinusSetter sinSetter = (SinusSetter) layout.findViewById(R.id.sinusSetter);
		sinSetter.setMaxAmplitude(maxAmplitude);
		sinSetter.setCenterValue(centerValue);
		sinSetter.setAmplitude(mAmplitude);
		sinSetter.setInitValue(mInitValue - centerValue);
	}

	/**
	 * After clamping, (init - centre)/amplitude lies in -1..1, so asin is defined. Centre 0,
	 * amplitude 10 and init 5 give phase π/6. Amplitude -10 gives -π/6, and getValue(0) is still
	 * 5.
	 */
	private void updateAmplitudePhase(double newAmplitude, double initValue){
		mAmplitude = newAmplitude;
		if (mAmplitude > maxAmplitude)mAmplitude = maxAmplitude;
		if (mAmplitude < -maxAmplitude)mAmplitude = -maxAmplitude;
		mInitValue = initValue;
		if (mInitValue > centerValue + Math.abs(mAmplitude))mInitValue = centerValue + Math.abs(mAmplitude);
		if (mInitValue < centerValue - Math.abs(mAmplitude))mInitValue = centerValue - Math.abs(mAmplitude);

		if (mAmplitude != 0)mPhase = Math.asin((mInitValue - centerValue) / mAmplitude);
		else mPhase = 0;
		notifyChange();
	}

	public void setMaxAmplitude(double max){
		maxAmplitude = max;
		updateAmplitudePhase(mAmplitude, mInitValue);
	}

	/**
	 * The start value moves with the centre, as the whole curve does.
	 */
	public void setCenterValue(double center){
		// The phase is kept, because init minus centre does not change.
		mInitValue += center - centerValue;
		centerValue = center;
		notifyChange();
	}

	public void setAmplitude(double amplitudeVal){
		updateAmplitudePhase(amplitudeVal, mInitValue);
	}

	public void setInitValue(double initVal){
		updateAmplitudePhase(mAmplitude, initVal);
	}

	protected double getCenterValue(){return centerValue;}

	/**
	 * Shifts the centre so the value at progress 0 becomes newInitVal: a current value of 3 and a
	 * target of 5 raise the centre by 2.
	 */
	public void changeFromNewInitVal(double newInitVal) {
		double centerValueOffset = newInitVal - getValue(0.0);
		setCenterValue(centerValue + centerValueOffset);
	}

	@Override
	public String getSaveString(int version) {
		String result;
		String[] valueStrings = {Double.toString(centerValue), Double.toString(maxAmplitude), Double.toString(mAmplitude), Double.toString(mPhase)};
		// Fields are joined with ';' in the order the parsing constructor reads them.
		result = valueStrings[0] + ";" +
				 valueStrings[1] + ";" +
				 valueStrings[2] + ";" +
				 valueStrings[3];
		result = result.replace(",", ".");
		result = "<" + result + ">";
		return result;
	}
}
