package com.mironia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

public class ColoredSlideBar extends SlideBar {

	/**
	 * This is read when the class is first loaded, so Util.editorActivity must already be set by
	 * then. With density 2, the bar is 40 px thick and each margin is 4 px.
	 */
	private static final float DP_SCALE = Util.editorActivity.getResources().getDisplayMetrics().density;
	
	private static final int CURSOR_COLOR = Color.CYAN; // Couleur du curseur
	private static final float CURSOR_MARGIN = 2f*DP_SCALE; // Marge entre la barre et le curseur
	private static final float BAR_SIZE = 20f*DP_SCALE; // Epaisseur de la barre des couleurs
	private static final float STROKE_SIZE = 2f*DP_SCALE; // Epaisseur du trait du curseur
	
	/**
	 * One Paint is shared by every instance. onDraw sets its style and color each time because the
	 * cursor drawing leaves it in STROKE mode.
	 */
	private static Paint mPaint = new Paint(); // Crayon de base
	
	private Bitmap colorBitmap; // Bitmap contenant le dégradé de couleur horizontal
	private int[] colors; // Liste des couleurs du dégradé
	boolean isBitmapValid = false; // Indique si le bitmap a était redessiné après chaque changement des couleurs
	private int w, h; // Dimension du Canvas, afin de verifier si le bitmap à changé (si la taille du widget a changé donc il faut le redessiner)
	
	
	
	public ColoredSlideBar(Context context) {
		super(context);
	}

	public ColoredSlideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ColoredSlideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// Dessine la barre dans un canvas
	@Override
	public void onDraw(Canvas canvas) 
	{
		mPaint.setAntiAlias(true);
		
		mPaint.setStyle(Paint.Style.FILL);
		
		// Dessin du dit dégradé, s'il y à lieu
		if(colors != null && colors.length > 0)
		{
			// mise à jour du bitmap, s'il y à lieu
			if(colorBitmap == null || w != canvas.getWidth() || h != canvas.getHeight() || isBitmapValid == false)
			{
				// The size is remembered so that a resized canvas, and not only new colors,
				// rebuilds the bitmap.
				w = canvas.getWidth();
				h = canvas.getHeight();
				isBitmapValid = true;
				colorBitmap = RainbowColor.getColorDisplayBitmap(colors, w, h);
			}

		}
		
		
		// Dessin d'un fond blanc, s'il n'y à pas de dégradé à afficher
		if(colorBitmap != null)
		{
			// The bitmap is stretched between the x positions of the minimum and maximum values,
			// and from CURSOR_MARGIN down to CURSOR_MARGIN+BAR_SIZE.
			canvas.drawBitmap(colorBitmap, null, new Rect((int)convertValueToX(getMinValue()), (int)CURSOR_MARGIN, (int)convertValueToX(getMaxValue()), (int)(CURSOR_MARGIN+BAR_SIZE)), null);
		
		}
		else
		{
			mPaint.setColor(Color.WHITE);
			canvas.drawRect(convertValueToX(getMinValue()), CURSOR_MARGIN, convertValueToX(getMaxValue()), CURSOR_MARGIN+BAR_SIZE, mPaint );
		}
		
		
		
		
		// On dessine le curseur à la position de la valeur sélectionnée
		mPaint.setStrokeWidth(STROKE_SIZE); // Epaisseur de la ligne
		mPaint.setStyle(Paint.Style.STROKE); // Dessine un contour uniquement

		mPaint.setColor(CURSOR_COLOR); // Définit la couleur du curseur
		
		// The cursor spans the full widget height, margins included, so it extends past the bar by
		// CURSOR_MARGIN above and below.
		canvas.drawLine(convertValueToX(getSelectedValue()), 0, convertValueToX(getSelectedValue()), BAR_SIZE+2f*CURSOR_MARGIN, mPaint); // Ligne verticale indiquant la position de la sélection

	}

	
	// Met à jour la liste des couleurs du dégradé à afficher
	public void setColors(int[] colors)
	{
		this.colors = colors;
		// This marks the bitmap stale, so the next onDraw rebuilds it even if the size has not
		// changed. Dropping it lets null or no colors show the white bar.
		isBitmapValid = false;
		colorBitmap = null;
		invalidate(); // rappelle la fonction onDraw()
	}
	
	
	/* Surcharge la taille minimale du widget, nécessaire lorsque ajouté dans un LinearLayout */
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		 // The height is fixed at BAR_SIZE plus two margins, for example 48 px at density 2.
		 setMeasuredDimension(widthMeasureSpec, (int)(BAR_SIZE+2f*CURSOR_MARGIN));
	}

}
