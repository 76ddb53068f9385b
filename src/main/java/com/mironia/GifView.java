package com.mironia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * View for displaying and processing the GifItems and their touch events.
 */
public class GifView extends View {
    /**
     * The different items added by the user
     */
    public ArrayList<GifItem> items;
    public boolean exporting = false;
    Scaler scaler;
    /**
     * The background color of the editor
     */
    public ConstantColor backgroundColor;
    public ConstantInt nbFrame;
    /**
     * Paint used to draw the logo
     */
    private Paint logoPaint;
    private boolean animating = false;
    private GifItem selectedItem = null;
    private boolean selectedItemHandleTouchEvent = false;
    private Bitmap cageBitmap = null;
    /**
     * Time displayed in the editor,
     * used to animate the items
     */
    int time = 0;
    private int nbToCage = 0;
    private long cageTime = 0;
    OnDeleteClickListener deleteListener = new OnDeleteClickListener();

    /**
     * Constructs a GifView from the specified context and
     * inflates the attributes using the specified AttributeSet
     *
     * @param context The GifView context
     * @param attrs   The GifView attributes
     */
    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Util.gifView = this;
        setupDrawing();
        // Before layout, getWidth and getHeight are 0, so the scaler starts at origin (0, 0) with
        // scale 0; onSizeChanged and onDraw set the real values.
        double scale = (Math.min(getHeight(), getWidth())) / 100;
        scaler = new Scaler(getWidth() / 2, getHeight() / 2, scale);

        backgroundColor = new ConstantColor(getResources().getString(R.string.background_color));
        backgroundColor.setValue(0.0, 0.0, 0.0);
        backgroundColor.setOnChangeListener(new ParametricValue.OnParameterChangeListener() {
            @Override
            public void OnParameterChange() {
                invalidate();
            }
        });

