/*
 * A named value that creates settings layouts, keeps track of each one as active, and on
 * notifyChange redraws each of them before calling its listener. Subclasses supply the layout, the
 * redraw and the save format. Each layout from getSettingsLayout stays registered until
 * ParameterLayout.release passes it to releaseLayout.
 */
package com.mironia;

import java.util.ArrayList;

public abstract class ParametricValue {
	private String mName = "";
	private OnParameterChangeListener onChangeListener;
	/**
	 * Re-entry guard: if a redraw or the listener calls notifyChange again, that nested call does
	 * nothing.
	 */
	private boolean notifyCalled = false;
	private ArrayList<ParameterLayout> activeLayouts;
	
	public ParametricValue (String name) {
		activeLayouts = new ArrayList<ParameterLayout>();
		mName = name;
	}
	
	@Override
	public String toString() {
		return mName;
	}
	
	/**
	 * The layout is registered only after createSettingsLayout returns, so it is not yet in
	 * activeLayouts while it is being built.
	 */
	public ParameterLayout getSettingsLayout() {
		ParameterLayout activeLayout = createSettingsLayout();
		activeLayout.setParent(this);
		addActiveLayout(activeLayout);
		return activeLayout;
	}
	
	public void setOnChangeListener(OnParameterChangeListener l) {
		onChangeListener = l;
	}
	
	protected void notifyChange() {
		if (!notifyCalled) {
			notifyCalled = true;
			for (ParameterLayout l : activeLayouts)
				updateActiveLayout(l);
			if (onChangeListener != null)
				onChangeListener.OnParameterChange();
			notifyCalled = false;
		}
	}
	
	private void addActiveLayout(ParameterLayout activeLayout) {
		activeLayouts.add(activeLayout);
	}
	
	public void releaseLayout(ParameterLayout activeLayout) {
		activeLayouts.remove(activeLayout);
	}
	
	public abstract String getSaveString(int version);
	
	protected abstract ParameterLayout createSettingsLayout();
	
	protected abstract void updateActiveLayout(ParameterLayout activeLayout);
	
	class ParseException extends Exception {
		
	}
	
	interface OnParameterChangeListener {
		public abstract void OnParameterChange();
	}
}
