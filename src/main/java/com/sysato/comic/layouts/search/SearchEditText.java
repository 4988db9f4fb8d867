/*
 * Reports each text change to a registered listener as a string, and turns a back-key press,
 * caught before the keyboard sees it, into a cancel callback.
 */
package com.sysato.comic.layouts.search;

import android.content.Context;
import androidx.appcompat.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class SearchEditText extends AppCompatEditText {
	public SearchEditText(Context context) {
		super(context);
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnSearchEditListener {
		void onQueryChanged(String newQuery);

		void onCancel();
	}

	private OnSearchEditListener listener;
	public void setOnSearchEditListener(OnSearchEditListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Back-key down is consumed even without a listener, so the keyboard never handles it;
		// other keys and back-key up go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (listener != null) { listener.onCancel(); }
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}

	/**
	 * The null check also covers calls made before a listener is set.
	 */
	@Override protected void onTextChanged(CharSequence text, int start, int before, int after) {
		if (listener != null) { listener.onQueryChanged(text.toString()); }
	}
}
