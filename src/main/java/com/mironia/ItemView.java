/*
 * A custom Android View built with a GifItem; drawing defers to View.onDraw, so nothing beyond the
 * base view is painted.
 */
package com.mironia;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/** UI view associated with a GifItem. */
public class ItemView extends View {
	private GifItem mItem;
	
	/**
	 * Each constructor passes its context, attributes and style on to the matching View
	 * constructor.
	 */
	public ItemView(Context context, GifItem item) {
		super(context);
	}
	public ItemView(Context context, AttributeSet attrs, GifItem item) {
	    super(context, attrs);
	}
	public ItemView(Context context, AttributeSet attrs, int defStyle, GifItem item) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	}

}
