/*
 * Shows a modal picker that edits either one color or a rainbow of colors, with the result
 * previewed in one image view. The constructor wires a type spinner, a hue/saturation wheel and
 * luminosity and transparency bars so that each change redraws the preview: a single swatch for
 * monochrome, or a wide strip for rainbow. initialize loads stored data into the controls and
 * selects the type, and fillColorData copies the controls back out. OK, Cancel and Back all close
 * the dialog, and only validationFlag records which one was used.
 */
package com.mironia;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

public class RainbowColorDialog extends Dialog implements HSWheel.onValueChangeListener
{
	
	/**
	 * These sizes are computed once when the class loads, so Util.editorActivity must already be
	 * set by then. At density 2.0 the swatch is 60 by 50 pixels and the rainbow strip is 400 by
	 * 50.
	 */
	private static final float DP_SCALE = Util.editorActivity.getResources().getDisplayMetrics().density;
	private static final int CHOSEN_COLOR_VIEW_WIDTH = (int) (30.0f*DP_SCALE);
	private static final int CHOSEN_COLOR_VIEW_WIDTH_RAINBOW = (int) (200.0f*DP_SCALE);
	private static final int CHOSEN_COLOR_VIEW_HEIGHT = (int) (25.0f*DP_SCALE);
	
	private ImageView chosenColorView;
	
	private LinearLayout nbLoopReceptorLayout;
	
	private Spinner mSpinner;
	private HSWheel hsWheel;
	private ColoredSlideBar luminosityBar;
	private SlideBar transparencyBar;
	
	private RainbowColor.ColorType type;
	/**
	 * Only OK sets this to true. Cancel and Back clear it, so it stays false unless the user
	 * confirmed.
	 */
	private boolean validationFlag = false;
	
