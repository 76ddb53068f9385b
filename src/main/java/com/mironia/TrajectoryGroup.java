package com.mironia;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A group of nbTrajectory trajectories sharing one TrajectoryStyle, each carrying a moving point.
 * Paths are cached until a parameter or the scaler changes.
 */
public class TrajectoryGroup implements GifItem, ParametricValue.OnParameterChangeListener
{
	private AdvancedSettingsDialog mAdvancedSettingsDialog;
	private TrajectoryStyle trajectoryStyle;

	// Graphical items
	private ConstantInt									nbLoop;
	private ConstantInt									nbTrajectory;
	private RainbowColor								trajectoryColor;
	private RainbowColor								pointColor;
	private ConstantFloat								pointThickness;
	private ConstantFloat								trajectoryThickness;

	// Global Paint
	private static Paint								paint					= new Paint();
	/**
	 * Shared view. setupQuickSettingsLayout rewires its buttons and parameter layouts for the
	 * group that asks.
	 */
	private static LinearLayout							quickSettings			= null;
	private boolean										isSelected				= false;

	// Affichage
	private ArrayList<Path>								trajectoryPaths			= new ArrayList<Path>();
	/**
	 * trajectoryPaths matches the current nbTrajectory and scaler only while this is true.
	 */
	private boolean										validPaths				= false;
	// Used to detect scaling or movements :
	double												oldScale				= 0;
	float												oldX0scale				= 0;
	float												oldY0scale				= 0;

	public TrajectoryGroup(String strTrajectoryType)
	{
		paint.setAntiAlias(true);

		// On crée la paramètres graphiques associés à la trajectoire
		nbLoop = new ConstantInt(Util.gifView.getResources().getString(R.string.trajectory_speed), ConstantInt.layoutType.FREE_AND_INCREMENTAL);
		nbLoop.setMinVal(1);
		nbLoop.setMaxVal(30);
		nbLoop.setValue(1);

		// Converts the dimension to dp and subtracts 117. For example, 720 px at density 2 gives
		// 360 − 117 = 243, so the layout is not small. Below 240, the control has no increment
		// buttons.
		if (Util.dimension / (Util.editorActivity.getResources().getDisplayMetrics().density) - 117 < 240)
		{
			// Dans ce cas on se trouve sur un petit écran
			nbTrajectory = new ConstantInt(Util.gifView.getResources().getString(R.string.trajectory_size), ConstantInt.layoutType.FREE);
		}
		else // Ici on ne se trouve pas sur un petit écran
		{
			nbTrajectory = new ConstantInt(Util.gifView.getResources().getString(R.string.trajectory_size), ConstantInt.layoutType.FREE_AND_INCREMENTAL);
		}
		nbTrajectory.setMinVal(1);
		nbTrajectory.setMaxVal(500);
		nbTrajectory.setValue(20);

		// Trajectoire en bleu gradué :
		trajectoryColor = new RainbowColor(Util.gifView.getResources().getString(R.string.trajectory_line_color));
		trajectoryColor.setMonocolor(0, 0, 1, 0.6);
		// Point en couleur arc en ciel :
		pointColor = new RainbowColor(Util.gifView.getResources().getString(R.string.trajectory_dot_color));
		pointColor.setRainbowColors();

		// Taille du point :
		pointThickness = new ConstantFloat(Util.gifView.getResources().getString(R.string.trajectory_dot_thickness), true, true);
		pointThickness.setMinVal(0.0f);
		pointThickness.setMaxVal(10.0f);
		pointThickness.setValue(2.5f);

		// Epaisseur de la trajectoire :
		trajectoryThickness = new ConstantFloat(Util.gifView.getResources().getString(R.string.trajectory_line_thickness), true, true);
		trajectoryThickness.setMinVal(0.0f);
		trajectoryThickness.setMaxVal(5.0f);
		trajectoryThickness.setValue(0.3f);

		// Creation de la trajectoire elle-même en fonction du type de trajectoire sélectionné
		if (strTrajectoryType.contentEquals("Custom"))
		{
			trajectoryStyle = new CustomTrajectoryStyle(this);
		}
		else if (strTrajectoryType.contentEquals("Linear"))
		{
			trajectoryStyle = new LinearTrajectoryStyle(this);
		}
		else // Ellipse
		{
			// Any string other than Custom or Linear, including an unknown one, builds an ellipse.
			trajectoryStyle = new EllipticalTrajectoryStyle(this);
		}

		// Ajout du listener
		nbLoop.setOnChangeListener(this);
		nbTrajectory.setOnChangeListener(this);
		trajectoryColor.setOnChangeListener(this);
		pointColor.setOnChangeListener(this);
		pointThickness.setOnChangeListener(this);
		trajectoryThickness.setOnChangeListener(this);
	}