        nbFrame = new ConstantInt(getResources().getString(R.string.frames_number), ConstantInt.layoutType.FREE);
        nbFrame.setValue(60);
        nbFrame.setMinVal(1);
        nbFrame.setMaxVal(1000);
    }

    /**
     * Manages the cage entrance, the selection of a GifItem,
     * and the GifItem touch event.
     * It first checks if the cage is entered, and displays it if it does,
     * then it selects the GifItem if it is touched. if it is already selected,
     * onTouch is called on the GifItem, and if false is returned,
     * it is deselected; else, onTouch is called on it.
     *
     * @param event event on the view
     * @return true if the touch event is consumed, false otherwise
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touch positions are converted to units of 100 per Util.dimension; isTouch below still
        // receives the raw pixel coordinates.
        float x = event.getX() * 100 / Util.dimension;
        float y = event.getY() * 100 / Util.dimension;

        //handles entrance in cage
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A tap within radius 8 (64 = 8²) of (73, 93) counts. This is the logo centre drawLogo
            // uses at 0.73 and 0.93 of the smaller side, when Util.dimension equals that side.
            if ((x - 73) * (x - 73) + (y - 93) * (y - 93) < 64) {
                nbToCage++;
                // The cage only triggers on exactly the seventh consecutive press on the logo; any
                // press elsewhere resets the counter to 0.
                if (nbToCage == 7) {
                    if (cageBitmap == null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decoding without density scaling keeps the bitmap at its native pixel
                        // size, which the fixed 1080×1080 source rectangle in onDraw relies on.
                        options.inScaled = false;
                        cageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cage_bitmap, options);
                    }
                    // onDraw shows the cage for 800 ms from this timestamp.
                    cageTime = System.currentTimeMillis();
                    Util.gifView.invalidate();
                }
            } else {
                nbToCage = 0;
            }
        }
        // Any touch stops playback and brings back the global settings and the play icon.
        if (animating) {
            Util.editorActivity.restoreGlobalSettingsLayout();
            setAnimating(false);
            Util.editorActivity.animateButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_play_over_video));
        }
        int previousSelectedItem = -1;
        if (selectedItem != null) {
            // Once the selected item has accepted a touch, it receives every following event until
            // it returns false.
            if (selectedItemHandleTouchEvent)
                return selectedItemHandleTouchEvent = selectedItem.onTouch(event, scaler);
            else if (!selectedItem.onTouch(event, scaler)) {//unselect the item
                selectedItem.setSelected(false);
                // The index is remembered so the search below starts after it. Repeated taps on
                // one spot therefore step through overlapping items.
                previousSelectedItem = items.indexOf(selectedItem);
                selectedItem = null;
                invalidate();
                Util.editorActivity.restoreGlobalSettingsLayout();
            } else {//handle the touch event
                selectedItemHandleTouchEvent = true;
                return true;
            }
        }

        if (selectedItem == null) {
            if (previousSelectedItem == -1) {
                for (GifItem i : items) {
                    if (i.isTouch(event.getX(), event.getY(), scaler)) { //select the item
                        i.setSelected(true);
                        selectedItem = i;

                        break;
                    }
                }
            } else {
                //search among the items following the previously selected one
                for (int i = previousSelectedItem + 1; i < items.size(); i++) {
                    if (items.get(i).isTouch(event.getX(), event.getY(), scaler)) {
                        items.get(i).setSelected(true);
                        selectedItem = items.get(i);

                        break;
                    }
                }
            }

            if (selectedItem != null) //if it is selected, we add the layout on the bottom bar
            {
                Util.editorActivity.setQuickSettingsLayout(selectedItem.getQuickSettingsLayout(deleteListener));
                invalidate();
                return false;
            }
            Util.editorActivity.restoreGlobalSettingsLayout();//restores the previous layout if nothing is selected
        }
        invalidate();
        return false;
    }

    /**
     * Unselects the selected GifItem
     */
    public void unselectAll() {
        if (selectedItem != null) {
            selectedItem.setSelected(false);
        }
        selectedItem = null;
        invalidate();
    }

    /**
     * Removes the specified GifItem
     */
    public void removeItem(GifItem item) {
        // The selection is cleared before removal so no reference to the removed item is kept.
        if (item == selectedItem) {
            selectedItem = null;
            item.setSelected(false);
            Util.editorActivity.restoreGlobalSettingsLayout();
        }
        items.remove(item);
        invalidate();
    }

    /**
     * Enables or disables the animating property.
     * When the animating property is enabled, items are animated
     * when time is shifting.
     *
     * @param newval new value
     */
    public void setAnimating(boolean newval) {
        // Deselection and the time reset happen only when the animating state actually changes and
        // an item is selected.
        if ((animating ^ newval))
            if (selectedItem != null) {
                selectedItem.setSelected(false);
                selectedItem = null;
                time = 0;
            }

        animating = newval;
        invalidate();
    }

    /**
     * Sets the background solid color
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        backgroundColor.setValue(color);
    }

    /**
     * Gets the background solid color
     *
     * @return the background solid color
     */
    public int getSolidColor() {
        return backgroundColor.getValue();
    }

    /**
     * Sets the number of frames
     */
    public void setNbFrame(int nbFrame) {
        this.nbFrame.setValue(nbFrame);
    }

    /**
     * returns the number of frames
     */
    public int getNbFrame() {
        return nbFrame.getValue();
    }

    /**
     * Configure initial drawing objects
     */
    private void setupDrawing() {
        items = new ArrayList<>();

        logoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        logoPaint.setAntiAlias(true);
        logoPaint.setStrokeWidth(1);
        logoPaint.setStyle(Paint.Style.STROKE);
        logoPaint.setStrokeJoin(Paint.Join.ROUND);
        logoPaint.setStrokeCap(Paint.Cap.SQUARE);
    }

    /**
     * Main method for drawing GifView.
     * It first draws the background color and the background Gif frame,
     * then calls the drawLayer method of each GifItem, layer by layer
     */
    @Override
    public void onDraw(Canvas canvas) {
        scaler.setOriginPosition(canvas.getWidth() / 2, canvas.getHeight() / 2);
        scaler.setScale((Math.min(canvas.getWidth(), canvas.getHeight()) / 100.0));

        // cageTime starts at 0, so this branch is taken only after the cage has triggered, when
        // cageBitmap is already decoded. invalidate keeps redrawing until the 800 ms pass.
        if ((System.currentTimeMillis() - cageTime) < 800) {
            canvas.drawBitmap(cageBitmap, new Rect(0, 0, 1080, 1080), new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), logoPaint);
            invalidate();
            drawLogo(canvas);
        } else {
            canvas.drawColor(backgroundColor.getValue());

            if (Util.gifDecoder != null) {
                // The editor frame maps to a gif frame: (time % nbFrame) * frameCount / nbFrame,
                // e.g. time 45, 60 frames, 20 gif frames → 15.
                Bitmap image = Util.gifDecoder.getFrame(time % (getNbFrame()) * Util.gifDecoder.frameCount / getNbFrame());
                //we scale the image at an optimal size
                float scaling = Math.min(((float) canvas.getHeight()) / image.getHeight(), ((float) canvas.getWidth()) / image.getWidth());
                float left = (canvas.getWidth() - scaling * image.getWidth()) / 2;
                float right = canvas.getWidth() - left;
                float top = (canvas.getHeight() - scaling * image.getHeight()) / 2;
                float bot = canvas.getHeight() - top;
                canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), new Rect((int) left, (int) top, (int) right, (int) bot), null);
            }

            // When neither animating nor exporting, the editor always shows frame 0.
            if (!animating && !exporting) time = 0;

            // Each pass draws one layer level on every item, in list order. The next level is the
            // smallest non-negative value returned, and the loop stops when all items return -1.
            int currentLevel = 0;
            while (currentLevel >= 0) {
                int minLevel = -1;
                for (GifItem i : items) {
                    // The time is passed as a fraction of the frame count, e.g. 30 / 60 = 0.5.
                    int r = i.drawLayer((double) time / getNbFrame(), canvas, currentLevel, scaler);
                    if (r >= 0 && (minLevel == -1 || minLevel > r)) minLevel = r;
                }
                currentLevel = minLevel;
            }

            drawLogo(canvas);
        }
    }

    //handles a change of the drawing area size
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // For example, 1080×1920 gives 10.8 pixels per unit, with the origin at (540, 960).
        double scale = (Math.min(w, h)) / 100.0;
        scaler.setScale(scale);
        scaler.setOriginPosition(w / 2.0f, h / 2.0f);
    }

    public boolean getAnimating() {
        return animating;
    }

    private void drawLogo(Canvas canvas) {
        float h = canvas.getHeight();
        float w = canvas.getWidth();
        float dimens = Math.min(h, w);
        logoPaint.setColor(Color.BLACK);
        logoPaint.setAntiAlias(true);
        logoPaint.setStrokeWidth(0.0057f * dimens);
        logoPaint.setStyle(Paint.Style.FILL);
        logoPaint.setStrokeCap(Paint.Cap.ROUND);
        logoPaint.setStrokeJoin(Paint.Join.ROUND);
        canvas.drawCircle(0.73f * dimens, 0.93f * dimens, 0.051f * dimens, logoPaint);
        logoPaint.setColor(Color.WHITE);
        logoPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(0.73f * dimens, 0.93f * dimens, 0.051f * dimens, logoPaint);
        logoPaint.setStrokeWidth(0.012f * dimens);
        logoPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 12; i++) {
            logoPaint.setColor(Color.HSVToColor(new float[]{i * 30, 1, 1}));
            // Twelve dots in 30° hue steps sit on a circle of radius 0.035 around the logo centre.
            // Angle 0 is directly above the centre.
            canvas.drawCircle(0.73f * dimens - 0.035f * dimens * (float) Math.sin(i * 2 * Math.PI / 12), 0.93f * dimens - 0.035f * dimens * (float) Math.cos(i * 2 * Math.PI / 12), 0.006f * dimens, logoPaint);
        }
        logoPaint.setColor(Color.WHITE);
        canvas.drawCircle(0.748f * dimens, 0.93f * dimens, 0.006f * dimens, logoPaint);
        canvas.drawCircle(0.732f * dimens, 0.93f * dimens, 0.006f * dimens, logoPaint);
        canvas.drawLine(0.748f * dimens, 0.93f * dimens, 0.732f * dimens, 0.93f * dimens, logoPaint);
        float[] hsv = new float[3];
        Color.colorToHSV(backgroundColor.getValue(), hsv);
        // The text stays white unless the background is bright (value > 0.6) and weakly saturated
        // (saturation < 0.6); then it is drawn black.
        if (hsv[2] > 0.6 && hsv[1] < 0.6)
            logoPaint.setColor(Color.BLACK);
        logoPaint.setStyle(Paint.Style.FILL);
        logoPaint.setTextSize(0.05f * dimens);
        canvas.drawText("Creative", 0.79f * dimens, 0.92f * dimens, logoPaint);
        canvas.drawText("Gif", 0.79f * dimens, 0.97f * dimens, logoPaint);
    }

    /**
     * Fills a savingBuffer with the stack of GifItem
     */
    public void fillSavingBuffer(BufferedWriter buffer, int version) throws IOException {
        //we write the number of frames,the background color, the number of GifItems,
        //then we call the fillSavingBuffer method of each item
        buffer.write(Integer.toString(nbFrame.getValue()));
        buffer.newLine();
        buffer.write(Integer.toString(backgroundColor.getValue()));
        buffer.newLine();
        buffer.write(Integer.toString(items.size()));
        buffer.newLine();
        for (GifItem gi : items) {
            gi.fillSavingBuffer(buffer, version);
            // A line break follows each item's own data.
            buffer.newLine();
        }
    }

    /**
     * Responsible for deleting the current selected item.
     */
    class OnDeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            removeItem(selectedItem);
        }
    }
}
