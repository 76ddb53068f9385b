/*
 * Holds a color that is either one ARGB value or a 256-entry cycle traced around an ellipse on a
 * hue/saturation disc. colorData is the record that is saved, parsed and given to the dialog.
 * colorType, monoColor and rainbowColors are caches rebuilt from it. Clicking the swatch opens a
 * RainbowColorDialog, and an accepted edit calls notifyChange, which redraws every registered
 * layout. getValue maps a time fraction to a color.
 */
package com.mironia;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class RainbowColor extends ParametricValue {
	private static final int N_COLORS = 256;
	/**
	 * This is read at class initialization, so Util.editorActivity must be set before RainbowColor
	 * is first used.
	 */
	private static final float DP_SCALE =
			Util.editorActivity.getResources().getDisplayMetrics().density;
	private static final int CHOSEN_COLOR_VIEW_WIDTH_MONO = (int)(30 * DP_SCALE);
	private static final int CHOSEN_COLOR_VIEW_WIDTH_RAINBOW = (int)(45 * DP_SCALE);
	private static final int CHOSEN_COLOR_VIEW_HEIGHT = (int)(25 * DP_SCALE);
	
	private RainbowColorDialog settingsDialog; // null until the settings are first shown
	private RainbowDialogData colorData; // Color data used to initialize the color dialog
	private ConstantInt nbLoop;
	private int monoColor;
	private ColorType colorType;
	/**
	 * Holds N_COLORS packed ARGB entries, rebuilt whatever the current type is.
	 */
	private int[] rainbowColors;
	
	//RainbowColor with a default color
	public RainbowColor(String name) {
		super(name);
		settingsDialog = null;
		nbLoop = new ConstantInt(
				Util.gifView.getResources().getString(R.string.color_dialog_nb_loop),
				ConstantInt.layoutType.FREE_AND_INCREMENTAL);
		colorType = ColorType.MONOCHROME;
		monoColor = 0xffff0000; // red
		nbLoop.setValue(1);
		nbLoop.setMinVal(1);
		nbLoop.setMaxVal(10);
		colorData = new RainbowDialogData();
		colorType = colorData.type;
		rainbowColors = computeRainbowColors(colorData.centerAngle, colorData.centerRadius,
				colorData.mainAxis, colorData.secondAxis, colorData.ellipseAngle,
				colorData.luminosity, colorData.transparency, colorData.startVal);
		// With the default data (hue 0, saturation 0, luminosity 0, opacity 1) this gives opaque
		// black, 0xff000000, which replaces the value set above.
		monoColor = customHSLtoRGB(colorData.hue, colorData.saturation,
				colorData.luminosity, colorData.transparency);
	}
	
	//Constructor from a parsed string
	public RainbowColor(String name, StringBuffer s, int version)
			throws ParseException {
		// Reads one value from the front of s and deletes each part as it goes, so the caller can
		// keep parsing what follows. The layout matches getSaveString: '<', then nbLoop, then
		// ';<', then either m;lum;alpha;hue;sat> or
		// r;lum;alpha;start;centerAngle;centerRadius;mainAxis;secondAxis;ellipseAngle>, then a
		// final '>'. A missing delimiter throws ParseException, and a bad number throws
		// NumberFormatException.
		super(name);
		
		int i;
		if (s.charAt(0) != '<')
			throw new ParseException();
		s.delete(0, 1);
		
		settingsDialog = null;
		nbLoop = new ConstantInt(
				Util.gifView.getResources().getString(R.string.color_dialog_nb_loop),
				ConstantInt.layoutType.FREE_AND_INCREMENTAL, s, version);
		// The ConstantInt constructor reads from the same buffer, so it must stop exactly at this
		// separator.
		if (s.charAt(0) != ';')
			throw new ParseException();
		s.delete(0, 1);
		
		colorData = new RainbowDialogData();
		if (s.charAt(0) != '<')
			throw new ParseException();
		switch(s.charAt(1)) {
		case 'm':
			colorData.type = ColorType.MONOCHROME;
			break;
		case 'r':
			colorData.type = ColorType.RAINBOW;
			break;
		default:
			throw new ParseException();
		}
		if (s.charAt(2) != ';')
			throw new ParseException();
		s.delete(0, 3);
		i = s.indexOf(";");
		if (i == -1)
			throw new ParseException();
		colorData.luminosity = Double.parseDouble(s.substring(0, i));
		s.delete(0, i + 1);
		i = s.indexOf(";");
		if (i == -1)
			throw new ParseException();
		colorData.transparency = Double.parseDouble(s.substring(0, i));
		s.delete(0, i + 1);
		// Only the fields for the stored type are read; the others keep their RainbowDialogData
		// defaults.
		if (colorData.type == ColorType.MONOCHROME) {
			i = s.indexOf(";");
			if (i == -1)
				throw new ParseException();
			colorData.hue = Double.parseDouble(s.substring(0, i));
			s.delete(0, i + 1);
			i = s.indexOf(">");
			if (i == -1)
				throw new ParseException();
			colorData.saturation = Double.parseDouble(s.substring(0, i));
			s.delete(0, i + 1);
		} else {
			i = s.indexOf(";");
			if (i == -1)
				throw new ParseException();
			colorData.startVal = Double.parseDouble(s.substring(0, i));
			s.delete(0, i + 1);
			i = s.indexOf(";");
			if (i == -1)
				throw new ParseException();
			colorData.centerAngle = Double.parseDouble(s.substring(0, i));
			s.delete(0, i + 1);
			i = s.indexOf(";");
			if (i == -1)
				throw new ParseException();
			colorData.centerRadius = Double.parseDouble(s.substring(0, i));
			s.delete(0, i + 1);
			i = s.indexOf(";");
			if (i == -1)
				throw new ParseException();
			colorData.mainAxis = Double.parseDouble(s.substring(0, i));
			s.delete(0, i + 1);
			i = s.indexOf(";");
			if (i == -1)
				throw new ParseException();
			colorData.secondAxis = Double.parseDouble(s.substring(0, i));
			s.delete(0, i + 1);
			i = s.indexOf(">");
			if (i == -1)
				throw new ParseException();
			colorData.ellipseAngle = Double.parseDouble(s.substring(0, i));
			s.delete(0, i + 1);
		}
		if (s.charAt(0) != '>')
			throw new ParseException();
		s.delete(0, 1);
		
		colorType = colorData.type;
		rainbowColors = computeRainbowColors(colorData.centerAngle, colorData.centerRadius,
				colorData.mainAxis, colorData.secondAxis, colorData.ellipseAngle,
				colorData.luminosity, colorData.transparency, colorData.startVal);
		monoColor = customHSLtoRGB(colorData.hue, colorData.saturation,
				colorData.luminosity, colorData.transparency);
	}
	
	protected ParameterLayout createSettingsLayout() {
		ParameterLayout activeLayout = new ParameterLayout(Util.editorActivity);
		Util.editorActivity.getLayoutInflater()
			.inflate(R.layout.rainbow_color_layout, activeLayout);
		TextView nameTextView = (TextView)activeLayout.findViewById(R.id.nameTextView);
		nameTextView.setText(this.toString() + " :");
		ImageView chosenColorView = (ImageView)activeLayout.findViewById(R.id.chosenColorView);
		chosenColorView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { // Show the color settings dialog
				// The dialog belongs to this value, so all of its layouts share it, and nbLoop's
				// layout is created only once.
				if (settingsDialog == null) {
					// Initialize the dialog
					settingsDialog = new RainbowColorDialog(
							Util.editorActivity, nbLoop.getSettingsLayout());
					settingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override public void onDismiss(DialogInterface settingsDialog) {
							// colorData and the caches change only when isChangeValid is true.
							if (RainbowColor.this.settingsDialog.isChangeValid()) {
								RainbowColor.this.settingsDialog.fillColorData(colorData);
								colorType = colorData.type;
								rainbowColors = computeRainbowColors(colorData.centerAngle,
										colorData.centerRadius, colorData.mainAxis,
										colorData.secondAxis, colorData.ellipseAngle,
										colorData.luminosity, colorData.transparency,
										colorData.startVal);
								monoColor = customHSLtoRGB(colorData.hue, colorData.saturation,
										colorData.luminosity, colorData.transparency);
								notifyChange();
							}
						}
					});
				}
				// The dialog is reloaded on every show so it reflects later changes, such as those
				// from setMonocolor.
				settingsDialog.initialize(colorData);
				settingsDialog.show();
			}
		});
		updateActiveLayout(activeLayout);
		return activeLayout;
	}
	
	protected void updateActiveLayout(ParameterLayout activeLayout) {
		ImageView colorAspectView = (ImageView)activeLayout.findViewById(R.id.chosenColorView);
		TextView nbLoopTextView = (TextView)activeLayout.findViewById(R.id.nbLoopTextView);
		// Monochrome shows a 30 dp single swatch and hides the loop count; rainbow shows a 45 dp
		// strip and the count prefixed with 'x'.
		if (colorType == ColorType.MONOCHROME) { // Mono color
			int[] monocolorArray = {monoColor};
			colorAspectView.setImageBitmap(getColorDisplayBitmap(monocolorArray,
					CHOSEN_COLOR_VIEW_WIDTH_MONO, CHOSEN_COLOR_VIEW_HEIGHT));
			nbLoopTextView.setVisibility(View.GONE);
		} else { // Rainbow colors
			colorAspectView.setImageBitmap(getColorDisplayBitmap(rainbowColors,
					CHOSEN_COLOR_VIEW_WIDTH_RAINBOW, CHOSEN_COLOR_VIEW_HEIGHT));
			nbLoopTextView.setVisibility(View.VISIBLE);
			nbLoopTextView.setText("x" + nbLoop.valueToString());
		}
	}
	
	public int getValue(double dt) {
		int indexInColorTab;
		double ratio;
		if (colorType == ColorType.MONOCHROME) // Mono color
			return monoColor;
		else { // Rainbow colors
			// dt must not be negative, because % would then give a negative index. With nbLoop 2
			// and dt 0.3, ratio is 0.6 and the index is (int)(256·0.6) = 153. With dt 0.5, ratio
			// is 0 and the index wraps to 0.
			ratio = (nbLoop.getValue() * dt) % 1;
			indexInColorTab = (int)(rainbowColors.length * ratio);
			return rainbowColors[indexInColorTab];
		}
	}
	
	/**
	 * colorData is updated as well so that saving and the dialog agree; rainbowColors is not
	 * touched.
	 */
	public void setMonocolor(double h, double s, double l, double a) {
		colorType = ColorType.MONOCHROME;
		monoColor = customHSLtoRGB(h, s, l, a);
		colorData.type = ColorType.MONOCHROME;
		colorData.hue = h;
		colorData.saturation = s;
		colorData.luminosity = l;
		colorData.transparency = a;
	}
	
	/**
	 * Resets to a circle of radius 1 around the origin, which gives every hue at full saturation,
	 * starting from red. nbLoop and the monochrome fields are kept.
	 */
	public void setRainbowColors() {
		colorType = ColorType.RAINBOW;
		colorData.type = ColorType.RAINBOW;
		colorData.luminosity = 0;
		colorData.transparency = 1;
		colorData.centerAngle = 0;
		colorData.centerRadius = 0;
		colorData.mainAxis = 2;
		colorData.secondAxis = 2;
		colorData.ellipseAngle = 0;
		colorData.startVal = 0;
		rainbowColors = computeRainbowColors(
				0, 0, 2, 2, 0, 0, 1, 0);
	}
	
	/**
	 * Fields are written in the order the parsing constructor reads them. Default monochrome data
	 * gives '<', then nbLoop's string, then ';<m;0.0;1.0;0.0;0.0>>'.
	 */
	public String getSaveString(int version) {
		String nbLoopString = nbLoop.getSaveString(version);
		String colorString;
		if (colorData.type == ColorType.RAINBOW) { // Rainbow colors
			colorString = "r";
			colorString += ";" + Double.toString(colorData.luminosity);
			colorString += ";" + Double.toString(colorData.transparency);
			colorString += ";" + Double.toString(colorData.startVal);
			colorString += ";" + Double.toString(colorData.centerAngle);
			colorString += ";" + Double.toString(colorData.centerRadius);
			colorString += ";" + Double.toString(colorData.mainAxis);
			colorString += ";" + Double.toString(colorData.secondAxis);
			colorString += ";" + Double.toString(colorData.ellipseAngle);
		} else { // Mono color
			colorString = "m";
			colorString += ";" + Double.toString(colorData.luminosity);
			colorString += ";" + Double.toString(colorData.transparency);
			colorString += ";" + Double.toString(colorData.hue);
			colorString += ";" + Double.toString(colorData.saturation);
		}
		colorString = "<" + colorString.replace(",", ".") + ">";
		return "<" + nbLoopString + ";" + colorString + ">";
	}
	
	/**
	 * Column x shows entry colorTab.length·x/width, so 256 colors across 128 px put entry 2 in
	 * column 1. Each color is blended over a checkerboard of 10 dp squares, and the edge pixels
	 * are set to white.
	 */
	public static Bitmap getColorDisplayBitmap(int[] colorTab, int width, int height) {
		final float density =
				Util.editorActivity.getResources().getDisplayMetrics().density;
		final int squareSize = (int)(10 * density);
		
		int alpha, col, r, g, b, grey;
		double t;
		
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				int c = colorTab.length * x / width;
				// XOR of the two parities alternates the squares: one kind blends onto white
				// (255), the other onto grey 0xaa.
				if (((x/squareSize)%2 == 0) ^ ((y/squareSize)%2 == 0)) {
					alpha = (colorTab[c] & 0xff000000) >>> 24;
					// With alpha 0x80, t is 0.5, so pure red over white becomes (255, 127, 127).
					t = alpha / 256.0;
					r = (int)( ((colorTab[c] & 0xff0000) >>> 16)*t +(1-t)*255 );
					g = (int)( ((colorTab[c] & 0x00ff00) >>> 8)*t  +(1-t)*255 );
					b = (int)( (colorTab[c] & 0x0000ff)*t          +(1-t)*255 );
					col = (0xff << 24) + (r << 16) + (g << 8) + b;
					bitmap.setPixel(x, y, col);
				} else {
					alpha = (colorTab[c] & 0xff000000) >>> 24;
					t = alpha / 256.0;
					r = (int)( ((colorTab[c] & 0xff0000) >>> 16)*t +(1-t)*0xaa );
					g = (int)( ((colorTab[c] & 0x00ff00) >>> 8)*t  +(1-t)*0xaa );
					b = (int)( (colorTab[c] & 0x0000ff)*t          +(1-t)*0xaa );
					grey = (0xff << 24) + (r << 16) + (g << 8) + b;
					bitmap.setPixel(x, y, grey);
				}
				if (x == 0 || x == width - 1 || y == 0 || y == height - 1)
					bitmap.setPixel(x, y, 0xffffffff);
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Samples N_COLORS points on an ellipse with semi-axes mainAxis/2 and secondAxis/2, starting
	 * startVal turns in. The ellipse is rotated by ellipseAngle plus centerAngle and moved to the
	 * polar center. Each point's angle becomes the hue in turns and its distance from the origin
	 * becomes the saturation. With the defaults, entry 64 falls at (0, 1), which gives 0xff7f00ff.
	 */
	public static int[] computeRainbowColors(double centerAngle,
			double centerRadius, double mainAxis, double secondAxis,
			double ellipseAngle, double l, double a, double startVal) {
		
		double angle;
		double th;
		
		int[] colors = new int[RainbowColor.N_COLORS];
		
		Point center = new Point();
		center.setPolarCoordinates(centerRadius, centerAngle);
		
		// The ellipse's tilt is measured from the direction of its center, not from the x axis.
		angle = ellipseAngle + centerAngle;
		
		for (int i = 0; i < colors.length; i++) {
			th = i*Math.PI*2 / colors.length +startVal*Math.PI*2;
			Point point = new Point();
			point.setCartesianCoordinate(
					Math.cos(th) * mainAxis/2,
					Math.sin(th) * secondAxis/2);
			point.rotate(angle);
			point.translate(center);
			// customHSLtoRGB clamps saturation to 1, so points outside the unit disc give
			// full-strength hues.
			point.rectify();
			
			colors[i] = customHSLtoRGB(point.getTheta() / (2*Math.PI), point.getRadius(), l, a);
		}
		
		return colors;
	}
	
	/**
	 * Inverse of customHSLtoRGB: hue in turns, saturation and luminosity in [0, 1], alpha in
	 * hsl[3].
	 */
	public static double[] customRGBtoHSL(int color) {
		// For example, 0xff7f00ff has channels (127, 0, 255), so s is 1 and l is 0. colorToHSV
		// gives about 270°, and hue comes out near 0.25.
		double[] hsl = new double[4];
		hsl[3] = (color >> 24 & 0xff) / 255.0;
		int x = color >> 0 & 0xff;
		int max = x;
		int min = x;
		x = color >> 8 & 0xff;
		if (x > max)
			max = x;
		if (x < min)
			min = x;
		x = color >> 16 & 0xff;
		if (x > max)
			max = x;
		if (x < min)
			min = x;
		// customHSLtoRGB sets max - min to 255·s and min to (1 - s)·255·l. When max - min is 255
		// min is 0 whatever l is, so l is taken as 0.
		hsl[1] = (max - min) / 255.0;
		hsl[2] = max - min == 255 ? 0 : min / (255 * (1 - hsl[1]));
		
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// colorToHSV gives degrees running red, yellow, green, cyan, blue, magenta; customHSLtoRGB
		// takes turns running the other way.
		hsl[0] = ((360 - hsv[0]) / 360.0) % 1.0;
		
		return hsl;
	}
	
	/**
	 * temp = 6h picks one of six sectors running red, magenta, blue, cyan, green, yellow, and the
	 * pure hue is then mixed with grey 255·l by weight s. For h 0.5, s 0.5, l 1, a 1 this gives
	 * cyan mixed half with white: 0xff7fffff.
	 */
	public static int customHSLtoRGB(double h, double s, double l, double a) {
		h %= 1.0;
		if (s > 1.0)
			s = 1.0;
		if (s < 0.0)
			s = 0.0;
		if (l > 1.0)
			l = 1.0;
		double lum = 255 * (l < 0.0 ? 0.0 : l);
		double r = 255, g = 255, b = 255;
		double temp = h * 6;
		if (temp < 1) {
			r = 255;
			g = 0;
			b = 255 * temp;
		}
		if (temp >= 1 && temp < 2) {
			b = 255;
			g = 0;
			r = 255 * (1 - (temp - 1));
		}
		if (temp >= 2 && temp < 3) {
			b = 255;
			r = 0;
			g = 255 * (temp - 2);
		}
		if (temp >= 3 && temp < 4) {
			g = 255;
			r = 0;
			b = 255 * (1 - (temp - 3));
		}
		if (temp >= 4 && temp < 5) {
			g = 255;
			b = 0;
			r = 255 * (temp - 4);
		}
		if (temp >= 5) {
			r = 255;
			b = 0;
			g = 255 * (1 - (temp - 5));
		}
		r = s*r + (1 - s)*lum;
		g = s*g + (1 - s)*lum;
		b = s*b + (1 - s)*lum;
		return (((int)(a * 255) << 24) + ((int)r << 16) + ((int)g << 8) + (int)b);
	}
	
	/**
	 * luminosity and transparency apply to both types, hue and saturation only to monochrome, and
	 * the rest only to rainbow. The defaults give opaque black, or a full-hue circle when the type
	 * is rainbow.
	 */
	class RainbowDialogData {
		public ColorType type = ColorType.MONOCHROME;
		
		public double luminosity = 0.0;
		
		//Mono color parameters
		public double hue = 0.0;
		public double saturation = 0.0;
		
		public double transparency = 1.0;
		
		//Rainbow parameters
		public double startVal = 0.0;
		public double centerAngle = 0.0;
		public double centerRadius = 0.0;
		public double mainAxis = 2.0;
		public double secondAxis = 2.0;
		public double ellipseAngle = 0.0;
	}
	
	enum ColorType {
		MONOCHROME, RAINBOW;
	}
}
