/*
 * A LinearLayout tied to the ParametricValue that made it, and to any nested parameter layouts, so
 * that the whole tree can be unregistered together.
 */
package com.mironia;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ParameterLayout extends LinearLayout {
	private ParametricValue parameter;
	ArrayList<ParameterLayout> children;
	
	public ParameterLayout(Context context) {
		super(context);
		children = new ArrayList<ParameterLayout>();
	}
	
	public void setParent(ParametricValue p) {
		parameter = p;
	}
	
	public void addParametricChildren(ParameterLayout l) {
		children.add(l);
	}
	
	/**
	 * Children are released before this layout, and setParent must have been called first.
	 */
	public void release() {
		for (int i = 0; i < children.size(); i++)
			children.get(i).release();
		parameter.releaseLayout(this);
	}
}