	public RainbowColorDialog( Context context, LinearLayout nbLoopReceptor )
	{
		super( context );
		
		getWindow().setBackgroundDrawable( new ColorDrawable( 0xA0000000 ) );
		
		this.setTitle( Util.gifView.getResources().getString( R.string.color_dialog_title ) );
		
		// Set dialog content
		setContentView( R.layout.dialog_rainbow_color );
		
		// Find the view showing the chosen color(s)
		chosenColorView = (ImageView) findViewById( R.id.chosenColorView );
		
		// Find layout receptor of the Nb of loop
		nbLoopReceptorLayout = (LinearLayout) findViewById( R.id.nbLoopReceptorLayout );
		// The loop-count editor is hosted here and is shown only in rainbow mode (see setType).
		// addView throws if that view already has a parent.
		nbLoopReceptorLayout.addView( nbLoopReceptor );
		
		// Init spinner selection and adapter
		mSpinner = (Spinner) findViewById( R.id.spinner );
		ArrayAdapter
		<CharSequence> adapterType = ArrayAdapter.createFromResource( Util.editorActivity,
																R.array.color_type,
																R.layout.spinner_selected_item_style );
		adapterType.setDropDownViewResource( R.layout.spinner_dropdown_item_style );
		mSpinner.setAdapter( adapterType );
		mSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView
					<?> parentView, View selectedView, int position, long rowId)
			{
				// Position 0 is monochrome and every other position is rainbow, the same mapping
				// initialize uses when it selects 0 or 1.
				if( position == 0 )
				{
					setType( RainbowColor.ColorType.MONOCHROME );
				}
				else
				{
					setType( RainbowColor.ColorType.RAINBOW );
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) { }
		} );
		
		// Set H/S wheel
		hsWheel = (HSWheel) findViewById( R.id.hsWheel );
		hsWheel.setOnValueChangeListener( this );
		
		// Set luminosity bar
		luminosityBar = (ColoredSlideBar) findViewById( R.id.luminosityBar );
		luminosityBar.setOnValueChangeListener( new SlideBar.onValueChangeListener() {

			@Override
			public void onValueChange( double value )
			{
				hsWheel.setLuminosity( value );
				if( type == RainbowColor.ColorType.RAINBOW )
				{
					updateRainbowColors();
				}
				else
				{
					updateChosenColorView();
				}
			}
		} );
		luminosityBar.setMinValue( 0.0 );
		luminosityBar.setMaxValue( 1.0 );
		int[] lumColors = new int[ 256 ];
		for( int c = 0 ; c < 256 ; c++ )
		{
			// Multiplying c by 0x01010101 copies c into all four bytes, and the OR forces alpha to
			// 0xFF, which gives a grey ramp. For example, c = 0x80 gives 0x80808080 | 0xFF000000 =
			// 0xFF808080.
			lumColors[ c] = 0x01010101*c | 0xFF000000;
		}
		luminosityBar.setColors( lumColors );
		
		// Set transparency bar
		transparencyBar = (SlideBar) findViewById( R.id.transparencyBar );
		transparencyBar.setOnValueChangeListener( new SlideBar.onValueChangeListener() {

			@Override
			public void onValueChange( double value )
			{
				// Transparency only affects the preview. Unlike luminosity, it is not forwarded to
				// the wheel.
				if( type == RainbowColor.ColorType.RAINBOW )
				{
					updateRainbowColors();
				}
				else
				{
					updateChosenColorView();
				}
			}
		} );
		transparencyBar.setMinValue( 0.0 );
		transparencyBar.setMaxValue( 1.0 );
		
		// Set cancel button
		Button cancelButton = (Button) findViewById( R.id.cancelButton );
		cancelButton.setOnClickListener( new View.OnClickListener()
		{
			
			@Override
			public void onClick( View v )
			{
				validationFlag = false;
				// OK and Cancel both close through cancel(), so a cancel listener runs in both
				// cases and has to consult isChangeValid to tell them apart.
				cancel();
			}
		} );
		
		// Set OK button
		Button okButton = (Button) findViewById( R.id.okButton );
		okButton.setOnClickListener( new View.OnClickListener()
		{
			
			@Override
			public void onClick( View v )
			{
				validationFlag = true;
				cancel();
			}
		} );
		
	}
	
	/**
	 * The monochrome point and the rainbow ellipse are both loaded whatever the type, so switching
	 * type in the spinner shows the stored settings of the other mode.
	 */
	public void initialize( RainbowColor.RainbowDialogData colorData )
	{
		// Initialize mono color
		hsWheel.setHsPoint( colorData.hue, colorData.saturation );
		
		// Initialize rainbow colors
		hsWheel.setHsEllipse( colorData.centerAngle,
							  colorData.centerRadius,
							  colorData.mainAxis,
							  colorData.secondAxis,
							  colorData.ellipseAngle,
							  colorData.startVal );
		
		// Initialize luminosity and opaque color
		hsWheel.setLuminosity( colorData.luminosity );
		luminosityBar.setSelectedValue( colorData.luminosity );
		transparencyBar.setSelectedValue( colorData.transparency );
		
		// Initializes type
		if( colorData.type == RainbowColor.ColorType.RAINBOW )
		{
			// Dialog must show nb of loop
			mSpinner.setSelection( 1 );
		}
		else
		{
			mSpinner.setSelection( 0 );
		}
		// setType is called directly so that the type, the wheel mode and the preview are set now,
		// rather than waiting for the spinner's selection callback.
		setType( colorData.type );
	}
	
	// Fill colors data with current state of rainbow dialog
	public void fillColorData( RainbowColor.RainbowDialogData colorData )
	{	
		// Copy view transparency and luminosity
		colorData.type = type;
		// Only the fields of the current type are written below. The other type's fields in
		// colorData keep whatever they held.
		colorData.luminosity = luminosityBar.getSelectedValue();
		colorData.transparency = transparencyBar.getSelectedValue();
		
		if( type == RainbowColor.ColorType.MONOCHROME )
		{
			// Compute mono color position
			Point colorPosition = hsWheel.getHsPoint();
			// Hue is the angle as a fraction of a full turn, so a theta of π/2 gives 0.25.
			// Saturation is the distance from the wheel's center.
			double hue = colorPosition.getTheta()/( 2.0D*Math.PI );
			double saturation = colorPosition.getRadius();

			colorData.hue = hue;
			colorData.saturation = saturation;
		}
		else
		{
			// Compute rainbow parameters
			colorData.startVal = hsWheel.getHsEllipseOffset();
			colorData.centerAngle = hsWheel.getHsEllipseCenterAngle();
			colorData.centerRadius = hsWheel.getHsEllipseCenterRadius();
			colorData.mainAxis = hsWheel.getHsEllipseMainAxis();
			colorData.secondAxis = hsWheel.getHsEllipseSecondAxis();
			colorData.ellipseAngle = hsWheel.getHsEllipseAngle();
		}
	}
	
	/**
	 * Combines the wheel point with both bar values into one packed color, using the same hue and
	 * saturation conversion that fillColorData stores.
	 */
	private int getMonocolor()
	{
		// Compute mono color position
		Point colorPosition = hsWheel.getHsPoint();
		double hue = colorPosition.getTheta()/( 2.0D*Math.PI );
		double saturation = colorPosition.getRadius();
		double luminosity = luminosityBar.getSelectedValue();
		double transparency = transparencyBar.getSelectedValue();
		
		return RainbowColor.customHSLtoRGB( hue, saturation, luminosity, transparency );
	}

	@Override
	public void onValueChange()
	{
		if( type == RainbowColor.ColorType.MONOCHROME )
		{
			updateChosenColorView();
		}
		else
		{
			updateRainbowColors();
		}
	}
	
	/**
	 * Rebuilds the whole rainbow from the wheel's ellipse and start offset plus both bar values,
	 * then draws it across the wide strip.
	 */
	private void updateRainbowColors()
	{
		// Get luminosity and transparency
		double luminosity = luminosityBar.getSelectedValue();
		double transparency = transparencyBar.getSelectedValue();
		
		// Get rainbow computation
		int[] rainbowColors = RainbowColor.computeRainbowColors( hsWheel.getHsEllipseCenterAngle(),
																 hsWheel.getHsEllipseCenterRadius(),
																 hsWheel.getHsEllipseMainAxis(),
																 hsWheel.getHsEllipseSecondAxis(),
																 hsWheel.getHsEllipseAngle(),
																 luminosity,
																 transparency,
																 hsWheel.getHsEllipseOffset() );
		
		// Color rainbow view !
		chosenColorView.setImageBitmap( RainbowColor.getColorDisplayBitmap( rainbowColors,
				  												   CHOSEN_COLOR_VIEW_WIDTH_RAINBOW,
				  												   CHOSEN_COLOR_VIEW_HEIGHT ) );
	}
	
	// Update color view
	private void updateChosenColorView()
	{
		// Get current chosen color
		int[] colors = new int[ 1 ];
		// A one-element array lets the same bitmap helper draw a single narrow swatch.
		colors[ 0 ] = getMonocolor();
		
		chosenColorView.setImageBitmap( RainbowColor.getColorDisplayBitmap( colors,
																 CHOSEN_COLOR_VIEW_WIDTH,
																 CHOSEN_COLOR_VIEW_HEIGHT ) );
	}
	
	/**
	 * Keeps the dialog, the wheel and the preview on the same type, and shows the loop-count
	 * editor only for rainbow. GONE also frees the editor's space in the layout.
	 */
	private void setType( RainbowColor.ColorType type )
	{
		this.type = type;
		hsWheel.setType( type );
		
		if( type == RainbowColor.ColorType.MONOCHROME )
		{
			updateChosenColorView();
			// Make nbLoopReceptorLayout invisible
			nbLoopReceptorLayout.setVisibility( View.GONE );
			
		}
		else
		{
			updateRainbowColors();
			nbLoopReceptorLayout.setVisibility( View.VISIBLE );
		}
	}
	
	// Override back button
	@Override
	public void onBackPressed()
	{
		// Back counts as a rejection, so the flag is cleared before the default handling closes
		// the dialog.
		validationFlag = false;
		super.onBackPressed();
	}

	public boolean isChangeValid()
	{
		return validationFlag;
	}
}
