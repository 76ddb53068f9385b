/*
 * Runs the editor screen. onCreate registers the activity in Util, sizes the GifView to a square
 * whose side is the smaller screen side, and wires each toolbar button to a dialog or action: add
 * an item, play or pause, export, save, load, pick a background GIF, or show the tutorial. The
 * settings bar holds either the global settings or one item's quick settings, and it is emptied
 * through clearSettingsBar each time. Playback is the nextFrame runnable reposting itself on the
 * GifView. save writes the version, a background line and then the GifView's data; finalizeLoading
 * copies what FileManager parsed back into the view.
 */
package com.mironia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * The editor: a toolbar, the square GifView, and under it a bar that shows either the global
 * settings or the quick settings of the selected item.
 */
public class EditorActivity extends Activity {
	/**
	 * Format of the project files, written on their first line.
	 */
	private static final int VERSION_CODE = 1;
	/**
	 * Matches the first entries of R.array.item_types by index. Each name is handed to the
	 * TrajectoryGroup constructor, and any later entry adds a TestThing.
	 */
	private static final String[] TRAJECTORY_TYPES = {"Elliptical", "Linear", "Custom"};

	public ImageButton animateButton;
	public InterstitialAd interstitial;
	private GifView gifView;
	private LinearLayout settingsBar;
	private FileManager fileManager;
	private String backgroundGifPath; // path of Util.gifDecoder's file, null for none

