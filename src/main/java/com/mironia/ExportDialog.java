/*
 * Dialog that collects a file name, image size and frame delay, validates them, and opens a .gif
 * under external storage's miroNia/gif folder, first asking before overwriting. exportGif shows a
 * non-cancelable progress dialog and starts a worker thread. For each frame the worker posts a
 * FutureTask to the UI thread that draws GifView into a bitmap and updates the progress text,
 * waits for it, then feeds the bitmap to GifEncoder. A last UI task finishes encoding and offers
 * sharing. The click handler sets fos, fileGif, imageSize and Util.delay before exportGif, and the
 * worker reads them; initExportDialog must be called to wire the buttons.
 */
package com.mironia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/** Launch the pop up gif export */
public class ExportDialog extends Dialog {

	private EditorActivity activity;
	private GifView gifView;
	/**
	 * Opened by the click handler before exportGif; the worker writes frames to it and closes it
	 * here only on failure.
	 */
	private FileOutputStream fos;
	private File fileGif;
	private EditText fileNameEditText;
	private EditText imageSizeEditText;
	private EditText delayEditText;
	/* gif parameter */
	private int imageSize; // export gif weight and height
	private String gifName;
	private Button exportButton;
	private Button cancelButton;
	private AlertDialog.Builder adb;
	private AlertDialog.Builder overWriteFileAdb;
	private AlertDialog.Builder adbShare;
	/**
	 * Static so the worker's nested tasks reach the dialog that exportGif shows.
	 */
	public static AlertDialog waitingAlertDialog;

