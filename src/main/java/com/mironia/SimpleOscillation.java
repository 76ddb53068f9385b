/*
 * Produces an oscillating value: the cursor is multiplied by an integer loop count and passed to a
 * sinusoid sub-parameter. Changes to the loop count and the sinusoid are forwarded through
 * notifyChange, while a mean-value change only moves the sinusoid's center. fixedCenter hides the
 * mean-value editor. It is also kept in the text form '<' t or f ';' loop count ';' mean ';'
 * sinusoid '>', which getSaveString writes and the parsing constructor reads back.
 */
package com.mironia;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SimpleOscillation extends ParametricValue
{
	/**
	 * Only createSettingsLayout and getSaveString read this; getValue ignores it.
	 */
	private boolean fixedCenter = false; // Determines if center can change or not
	private ConstantInt mNbLoop; // Nb of loop
	private ConstantFloat mMeanValue; // Mean position
	private Sinusoid mSinus; // Sinus parameters
	
	public SimpleOscillation( String name,
							  StringBuffer outSaveString,
							  int version )
			throws ParseException
	{
		super( name );
		
		// Read save string
		if( outSaveString.charAt( 0 ) != '<' )
			throw new ParseException();
		
		// Read fixed center
		char cChar = outSaveString.charAt( 1 );
		switch( cChar )
		{
		case 't':
			fixedCenter = true;
			break;
		case 'f':
			fixedCenter = false;
			break;
		default:
			throw new ParseException();
		}
		
		if( outSaveString.charAt( 2 ) != ';' )
			throw new ParseException();
		outSaveString.delete( 0, 3 );
		
		// Set nb loop layout
		mNbLoop = new ConstantInt( Util.gifView.getResources().getString( R.string.nb_loops ),
								   ConstantInt.layoutType.FREE_AND_INCREMENTAL,
								   outSaveString,
								   version );
		
		// Each nested constructor consumes its own text from the same buffer, so the buffer must
		// now start with the separator before the mean value.
		if( outSaveString.charAt( 0 ) != ';' )
			throw new ParseException();
		outSaveString.delete( 0, 1 );
		
		// Set mean val layout
		mMeanValue = new ConstantFloat( Util.gifView.getResources().getString( R.string.mean_val ),
										false,
										true,
										outSaveString,
										version );
		if( outSaveString.charAt( 0 ) != ';' )
			throw new ParseException();
		outSaveString.delete( 0, 1 );
		
		// Set sinus layout
		mSinus = new Sinusoid( Util.gifView.getResources().getString( R.string.amplitude_and_phase ),
							   outSaveString,
							   version );
		
		if( outSaveString.charAt( 0 ) != '>' )
			throw new ParseException();
		// After this delete, the buffer starts just past this value's closing '>'.
		outSaveString.delete( 0, 1 );
		
		// Set on change listeners
		mNbLoop.setOnChangeListener( new OnParameterChangeListener()
		{			
			@Override
			public void OnParameterChange() {
				notifyChange();
			}
		});
		mMeanValue.setOnChangeListener( new OnParameterChangeListener()
		{			
			@Override
			public void OnParameterChange() {
				// A mean-value change does not call notifyChange itself. It moves the sinusoid's
				// center, and it reaches this value's listeners only if that update makes the
				// sinusoid report a change.
				mSinus.setCenterValue( mMeanValue.getValue() );
			}
		});
		mSinus.setOnChangeListener( new OnParameterChangeListener()
		{			
			@Override
			public void OnParameterChange() {
				notifyChange();
			}
		});
	}
	
	public SimpleOscillation( String name,
							  boolean fixedCenter )
	{
		super( name );
		this.fixedCenter = fixedCenter;
		
		mNbLoop = new ConstantInt( Util.gifView.getResources().getString( R.string.nb_loops ), ConstantInt.layoutType.FREE_AND_INCREMENTAL );
		mMeanValue = new ConstantFloat( Util.gifView.getResources().getString( R.string.mean_val ), false, true );
		mSinus = new Sinusoid( Util.gifView.getResources().getString( R.string.amplitude_and_phase ) );
		
		// Set on change listeners
		mNbLoop.setOnChangeListener( new OnParameterChangeListener()
		{			
			@Override
			public void OnParameterChange() {
				notifyChange();
			}
		});
		mMeanValue.setOnChangeListener( new OnParameterChangeListener()
		{			
			@Override
			public void OnParameterChange() {
				mSinus.setCenterValue( mMeanValue.getValue() );
			}
		});
		mSinus.setOnChangeListener( new OnParameterChangeListener() {
			
			@Override
			public void OnParameterChange() {
				notifyChange();
			}
		});
	}
	
	// Returns one value according to cursor value
	public double getValue( double cursorVal )
	{
		// The loop count scales the cursor before the sinusoid sees it: with 3 loops, a cursor of
		// 0.5 passes 1.5.
		return mSinus.getValue( mNbLoop.getValue()*cursorVal );
	}

	@Override
	protected ParameterLayout createSettingsLayout()
	{
		ParameterLayout settingsLayout = new ParameterLayout( Util.editorActivity );
		// Inflate view
		Util.editorActivity.getLayoutInflater().inflate( R.layout.simple_oscillation_layout,
														 settingsLayout );
		
		// Set parameter name
		TextView nameTextView = (TextView) settingsLayout.findViewById( R.id.textViewOscillationName );
		nameTextView.setText( this.toString() + " :" );
		
		// Find nb loop layout receptor
		LinearLayout nbLoopReceptor = (LinearLayout) settingsLayout.findViewById( R.id.nbLoopReceptorLayout );
		ParameterLayout nbLoopLayout = mNbLoop.getSettingsLayout();
		settingsLayout.addParametricChildren( nbLoopLayout );
		nbLoopReceptor.addView( nbLoopLayout );
		
		// Find mean value layout receptor
		LinearLayout meanValueReceptor = (LinearLayout) settingsLayout.findViewById( R.id.meanValReceptorLayout );
		ParameterLayout meanValLayout = mMeanValue.getSettingsLayout();
		settingsLayout.addParametricChildren( meanValLayout );
		meanValueReceptor.addView( meanValLayout );
		
		// With a fixed center, the mean editor is still built and registered but hidden, and GONE
		// leaves no gap for it.
		if( fixedCenter ) meanValueReceptor.setVisibility( View.GONE );
		
		// Find sinus layout receptor
		LinearLayout sinusReceptor = (LinearLayout) settingsLayout.findViewById( R.id.sinusReceptorLayout );
		ParameterLayout sinusLayout = mSinus.getSettingsLayout();
		settingsLayout.addParametricChildren( sinusLayout );
		sinusReceptor.addView( sinusLayout );
		
		return settingsLayout;
	}

	@Override
	protected void updateActiveLayout( ParameterLayout layout )
	{
		// Nothing to do here	
	}
	
	public void setNbLoop( int nbLoop )
	{
		mNbLoop.setValue( nbLoop );
		// Notifies explicitly after setting the count, unlike SimpleCycle.setNbLoop.
		notifyChange();
	}
	
	public void setMinMaxNbLoop( int min, int max )
	{
		mNbLoop.setMinVal( min );
		mNbLoop.setMaxVal( max );
	}
	
	public void setMaxAmplitude( double amplitude )
	{	
		mSinus.setMaxAmplitude( amplitude );
		
	}
	
	public void setAmplitude( double amplitude )
	{
		mSinus.setAmplitude( amplitude );
	}
	
	public void changeFromNewInitVal( double newInitVal )
	{
		// The sinusoid adjusts first. The mean editor is then set from its resulting center,
		// narrowed to float, so the two agree.
		mSinus.changeFromNewInitVal( newInitVal );
		mMeanValue.setValue( (float)mSinus.getCenterValue() );
	}
	
	public void setMeanValue( float val )
	{
		mMeanValue.setValue( val );
	}
	
	public void setMinMaxMeanValue( double min, double max )
	{
		mMeanValue.setMinVal( (float)min );
		mMeanValue.setMaxVal( (float)max );
	}

	@Override
	public String getSaveString( int version )
	{
		String saveString;
		
		// The center flag is written as 't' or 'f', the same letters the parsing constructor
		// accepts.
		if( fixedCenter )
			saveString = "t";
		else
			saveString = "f";
		
		// Concatenate center flag, nb of loop, mean value and sinus save strings
		String nbLoopString = mNbLoop.getSaveString( version );
		String meanValueString = mMeanValue.getSaveString( version );
		String sinusString = mSinus.getSaveString( version );
		saveString =	"<"+
							saveString+
							";"+
							nbLoopString+
							";"+
							meanValueString+
							";"+
							sinusString+
							">";

		return saveString;
	}
}
