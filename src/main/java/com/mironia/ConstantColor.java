/*
 * Holds one fixed color as a parameter, shows it as a swatch in its settings layout, and opens a
 * ConstantColorDialog when that swatch is tapped. The color lives in monoColor as an int. setValue
 * goes through HSL via RainbowColor, so the stored int is whatever customHSLtoRGB returns, and it
 * also pushes the color into the dialog once that exists. The dialog is created on the first tap
 * and reused afterwards, and its dismiss listener decides whether the dialog's color is kept. The
 * color is saved as "<int>" and read back by the parsing constructor.
 */
package com.mironia;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ConstantColor extends ParametricValue {

	private static final float DP_SCALE = Util.editorActivity.getResources().getDisplayMetrics().density;
	
	private static final int CHOSEN_COLOR_VIEW_WIDTH = (int)(30*DP_SCALE);
	private static final int CHOSEN_COLOR_VIEW_HEIGHT = (int)(25*DP_SCALE);
	
	private ConstantColorDialog settingsDialog;
	private int monoColor = Color.RED;
	
	public ConstantColor(String name) {
		super(name);		
	}
	
	/**
	 * Reads "<int>" from the front of the shared buffer and deletes what it consumed, so the
	 * caller can parse the next value from what remains: for "<42>rest" the color is set from 42
	 * and "rest" is left. Bad digits throw NumberFormatException from Integer.parseInt.
	 */
	public ConstantColor(String name, StringBuffer saveString, int saveVersion) throws ParseException
	{
		super(name);
		
		int i;
		
		if(saveString.charAt(0) == '<');
		else throw new ParseException();
		saveString.delete(0, 1);
		
		i = saveString.indexOf(">");
		if(i == -1) throw new ParseException();
		int monocolor = Integer.parseInt(saveString.substring(0, i));
		saveString.delete(0, i+1);
		
		setValue(monocolor);
	}

	@Override
	protected ParameterLayout createSettingsLayout()
	{
		ParameterLayout settingsLayout = new ParameterLayout(Util.editorActivity);
		Util.editorActivity.getLayoutInflater().inflate(R.layout.rainbow_color_layout, settingsLayout);
		TextView nameText = (TextView) settingsLayout.findViewById(R.id.nameTextView);
		nameText.setText(this.toString() + " :");
		
		TextView nbLoopTextView = (TextView)settingsLayout.findViewById(R.id.nbLoopTextView);
		// The inflated layout has a loop-count field that a single color does not use.
		nbLoopTextView.setVisibility(View.GONE);
		
		// Objet graphique (bouton) affichant la couleur actuelle et permettant l'accès au dialog permettant de la modifier
		ImageView chosenColorView = (ImageView) settingsLayout.findViewById(R.id.chosenColorView);
		
		chosenColorView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v0) {
				/* Création du dialog de choix de couleur à la première ouverture */
				if(settingsDialog == null)
				{
					settingsDialog = new ConstantColorDialog(Util.editorActivity);
					settingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							if(settingsDialog.isChangeValid())
							{
								monoColor = settingsDialog.getMonocolor();
								notifyChange();
							}
							else
							{
								// On cancel or back, the stored color is written back into the
								// dialog, so its next opening drops the edits that were not
								// confirmed.
								setValue(getValue());
							}
						}
					});
					
					// The dialog is seeded from the current color only when it is created; later
					// setValue calls keep it in sync.
					double[] hsla = RainbowColor.customRGBtoHSL(monoColor);
					settingsDialog.setMonocolor(hsla[0], hsla[1], hsla[2]);
				}
				
				settingsDialog.show();
			}
		});
		
		updateActiveLayout(settingsLayout);

		return settingsLayout;
	}
	
	@Override
	protected void updateActiveLayout(ParameterLayout settingsLayout)
	{
		ImageView chosenColorView = (ImageView) settingsLayout.findViewById(R.id.chosenColorView);
		int[] color = {monoColor};
		chosenColorView.setImageBitmap(RainbowColor.getColorDisplayBitmap(color, CHOSEN_COLOR_VIEW_WIDTH, CHOSEN_COLOR_VIEW_HEIGHT));
	}
	
	
	public int getValue() 
	{
		return monoColor;
	}
	
	public void setValue(double hue, double sat, double lum)
	{
		if(settingsDialog != null)
		{
			settingsDialog.setMonocolor(hue, sat, lum);
		}
		monoColor =	RainbowColor.customHSLtoRGB(hue, sat, lum, 1.0);
		
		notifyChange();
	}
	
	public void setValue(int monocolor)
	{
		double[] hsla = RainbowColor.customRGBtoHSL(monocolor);
		setValue(hsla[0], hsla[1], hsla[2]);
	}
	
	@Override
	public String getSaveString(int saveVersion)
	{
		return "<"+Integer.toString(monoColor)+">";
	}
	
	
	
}