	/** Transform the current GifView into a gif with the specified parameter*/
	private Runnable runnableExport = new Runnable() {
		@Override
		public void run() {
			gifView.exporting = true; // We indicate to GifView that we are now in exporting mode
			try {
				GifEncoder gifEncoder = new GifEncoder();
				gifEncoder.start(fos);
				gifEncoder.setDelay(Util.delay);
				// getNbFrame is re-read each iteration, and frame i is drawn with gifView.time set
				// to i.
				for (int i = 0; i < Util.gifView.getNbFrame(); i++) {
					// A fresh square bitmap per frame; a size of 400 gives a 400×400 ARGB image.
					Bitmap bitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					gifView.time = i;
					final int frameIndex = i;
					// The drawing runs on the UI thread, where the view and dialog are touched,
					// and is wrapped in a FutureTask so the worker can block until it ends.
					FutureTask<Boolean> dialogTask = new FutureTask<Boolean>(new Callable<Boolean>() { 
					    public Boolean call() throws Exception {
					    	// Frame 0 reports palette creation, and later frames report "i/n"
					    	// progress.
					    	if(frameIndex==0){waitingAlertDialog.setMessage(Util.editorActivity.getString(R.string.create_color_palette));} 
					    	else { waitingAlertDialog.setMessage(Util.editorActivity.getString(R.string.generating_frame)+frameIndex+"/"+Util.gifView.getNbFrame());};
					    	Log.d("drawPixelsStart",""+System.currentTimeMillis());
					    	gifView.draw(canvas);
					    	Log.d("drawPixelsEnd",""+System.currentTimeMillis());
					    	gifView.invalidate();
					        return true; 
					    }
					});
				 	activity.runOnUiThread(dialogTask);
				 	try {
						// Waiting ensures the bitmap is fully drawn before addFrame; interruption
						// or a failed draw is only logged, and the loop goes on with that bitmap.
						dialogTask.get(); // We explicitly wait for the frame to be drawn on the UI thread
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
					gifEncoder.addFrame(bitmap);
					fos.flush();
				}
				
				// Encoding finishes on the UI thread, then the progress dialog closes and the
				// share prompt appears; get() rethrows its failures into the catch below.
				FutureTask<Boolean> dialogTask = new FutureTask<Boolean>(new Callable<Boolean>() { 
				    public Boolean call() throws Exception {
				    	waitingAlertDialog.setMessage(Util.editorActivity.getString(R.string.saving_file));
						gifEncoder.finish();
						waitingAlertDialog.cancel();
						//Display a msg box to ask if the user wants to share the created GIF
						adbShare.show();
				        return true; 
				    }
				});
			 	activity.runOnUiThread(dialogTask);
			 	dialogTask.get(); // We explicitly wait for the encoding to finish on the UI thread
			} catch (final Exception e) {
				Log.d("Exception", "" + e);
				e.printStackTrace();
				// The stream is released and the unfinished file removed.
				try { fos.close(); } catch (IOException closing) { }
				fileGif.delete();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						waitingAlertDialog.setMessage(Util.editorActivity.getString(R.string.problem_during_gif_generation)+ " " + e);
					}
				});
			}
			// Runs after both success and failure, making dialogs cancelable again and leaving
			// export mode.
			waitingAlertDialog.setCancelable(true);
			adb.setCancelable(true);
			gifView.exporting = false;
			// Refresh the media store so the created gif can appear instantly in gallery
			MediaScannerConnection.scanFile(getContext(), new String[] { fileGif.toString() }, null , null);
		}
	};
	
	
	
	public ExportDialog(final EditorActivity c, final GifView gifView) {
		super(c);
		// Alpha 0xA0 is 160 of 255, about 63% opaque black.
		getWindow().setBackgroundDrawable(new ColorDrawable(0xA0000000)); // Semi-transparent dark background
		this.gifView = gifView;
		setContentView(R.layout.dialog_export);
		activity = c;
		setTitle(c.getString(R.string.export_title));
		fileNameEditText = (EditText) findViewById(R.id.fileNameEditText);
		imageSizeEditText = (EditText) findViewById(R.id.imageSizeEditText);
		delayEditText = (EditText) findViewById(R.id.delayEditText);
		// Default size is half of Util.dimension; for example, 800 gives 400.
		imageSizeEditText.setText(""+(int)(Util.dimension/2));
		exportButton = (Button) findViewById(R.id.exportButton);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		adb = new AlertDialog.Builder(c);
		adbShare = new AlertDialog.Builder(c);
		adbShare.setPositiveButton(c.getString(R.string.share), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND); 
				sharingIntent.setType("image/gif");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, c.getString(R.string.mail_title));
				// The share text is the message followed by a store page link built from the
				// package name, and the stream is the exported gif's file URI.
				sharingIntent.putExtra(Intent.EXTRA_TEXT, c.getString(R.string.mail_message)+"\n"+Uri.parse("http://play.google.com/store/apps/details?id="+Util.editorActivity.getPackageName()));
				sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileGif));
				c.startActivity(Intent.createChooser(sharingIntent, c.getString(R.string.share_dialog_title)));
			}
		});
		adbShare.setNegativeButton(c.getString(R.string.finish), new DialogInterface.OnClickListener() { // Just close the dialog box
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		adbShare.setTitle(c.getString(R.string.gif_creation_finished));
		
		overWriteFileAdb = new AlertDialog.Builder(c);
	}
	
	public void initExportDialog() {
		exportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// See if there is any delay and size parameter to export
				try{
					// Non-numeric input becomes -1, which the range check below rejects.
					imageSize = Integer.parseInt(imageSizeEditText.getText().toString());
				} catch (Exception e) {
					imageSize = -1;// invalid export image size
				}
	
				try{
					// Util.delay is global and read by the worker for every frame; unparsable
					// input falls back to 50.
					Util.delay = Integer.parseInt(delayEditText.getText().toString());
				} catch (Exception e) {
					Util.delay = 50;// default export delay
				}
				gifName = fileNameEditText.getText().toString();
				// Sizes 1 to 2048 pass.
				if (imageSize > 2048 || imageSize < 1) {
					adb.setTitle(Util.editorActivity.getString(R.string.invalid_image_file));
					adb.setMessage(Util.editorActivity.getString(R.string.choose_size));
					adb.show();
				} else {
					File directory = Environment.getExternalStorageDirectory();
					File miroNiaDirectory = new File(directory, "/miroNia/gif/" );
					//Create directory if it doesn't exist
					if(!miroNiaDirectory.exists()){miroNiaDirectory.mkdirs();}
					// The name is used as typed, with .gif appended.
					fileGif = new File(miroNiaDirectory, gifName + ".gif");
					
					if (fileGif.exists()) {
				        overWriteFileAdb.setTitle(Util.editorActivity.getString(R.string.file)+" "+gifName+Util.editorActivity.getString(R.string.gif_already_exists));
				        overWriteFileAdb.setMessage(Util.editorActivity.getString(R.string.want_to_overwrite));
						// Both buttons are set again on each export, replacing earlier listeners
						// on the shared builder.
						overWriteFileAdb.setNegativeButton(Util.editorActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				            	cancel();
				            }
				        });
				        overWriteFileAdb.setPositiveButton(Util.editorActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) { 
				            	// The export dialog closes first; a stream that cannot be opened
				            	// reuses this builder to show the error and skips the export.
				            	cancel();
				            	
				    			
			            		try {
				    				fos = new FileOutputStream(fileGif);
				    				
				    			} catch (FileNotFoundException e) {
				                    overWriteFileAdb.setTitle(Util.editorActivity.getString(R.string.invalid_name));
				                    overWriteFileAdb.setMessage(Util.editorActivity.getString(R.string.cannot_create_file)+" "+ gifName+".gif");
				                    overWriteFileAdb.show();
				                    return;
				                }
				    			exportGif();
				            }
				        });
				        overWriteFileAdb.show();
			        }
					else {
						
						try {
		    				fos = new FileOutputStream(fileGif);
		    				
		    			} catch (FileNotFoundException e) {
		                    adb.setTitle(Util.editorActivity.getString(R.string.invalid_name));
		                    adb.setMessage(Util.editorActivity.getString(R.string.cannot_create_file)+ " "+ gifName+".gif");
		                    adb.show();
		                    return;
		                }
		    			// The export starts before this dialog is dismissed; the worker keeps
		    			// running after cancel.
		    			exportGif();
		    			cancel();
					}
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExportDialog.this.cancel();				
			}
		});
	}
	
	private void exportGif() {
		// The shared builder is reused for progress and made non-cancelable until the worker
		// resets it.
		adb.setCancelable(false);
		adb.setTitle(R.string.export_gif);
		adb.setMessage(Util.editorActivity.getString(R.string.create_color_palette));
		waitingAlertDialog = adb.show();
		
		// We work in a different thread to prevent blocking the UI because the export might take a while to end
		Thread exportThread = new Thread(runnableExport);
		exportThread.start();
		
		// A loaded interstitial is shown, and a new one is created and loaded for the next export.
		if (activity.interstitial.isLoaded()){
			activity.interstitial.show();
			activity.interstitial =  new InterstitialAd(activity);
			activity.interstitial.setAdUnitId("YOUR_AD_UNIT_ID");			
			AdRequest adRequest = new AdRequest.Builder().build();
			// Begin loading your interstitial.
			activity.interstitial.loadAd(adRequest);
		}
	}
	
}
