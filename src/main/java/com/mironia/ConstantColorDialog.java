/*
 * Lets the user build one color from a hue and saturation wheel and a luminosity slider. Hue,
 * saturation and luminosity are kept in fields that getMonocolor turns into an opaque RGB int.
 * Every change from the wheel, the slider or setMonocolor updates those fields and redraws the
 * small swatch. The OK button sets validationFlag to true, while the cancel button and the back
 * key set it to false before closing. The owner reads isChangeValid from its dismiss listener to
 * decide whether to keep the color.
 */
package com.mironia;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class ConstantColorDialog extends Dialog implements HSWheel.onValueChangeListener {

	private static final float DP_SCALE = Util.editorActivity.getResources().getDisplayMetrics().density;
	
	private static final int CHOSEN_COLOR_VIEW_WIDTH = (int)(30*DP_SCALE);
	private static final int CHOSEN_COLOR_VIEW_HEIGHT = (int)(25*DP_SCALE);
	
	private HSWheel hsWheel;
	private ColoredSlideBar luminosityBar;
	private ImageView chosenColorView;
	
	private double luminosity = 0.0;
	private double hue = 0.0;
	private double saturation = 1.0;
	
	// Flag indicant si le changement doit être validé
	private boolean validationFlag = false;
	
	
	public ConstantColorDialog(Context context) {
		super(context);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(0xA0000000));
        setTitle(Util.gifView.getResources().getString(R.string.color_dialog_title));
        setContentView(R.layout.dialog_constant_color);
        
        // Petite image au dessus permettant de voir quelle couleur est selectionnée, mise à jour à chaque changement
        chosenColorView = (ImageView) this.findViewById(R.id.chosenColorView);
        
        
        //---------------------- Roue de couleur ----------------------
        
        hsWheel = (HSWheel)findViewById(R.id.hsWheel);
        hsWheel.setHsPoint(hue,  saturation);
        hsWheel.setType(RainbowColor.ColorType.MONOCHROME);
        hsWheel.setLuminosity(luminosity);
        hsWheel.setOnValueChangeListener(this);
        
        //---------------------- Barre de luminosité ----------------------
        luminosityBar = (ColoredSlideBar)findViewById(R.id.luminosityBar);
        luminosityBar.setOnValueChangeListener(new SlideBar.onValueChangeListener() {
			
			@Override
			public void onValueChange(double value) {
				// Slider moves are copied to both the wheel and the field, so the wheel, the
				// swatch and getMonocolor all use the same luminosity.
				hsWheel.setLuminosity(value);
				luminosity = value;
				updateChosenColorView();
				
			}
		});
        
        luminosityBar.setMinValue(0.0);
        luminosityBar.setMaxValue(1.0);
        luminosityBar.setSelectedValue(luminosity);
        
        luminosityBar.setSelectedValue(luminosity);
        
        // Dégradé du noir au blanc
        int[] luminosityGradient = new int[256];
        // Each step adds one to red, green and blue with alpha at full, so entry 0 is opaque black
        // 0xFF000000 and entry 255 is opaque white 0xFFFFFFFF.
        for(int i=0; i<256; i++)
        luminosityGradient[i] = i*0x00010101 + 0xFF000000;
        luminosityBar.setColors(luminosityGradient);
        
 
        updateChosenColorView();
        
        
        // Bouton annulation
        Button cancelButton = (Button) this.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) 
			{
				validationFlag = false; // On invalide le changement de couleur
				cancel(); // On ferme le menu
			}
		});
        
        // Bouton de validation
        Button okButton = (Button) this.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) 
			{
				validationFlag = true; // On valide le changement de couleur
				cancel();
			}
		});
	}

	public int getMonocolor() {
		return RainbowColor.customHSLtoRGB(hue, saturation, luminosity, 1.0);
	}
	
	/**
	 * Sets all three components from outside, as ConstantColor does, and updates the slider and
	 * the wheel so a reopened dialog shows this color.
	 */
	public void setMonocolor(double hue, double sat, double lum)
	{
	      luminosity = lum;
	        luminosityBar.setSelectedValue(luminosity);
	        hsWheel.setLuminosity(luminosity);
		saturation = sat;
		this.hue = hue;
		hsWheel.setHsPoint(hue,  saturation);
		updateChosenColorView();
		
	}

	
	@Override
	public void onValueChange() 
	{
		Point p = hsWheel.getHsPoint();
		// The wheel point is polar: its angle in radians divided by 2π gives hue as a fraction of
		// a turn, so an angle of π yields 0.5, and its radius is taken directly as saturation.
		this.hue = p.getTheta()/(2*Math.PI);
		this.saturation = p.getRadius();
		updateChosenColorView();
	}
	
	
	private void updateChosenColorView()
	{
		int[] color = {getMonocolor()};
		chosenColorView.setImageBitmap(RainbowColor.getColorDisplayBitmap(color, CHOSEN_COLOR_VIEW_WIDTH, CHOSEN_COLOR_VIEW_HEIGHT));
	}

	
    @Override 
    public void onBackPressed() 
    {
    	// Cleared before closing so the dismiss listener treats the back key as a cancel.
    	validationFlag = false; // On invalide le changement de couleur
        super.onBackPressed();
    }
    
    public boolean isChangeValid()
    {
    	return validationFlag;
    }
}
