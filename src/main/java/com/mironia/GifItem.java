package com.mironia;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;

/**
 * Interface for GifItems.
 * A GifItem is anything that can be added to a GifView and that can be drawn
 */
public interface GifItem extends Serializable {

    /**
     * @return the layout displayed when a GifItem is selected
     */
    public View getQuickSettingsLayout(View.OnClickListener onDeleteClickListener);

    /**
     * Used to select or deselect the GifItem
     */
    public void setSelected(boolean value);

    /**
     * @return true if the GifItem is selected
     */
    public boolean isSelected();

    /**
     * Used to know if the user tap on the GifItem
     *
     * @param x     : x position of the tap event
     * @param y     : y position of the tap event
     * @param scale
     * @return true if (x, y) is in the GifItem
     */
    public boolean isTouch(float x, float y, Scaler scale);

    /**
     * Method for handling the touch events on the GifItem
     *
     * @param event : the MotionEvent associated with the touch event
     * @return true if the GifItem consumes the touch event
     */
    public boolean onTouch(MotionEvent event, Scaler scale);

    /**
     * Draws the GifItem on the Canvas
     *
     * @param time:       parameter used for animating the GifItem
     * @param canvas:     the Canvas to draw the GifItem on
     * @param layerLevel: the layer to draw (for example, for a group of layers,
     *                    this method will draw the first layer if 0 is parameter)
     * @param scale
     * @return: the next layerLevel to draw (-1 if layer is not handle)
     */
    public int drawLayer(double time, Canvas canvas, int layerLevel, Scaler scale);

    /**
     * Fills the saving buffer with the content of the GifItem.
     */
    public void fillSavingBuffer(BufferedWriter savingBuffer, int version) throws IOException;
}
