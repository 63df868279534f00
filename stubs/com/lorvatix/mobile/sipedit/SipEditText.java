// Small replacement for the secure keyboard's edit field SipEditText. The field drives the keyboard
// in the tree (com.lorvatix.mobile.keyboard.SipKeyboard): a tap opens that keyboard instead of the
// system one, each key goes into the keyboard's engine (never into the field), and the field shows
// one mask character per character the engine holds.
package com.lorvatix.mobile.sipedit;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lorvatix.mobile.keyboard.KeyboardListener;
import com.lorvatix.mobile.keyboard.SipKeyboard;
import com.lorvatix.mobile.keyboard.TextChangeListener;
import com.lorvatix.mobile.log.MLog;
import com.lorvatix.mobile.sipcryptor.CodeException;

public class SipEditText extends EditText implements KeyboardListener, TextChangeListener {

	/** A character was added or removed. */
	public enum TextChangeType {
		INPUT, DELETE
	}

	private static final char MASK = '\u25CF';

	protected SipKeyboard keyboard;
	private int maxInputLength = Integer.MAX_VALUE;
	private boolean dismissOnOutsideTouch;
	private TextChangeListener textChangeListener;

	public SipEditText(Context context) {
		super(context);
		init();
	}

	public SipEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setShowSoftInputOnFocus(false);
		setCursorVisible(false);
		setLongClickable(false);
	}

	/**
	 * Builds the keyboard (mode 0 letters, 1 numbers) with a new engine; a keyboard built before
	 * is closed and its engine released. Null when the field is not on an activity.
	 */
	protected SipKeyboard createKeyboard(int mode) throws CodeException {
		releaseKeyboard();
		Activity activity = activityOf(getContext());
		if (activity == null) {
			return null;
		}
		keyboard = new SipKeyboard(activity, this, mode);
		keyboard.setTextChangeListener(this);
		keyboard.setDismissOnOutsideTouch(dismissOnOutsideTouch);
		showMask(0);
		return keyboard;
	}

	public SipKeyboard getSipKeyboard() {
		return keyboard;
	}

	public void setMaxInputLength(int length) {
		maxInputLength = length;
	}

	public void setDismissOnOutsideTouch(boolean dismiss) {
		dismissOnOutsideTouch = dismiss;
		if (keyboard != null) {
			keyboard.setDismissOnOutsideTouch(dismiss);
		}
	}

	public void setTextChangeListener(TextChangeListener listener) {
		textChangeListener = listener;
	}

	/** How many characters the engine holds. */
	public int getInputLength() {
		return keyboard == null ? 0 : keyboard.getInputLength();
	}

	public void showKeyboard() {
		if (keyboard != null && !keyboard.isShowing()) {
			requestFocus();
			keyboard.show();
		}
	}

	public void hideKeyboard() {
		if (keyboard != null && keyboard.isShowing()) {
			keyboard.dismiss();
		}
	}

	/** Empties the engine and the field. */
	public void clearInput() {
		if (keyboard != null) {
			try {
				keyboard.clear();
			} catch (CodeException e) {
				MLog.traceError("clear: " + e);
			}
		}
		showMask(0);
	}

	/** Closes the keyboard and releases its engine. */
	public void releaseKeyboard() {
		if (keyboard == null) {
			return;
		}
		hideKeyboard();
		try {
			keyboard.release();
		} catch (Throwable e) {
			MLog.traceError("release: " + e);
		}
		keyboard = null;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		showKeyboard();
		return handled;
	}

	/** Another field taken, or the field gone (its dialog closed, its screen left): the keyboard closes. */
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (!focused) {
			hideKeyboard();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		hideKeyboard();
		super.onDetachedFromWindow();
	}

	@Override
	public void onShowKeyboard() {
	}

	@Override
	public void onHideKeyboard() {
	}

	@Override
	public boolean onInsertCharacters(String text) {
		return getInputLength() < maxInputLength;
	}

	@Override
	public boolean onDeleteCharacters() {
		return getInputLength() > 0;
	}

	@Override
	public void onClickDown() {
		hideKeyboard();
	}

	@Override
	public void onTextChange(TextChangeType changeType, int oldLength, int newLength) {
		showMask(newLength);
		if (textChangeListener != null) {
			textChangeListener.onTextChange(changeType, oldLength, newLength);
		}
	}

	private void showMask(int length) {
		StringBuilder mask = new StringBuilder();
		for (int i = 0; i < length; i++) {
			mask.append(MASK);
		}
		setText(mask);
	}

	private static Activity activityOf(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}
}
