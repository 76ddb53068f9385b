package com.mironia;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * Text field of a parameter. setTextValue shows a value pushed from the model, except while the
 * watchers are handling what the user typed into this same field, so the typing is not rewritten.
 */
public class MyEditText extends EditText {
	private final ArrayList<TextWatcher> watchers = new ArrayList<TextWatcher>();
	private boolean pushing = false; // setText called by setTextValue
	private boolean typing = false; // a watcher handles a change that setTextValue did not make

	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void addTextChangedListener(final TextWatcher watcher) {
		TextWatcher wrapper = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				watcher.beforeTextChanged(s, start, count, after);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				watcher.onTextChanged(s, start, before, count);
			}

			@Override
			public void afterTextChanged(Editable s) {
				boolean wasTyping = typing;
				typing = !pushing;
				watcher.afterTextChanged(s);
				typing = wasTyping;
			}
		};
		watchers.add(wrapper);
		super.addTextChangedListener(wrapper);
	}

	public void clearTextChangedListeners() {
		for (TextWatcher watcher : watchers)
			removeTextChangedListener(watcher);
		watchers.clear();
	}

	public void setTextValue(String value) {
		if (typing)
			return;
		pushing = true;
		setText(value);
		pushing = false;
	}
}
