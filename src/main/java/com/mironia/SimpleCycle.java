/*
 * Maps a cursor value to a repeating fraction in [0, 1): the loop count times the cursor, plus an
 * initial offset, wrapped around 1. It owns an integer loop count and a float initial value, and a
 * change in either is forwarded through notifyChange. Its text form is '<' loop count ';' initial
 * value '>', which getSaveString writes and the parsing constructor reads back.
 */
package com.mironia;

import android.widget.LinearLayout;
import android.widget.TextView;

public class SimpleCycle extends ParametricValue
{
	private ConstantInt mNbLoop; // Nb of loop
	private ConstantFloat mInitVal; // Init value
	
	public SimpleCycle( String name )
	{
		super( name );
		mNbLoop = new ConstantInt( Util.gifView.getResources().getString( R.string.nb_loops ),
								   ConstantInt.layoutType.FREE_AND_INCREMENTAL );
		mInitVal = new ConstantFloat( Util.editorActivity.getResources().getString( R.string.init_val ),
									  true,
									  false );
		
		// Set On change listeners
		mNbLoop.setOnChangeListener( new OnParameterChangeListener()
		{			
			@Override
			public void OnParameterChange() {
				notifyChange();
			}
		});
		mInitVal.setOnChangeListener( new OnParameterChangeListener()
		{			
			@Override
			public void OnParameterChange() {
				notifyChange();
			}
		});
	}
	
	/**
	 * Reads the text that getSaveString writes from the front of the buffer. Each delimiter is
	 * checked and deleted, and the nested constructors read from the same buffer, so afterwards
	 * the buffer starts just past the closing '>'. A missing delimiter throws ParseException, and
	 * an empty buffer makes charAt throw.
	 */
	public SimpleCycle( String name, StringBuffer outSaveString, int version )
			throws ParseException
	{
		super( name );
		if( outSaveString.charAt( 0 ) != '<' )
			throw new ParseException();
		outSaveString.delete( 0, 1 );
		
		// Create nb of loop constant from save string
		mNbLoop = new ConstantInt( Util.gifView.getResources().getString( R.string.nb_loops ),
				   ConstantInt.layoutType.FREE_AND_INCREMENTAL,
				   outSaveString,
				   version );
		
		if( outSaveString.charAt( 0 ) != ';' )
			throw new ParseException();
		outSaveString.delete( 0, 1 );
		
		// Create init val constant from save string
		mInitVal = new ConstantFloat( Util.gifView.getResources().getString( R.string.init_val ),
									  true,
									  false,
									  outSaveString,
									  version );
		
		if( outSaveString.charAt( 0 ) != '>' )
			throw new ParseException();
		outSaveString.delete( 0, 1 );
		
		// Set on change listeners
		mNbLoop.setOnChangeListener( new OnParameterChangeListener()
		{			
			@Override
			public void OnParameterChange() {
				notifyChange();
			}
		});
		mInitVal.setOnChangeListener( new OnParameterChangeListener()
		{			
			@Override
			public void OnParameterChange() {
				notifyChange();
			}
		});
	}
	
	public double getValue( double cursorVal )
	{
		// Returns value according to nb loop and simple cycle cursor value
		double value = mNbLoop.getValue()*cursorVal+mInitVal.getValue();
		
		// Java's % keeps the sign of the dividend, so negative results are shifted up by one. With
		// 2 loops, cursor 0.3 and initial value -0.9 the sum is -0.3, returned as 0.7. With 2 ×
		// 0.8 + 0.1 = 1.7, the result wraps to 0.7.
		value = value % 1.0;
		
		return value < 0.0 ? value + 1.0 : value;
	}

	@Override
	protected ParameterLayout createSettingsLayout()
	{
		// Each child layout is registered with addParametricChildren and then placed into its
		// receptor, which is inflated from simple_cycle_layout.
		ParameterLayout settingsLayout = new ParameterLayout( Util.editorActivity );
		// Inflate view
		Util.editorActivity.getLayoutInflater().inflate( R.layout.simple_cycle_layout,
														 settingsLayout );
		
		// Set parameter name
		TextView nameTextView = (TextView) settingsLayout.findViewById( R.id.textViewName );
		nameTextView.setText( this.toString() + ":" );
		
		// Find nb loop receptor
		ParameterLayout nbLoopLayout = mNbLoop.getSettingsLayout();
		settingsLayout.addParametricChildren( nbLoopLayout );
		LinearLayout nbLoopReceptor = (LinearLayout) settingsLayout.findViewById( R.id.nbLoopReceptorLayout );
		nbLoopReceptor.addView( nbLoopLayout );
		
		// Find init val layout receptor
		ParameterLayout initValLayout = mInitVal.getSettingsLayout();
		settingsLayout.addParametricChildren( initValLayout );
		LinearLayout initValReceptor = (LinearLayout) settingsLayout.findViewById( R.id.initValReceptorLayout );
		initValReceptor.addView( initValLayout );
		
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
	}
	
	public void setMinMaxNbLoop( int minNbLoop, int maxNbLoop )
	{
		mNbLoop.setMinVal( minNbLoop );
		mNbLoop.setMaxVal( maxNbLoop );
	}
	
	public void initVal( double initVal )
	{
		// The value is stored as a float, so it loses double precision.
		mInitVal.setValue( (float)initVal );
	}
	
	/**
	 * Bounds the initial value only; the loop count has its own bounds through setMinMaxNbLoop.
	 */
	public void setMinMax( double min, double max )
	{
		mInitVal.setMinVal( (float)min );
		mInitVal.setMaxVal( (float)max );
	}

	@Override
	public String getSaveString( int version )
	{
		String nb_loop_string = mNbLoop.getSaveString( version );
		String init_val_string = mInitVal.getSaveString( version );
		
		return "<"+
						   nb_loop_string+
						   ";"+
						   init_val_string+
						   ">";
	}
	
}