	// Shows the next frame every Util.delay ms while the GifView is animating
	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			if (gifView.getAnimating()) {
				// Wraps the time into [0, nbFrame): with 60 frames, time 59 steps to 0. Once
				// animating is false the runnable stops reposting itself, which ends the loop.
				gifView.time = (gifView.time + 1) % gifView.getNbFrame();
				gifView.invalidate();
				gifView.postDelayed(this, Util.delay);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.editorActivity = this;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// For a 1080 by 1920 screen this gives 1080, the side of the square GifView set just
		// below.
		Util.dimension = Math.min(metrics.widthPixels, metrics.heightPixels);
		setContentView(R.layout.activity_editor);

		gifView = (GifView) findViewById(R.id.gifView);
		ViewGroup.LayoutParams square = gifView.getLayoutParams();
		square.width = (int) Util.dimension;
		square.height = (int) Util.dimension;
		gifView.setLayoutParams(square);
		settingsBar = (LinearLayout) findViewById(R.id.settingsBar);

		fileManager = new FileManager(this);
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
		interstitial.loadAd(new AdRequest.Builder().build());

		findViewById(R.id.addButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(EditorActivity.this).setTitle(R.string.add_item_title)
						.setItems(R.array.item_types, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// the last entry is the ring that TestThing draws
								if (which < TRAJECTORY_TYPES.length)
									gifView.items.add(new TrajectoryGroup(TRAJECTORY_TYPES[which]));
								else
									gifView.items.add(new TestThing());
								gifView.invalidate();
							}
						}).show();
			}
		});

		animateButton = (ImageButton) findViewById(R.id.animateButton);
		animateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing any pending frame first keeps at most one nextFrame queued, so quick
				// repeated taps never run two frame loops at once.
				gifView.removeCallbacks(nextFrame);
				if (gifView.getAnimating()) {
					gifView.setAnimating(false);
					animateButton.setImageResource(R.drawable.ic_action_play_over_video);
					// Pausing brings the global settings back into the bar.
					restoreGlobalSettingsLayout();
				} else {
					gifView.setAnimating(true);
					animateButton.setImageResource(R.drawable.ic_action_pause);
					// The first frame step comes one delay after the tap, not at once.
					gifView.postDelayed(nextFrame, Util.delay);
				}
			}
		});

		findViewById(R.id.exportButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExportDialog exportDialog = new ExportDialog(EditorActivity.this, gifView);
				exportDialog.initExportDialog();
				exportDialog.show();
			}
		});

		findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText nameEditText = new EditText(EditorActivity.this);
				new AlertDialog.Builder(EditorActivity.this).setTitle(R.string.project_name).setView(nameEditText)
						.setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								fileManager.checkAndSave(nameEditText.getText().toString());
							}
						}).show();
			}
		});

		findViewById(R.id.loadButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] list = fileManager.getFileList();
				// getFileList may return null; an empty array then shows an empty list instead of
				// failing.
				final String[] files = list == null ? new String[0] : list;
				new AlertDialog.Builder(EditorActivity.this).setTitle(R.string.choose_project)
						.setItems(files, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								fileManager.load(files[which]);
							}
						}).show();
			}
		});

		findViewById(R.id.backgroundButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the GIFs of the folder that ExportDialog writes to, after an entry for none
				final File folder = new File(Environment.getExternalStorageDirectory(), "/miroNia/gif/");
				String[] list = folder.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name.endsWith(".gif");
					}
				});
				// File.list returns null when the folder is missing or unreadable, and then only
				// the "none" entry is offered.
				final String[] gifs = list == null ? new String[0] : list;
				String[] choices = new String[gifs.length + 1];
				choices[0] = getString(R.string.no_background);
				// The GIF names sit one place later than in gifs, so the listener reads gifs[which
				// - 1]. With gifs {a.gif}, choices are {none, a.gif}, and which 1 picks a.gif.
				System.arraycopy(gifs, 0, choices, 1, gifs.length);
				new AlertDialog.Builder(EditorActivity.this).setTitle(R.string.choose_background)
						.setItems(choices, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setBackgroundGif(which == 0 ? null : new File(folder, gifs[which - 1]).getPath());
							}
						}).show();
			}
		});

		findViewById(R.id.tutorialButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TutorialDialog(EditorActivity.this).show();
			}
		});

		// The bar starts out showing the global settings.
		restoreGlobalSettingsLayout();
	}

	/**
	 * Shows the global settings: the background color and the number of frames.
	 */
	public void restoreGlobalSettingsLayout() {
		clearSettingsBar();
		settingsBar.addView(gifView.backgroundColor.getSettingsLayout());
		settingsBar.addView(gifView.nbFrame.getSettingsLayout());
	}

	/**
	 * Shows the quick settings of an item. Items share one layout, so it may still sit in the bar.
	 */
	public void setQuickSettingsLayout(View quickSettings) {
		clearSettingsBar();
		// A view can have only one parent, and addView throws if it already has one. The shared
		// layout is therefore detached first.
		if (quickSettings.getParent() != null)
			((ViewGroup) quickSettings.getParent()).removeView(quickSettings);
		settingsBar.addView(quickSettings);
	}

	private void clearSettingsBar() {
		// Each ParameterLayout is released before removeAllViews drops it from the bar.
		for (int i = 0; i < settingsBar.getChildCount(); i++)
			if (settingsBar.getChildAt(i) instanceof ParameterLayout)
				((ParameterLayout) settingsBar.getChildAt(i)).release();
		settingsBar.removeAllViews();
	}

	/**
	 * Draws the GIF of that path behind the items, or none for null or a file it cannot decode.
	 */
	private void setBackgroundGif(String path) {
		// Both fields are cleared first, so a failed decode leaves no background instead of the
		// previous one. The path is stored only after the decoder was built, so a later save never
		// records a GIF that failed to decode.
		Util.gifDecoder = null;
		backgroundGifPath = null;
		if (path != null) {
			try {
				Util.gifDecoder = new GifDecoder(path);
				backgroundGifPath = path;
			} catch (IOException e) {
				Toast.makeText(this, R.string.background_error, Toast.LENGTH_SHORT).show();
			}
		}
		gifView.invalidate();
	}

	/**
	 * Writes the project in the form FileManager.prepareDataFromFile reads.
	 */
	public void save(BufferedWriter buffer) throws IOException {
		buffer.write(Integer.toString(VERSION_CODE));
		buffer.newLine();
		// This is one line: "n" for no background, or "y," followed by the path.
		buffer.write(backgroundGifPath == null ? "n" : "y," + backgroundGifPath);
		buffer.newLine();
		gifView.fillSavingBuffer(buffer, VERSION_CODE);
	}

	/**
	 * Shows what the FileManager read from a project file.
	 */
	public void finalizeLoading() {
		// Unselecting happens before the old items are cleared, so none of them stays selected.
		gifView.unselectAll();
		gifView.items.clear();
		gifView.items.addAll(fileManager.new_items);
		gifView.setNbFrame(fileManager.nbFrames);
		gifView.setBackgroundColor(fileManager.color);
		// If the saved background no longer decodes, a toast is shown and the project loads
		// without it.
		setBackgroundGif(fileManager.backgroundGifPath);
		restoreGlobalSettingsLayout();
	}
}