	// Called when the trajectory is restored from a save file.
	public TrajectoryGroup(String strTrajectoryType, BufferedReader bufferReader, int version)
			throws IOException, ParametricValue.ParseException
	{
		paint.setAntiAlias(true);

		// Creation de la trajectoire elle-même en fonction du type de trajectoire sélectionné
		if (strTrajectoryType.contentEquals("Custom"))
		{
			trajectoryStyle = new CustomTrajectoryStyle(this, bufferReader, version);
		}
		else if (strTrajectoryType.contentEquals("Linear"))
		{
			trajectoryStyle = new LinearTrajectoryStyle(this, bufferReader, version);
		}
		else // Ellipse
		{
			trajectoryStyle = new EllipticalTrajectoryStyle(this, bufferReader, version);
		}

		// On crée la paramètres graphiques associés à la trajectoire
		nbLoop = new ConstantInt(Util.gifView.getResources().getString(R.string.trajectory_speed), ConstantInt.layoutType.FREE_AND_INCREMENTAL, new StringBuffer(
				bufferReader.readLine()), version);
		nbLoop.setOnChangeListener(this);

		if (Util.dimension / (Util.editorActivity.getResources().getDisplayMetrics().density) - 117 < 240)
		{
			// Dans ce cas on se trouve sur un petit écran
			nbTrajectory = new ConstantInt(Util.gifView.getResources().getString(R.string.trajectory_size), ConstantInt.layoutType.FREE, new StringBuffer(
					bufferReader.readLine()), version);
		}
		else // Ici on ne se trouve pas sur un petit écran
		{
			nbTrajectory = new ConstantInt(Util.gifView.getResources().getString(R.string.trajectory_size), ConstantInt.layoutType.FREE_AND_INCREMENTAL,
					new StringBuffer(bufferReader.readLine()), version);
		}

		nbTrajectory.setOnChangeListener(this);

		// Trajectoire en bleu gradué :
		trajectoryColor = new RainbowColor(Util.gifView.getResources().getString(R.string.trajectory_line_color), new StringBuffer(
				bufferReader.readLine()), version);
		trajectoryColor.setOnChangeListener(this);

		// Point en couleur arc en ciel :
		pointColor = new RainbowColor(Util.gifView.getResources().getString(R.string.trajectory_dot_color), new StringBuffer(bufferReader.readLine()),
				version);
		pointColor.setOnChangeListener(this);

		// Taille du point :
		pointThickness = new ConstantFloat(Util.gifView.getResources().getString(R.string.trajectory_dot_thickness), true, true, new StringBuffer(
				bufferReader.readLine()), version);
		pointThickness.setOnChangeListener(this);

		// Epaisseur de la trajectoire :
		trajectoryThickness = new ConstantFloat(Util.gifView.getResources().getString(R.string.trajectory_line_thickness), true, true, new StringBuffer(
				bufferReader.readLine()), version);
		trajectoryThickness.setOnChangeListener(this);
	}

