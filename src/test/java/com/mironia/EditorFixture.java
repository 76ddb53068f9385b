package com.mironia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the real editor for each test and drives it as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class EditorFixture {
	static final int ELLIPTICAL = 0, LINEAR = 1, CUSTOM = 2, RING = 3; // entries of the Add list

	protected EditorActivity activity;
	protected GifView gifView;

	@Before
	public void startEditor() {
		Util.gifDecoder = null; // statics outlive the activity of an earlier test
		activity = Robolectric.setupActivity(EditorActivity.class);
		gifView = Util.gifView;
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run until done holds, for work that threads hand back to it. */
	protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(5);
		}
	}

	/** A touch event on a view at a model point of that scaler. */
	protected static boolean touchAt(View view, Scaler scaler, int action, double x, double y) {
		Point p = new Point(x, y);
		return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, scaler.getDisplayX(p), scaler.getDisplayY(p), 0));
	}

	/** A tap on the canvas at a model point. */
	protected void tap(double x, double y) {
		if (touchAt(gifView, gifView.scaler, MotionEvent.ACTION_DOWN, x, y))
			touchAt(gifView, gifView.scaler, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	protected void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static AlertDialog latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void chooseItem(int index) {
		shadowOf(latestAlert()).clickOnItem(index);
		idle();
	}

	protected void addItem(int kind) {
		click(R.id.addButton);
		chooseItem(kind);
	}

	protected Bitmap drawCanvas() {
		Bitmap bitmap = Bitmap.createBitmap(gifView.getWidth(), gifView.getHeight(), Bitmap.Config.ARGB_8888);
		gifView.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The colour the canvas shows at a model point. */
	protected int pixelAt(Bitmap canvas, double x, double y) {
		Point p = new Point(x, y);
		return canvas.getPixel(Math.round(gifView.scaler.getDisplayX(p)), Math.round(gifView.scaler.getDisplayY(p)));
	}

	/** Saves the project under that name with the Save button, and waits until it is written. */
	protected void saveProject(String name) throws InterruptedException {
		click(R.id.saveButton);
		((EditText) shadowOf(latestAlert()).getView()).setText(name);
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> activity.getString(R.string.saving_success).equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** Loads the project of that entry of the Load list, and waits until the loading has ended. */
	protected String loadProject(int entry) throws InterruptedException {
		click(R.id.loadButton);
		chooseItem(entry);
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The project as the Save button writes it. */
	protected String project() throws IOException {
		StringWriter text = new StringWriter();
		BufferedWriter buffer = new BufferedWriter(text);
		activity.save(buffer);
		buffer.flush();
		return text.toString();
	}
}