	/**
	 * Returns the next layer wanted, or -1 when done. When selected, everything is drawn on layer
	 * 2 and lower layers skip ahead to it. Otherwise, paths go on layer 0 and points on layer 1.
	 */
	@Override
	public int drawLayer(double timeCycleCompletion, Canvas canvas, int layer, Scaler scaler)
	{
		// Si jamais on a changé de facteur de scale ou de quart de scaling, il faut regénérer les chemins
		checkScaler(scaler);
		// Idem quand on utilise la fonction pour la première fois
		if (!validPaths)
		{
			updateTrajectoryPaths(scaler);
		}

		if (isSelected)
		{
			if (layer < 2)
			{
				return 2;
			}
			else if (layer > 2)
			{
				return -1;
			}
			else // layer == 2
			{

				// nbLoop is the number of trips per GIF cycle, kept in [0,1). For example, nbLoop
				// 3 at completion 0.5 gives 1.5 % 1 = 0.5.
				double time = (nbLoop.getValue() * timeCycleCompletion) % 1;
				paint.setStyle(Paint.Style.STROKE);
				float width = scaler.getDisplayDist(trajectoryThickness.getValue());
				paint.setStrokeWidth(width);
				// Dessin des chemins des trajectoires
				for (int i = 0; i < nbTrajectory.getValue(); ++i)
				{
					// Spreads trajectories over [0,1) without reaching 1. With 20 trajectories
					// this gives 0, 0.05, …, 0.95.
					double pos = i / (double) nbTrajectory.getValue();
					paint.setColor(trajectoryColor.getValue(pos));
					// Relies on the paths having been rebuilt above for the current nbTrajectory.
					// OnParameterChange invalidates them so the count matches.
					canvas.drawPath(trajectoryPaths.get(i), paint);
				}

				// Dessin des points
				paint.setStyle(Paint.Style.FILL);
				// The display distance is a diameter, halved here to get the circle radius.
				width = scaler.getDisplayDist(pointThickness.getValue()) / 2;
				for (int i = 0; i < nbTrajectory.getValue(); ++i)
				{
					double pos = i / (double) nbTrajectory.getValue();
					paint.setColor(pointColor.getValue(pos));
					Point point = trajectoryStyle.getPointPosition(pos, time);
					canvas.drawCircle(scaler.getDisplayX(point), scaler.getDisplayY(point), width, paint);
				}
				
				// Dessin en bleu semi-transparent du contour des chemins 
				paint.setColor(0x800000FF);
				paint.setStyle(Paint.Style.STROKE);
				// The halo is 0.5 model units wider than the line.
				width = scaler.getDisplayDist(trajectoryThickness.getValue()+0.5);
				paint.setStrokeWidth(width);
				for(Path path : trajectoryPaths)
				{
					canvas.drawPath(path, paint);
				}
				
				// Dessin en bleu semi-transparent du contour des points
				paint.setStyle(Paint.Style.FILL);
				// The halo radius is 2.5 display units larger than the point.
				width = scaler.getDisplayDist(pointThickness.getValue()) / 2 + 2.5f;
				for (int i = 0; i < nbTrajectory.getValue(); ++i)
				{
					double pos = i / (double) nbTrajectory.getValue();
					Point point = trajectoryStyle.getPointPosition(pos, time);
					canvas.drawCircle(scaler.getDisplayX(point), scaler.getDisplayY(point), width, paint);
				}
				
				// The style's controls are drawn last so they appear above everything else.
				trajectoryStyle.controlDraw(canvas, scaler);
			}
		}
		else
		{
			if (layer == 0)
			{
				paint.setStyle(Paint.Style.STROKE);
				float width = scaler.getDisplayDist(trajectoryThickness.getValue());
				paint.setStrokeWidth(width);
				// Dessin des chemins des trajectoires
				for (int i = 0; i < nbTrajectory.getValue(); ++i)
				{
					double pos = i / (double) nbTrajectory.getValue();
					paint.setColor(trajectoryColor.getValue(pos));
					canvas.drawPath(trajectoryPaths.get(i), paint);
				}
				return 1;
			}
			else if (layer == 1)
			{
				paint.setStyle(Paint.Style.FILL);
				double time = (nbLoop.getValue() * timeCycleCompletion) % 1;
				// Dessin des points
				float width = scaler.getDisplayDist(pointThickness.getValue()) / 2;
				for (int i = 0; i < nbTrajectory.getValue(); ++i)
				{
					double pos = i / (double) nbTrajectory.getValue();
					paint.setColor(pointColor.getValue(pos));
					Point point = trajectoryStyle.getPointPosition(pos, time);
					canvas.drawCircle(scaler.getDisplayX(point), scaler.getDisplayY(point), width, paint);
				}
				return -1;
			}
			else if(layer > 1)
			{
				return -1;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouch(MotionEvent event, Scaler scaler)
	{
		if (isSelected)
		{
			// Only a selected group passes touches to its style.
			return trajectoryStyle.onTouchControl(event, scaler);
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean isTouch(float x, float y, Scaler scaler)
	{
		// Hit testing applies only while not selected. A selected group always reports no hit.
		if (!isSelected)
		{
			for (int i = 0; i < nbTrajectory.getValue(); ++i)
			{
				if (trajectoryStyle.isTouch(x, y, i / (double) nbTrajectory.getValue(), scaler))
				{
					return true;
				}
			}
			return false;
		}
		return false;
	}

	@Override
	public boolean isSelected()
	{
		return isSelected;
	}

	@Override
	public void setSelected(boolean selected)
	{
		isSelected = selected;
	}

	@Override
	public View getQuickSettingsLayout(View.OnClickListener deleteListener)
	{
		setupQuickSettingsLayout(deleteListener);
		return quickSettings;
	}

	/**
	 * Format: the style block, then six parameter lines, each preceded by a newline. The restoring
	 * constructor must read in this exact order.
	 */
	@Override
	public void fillSavingBuffer(BufferedWriter outBuffer, int version) throws IOException
	{
		// Sauvegarde des fonctions de trajectoire
		trajectoryStyle.fillSavingBuffer(outBuffer, version);

		// Sauvegarde des variables internes
		outBuffer.newLine();
		outBuffer.write(nbLoop.getSaveString(version));
		outBuffer.newLine();
		outBuffer.write(nbTrajectory.getSaveString(version));
		outBuffer.newLine();
		outBuffer.write(trajectoryColor.getSaveString(version));
		outBuffer.newLine();
		outBuffer.write(pointColor.getSaveString(version));
		outBuffer.newLine();
		outBuffer.write(pointThickness.getSaveString(version));
		outBuffer.newLine();
		outBuffer.write(trajectoryThickness.getSaveString(version));
	}

	private void setupQuickSettingsLayout(View.OnClickListener deleteListener)
	{
		if (quickSettings == null)
		{
			quickSettings = (LinearLayout) Util.editorActivity.getLayoutInflater().inflate(R.layout.trajectory_quick_settings, null);
		}
		// Setup callbacks again
		Button advancedSettingsButton = (Button) quickSettings.findViewById(R.id.advancesSettingsButton);
		// The dialog is created on first demand, so getAdvancedSettingsDialog returns null until
		// the quick settings have been shown once.
		if (mAdvancedSettingsDialog == null)
		{
			mAdvancedSettingsDialog = new AdvancedSettingsDialog(Util.editorActivity);
			ArrayList<ParametricValue> parameters = new ArrayList<ParametricValue>();
			parameters.add(nbTrajectory);
			parameters.add(nbLoop);
			parameters.add(pointColor);
			parameters.add(pointThickness);
			parameters.add(trajectoryColor);
			parameters.add(trajectoryThickness);
			parameters.addAll(trajectoryStyle.getParameters());
			mAdvancedSettingsDialog.setTitle(Util.editorActivity.getResources().getString(R.string.trajectory_param_dialog_title));
			mAdvancedSettingsDialog.updateParameterList(parameters);
		}

		advancedSettingsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				mAdvancedSettingsDialog.show();
			}
		});

		ImageButton deleteButton = (ImageButton) quickSettings.findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(deleteListener);

		// Setup layout of nbTrajectory
		// It is easier not to worry whether the layout is already in use or not
		// In case it is, just remove it. This operation is safe
		LinearLayout numTrajLayout = (LinearLayout) quickSettings.findViewById(R.id.trajectoryNumberLayout);
		// Properly release the parameterlayout before removing it from the view
		for(int i=0; i<numTrajLayout.getChildCount(); i++)
		{
			((ParameterLayout)numTrajLayout.getChildAt(i)).release();
		}
		numTrajLayout.removeAllViews();
		numTrajLayout.addView(nbTrajectory.getSettingsLayout());

		// Setup layout of PointColor
		LinearLayout pointColorLayout = (LinearLayout) quickSettings.findViewById(R.id.pointColorLayout);
		// Properly release the parameterlayout before removing it from the view
		for(int i=0; i<pointColorLayout.getChildCount(); i++)
		{
			((ParameterLayout)pointColorLayout.getChildAt(i)).release();
		}
		pointColorLayout.removeAllViews();
		pointColorLayout.addView(pointColor.getSettingsLayout());

		// Setup layout of trajColor
		LinearLayout trajColorLayout = (LinearLayout) quickSettings.findViewById(R.id.trajColorLayout);
		// Properly release the parameterlayout before removing it from the view
		for(int i=0; i<trajColorLayout.getChildCount(); i++)
		{
			((ParameterLayout)trajColorLayout.getChildAt(i)).release();
		}
		trajColorLayout.removeAllViews();
		trajColorLayout.addView(trajectoryColor.getSettingsLayout());
	}

	@Override
	public void OnParameterChange()
	{
		invalidatePaths();
		Util.gifView.invalidate();
	}

	private void updateTrajectoryPaths(Scaler scaler)
	{
		trajectoryPaths.clear();
		// One path per trajectory: index i is built at position i/n, the same position used when
		// drawing.
		for (int i = 0; i < nbTrajectory.getValue(); i++)
		{
			trajectoryPaths.add(trajectoryStyle.getTrajectoryPath(i / (double) nbTrajectory.getValue(), scaler));
		}
		validPaths = true;
	}

	public void invalidatePaths()
	{
		validPaths = false;
	}

	private void checkScaler(Scaler scaler)
	{
		// Exact comparison, so any pan or zoom rebuilds every path.
		if (oldScale != scaler.getScale() || oldX0scale != scaler.getX0() || oldY0scale != scaler.getY0())
		{
			invalidatePaths();
			oldScale = scaler.getScale();
			oldX0scale = scaler.getX0();
			oldY0scale = scaler.getY0();
		}
	}

	AdvancedSettingsDialog getAdvancedSettingsDialog()
	{
		return mAdvancedSettingsDialog;
	}
}
