package com.lorvatix.mobile.keyboard2;

import android.view.MotionEvent;
import android.view.View;

import com.lorvatix.mobile.keyboard.KeyButton;
import com.lorvatix.mobile.keyboard.SipKeyboard;

/**
 * Touch handling of one keyboard view: the key under the finger is shown pressed (with the
 * character preview above it when the keyboard's key animation is on) and follows the finger;
 * lifting the finger releases it and clicks it.
 */
public class KeyTouchListener implements View.OnTouchListener {

	private SipKeyboard sipKeyboard;
	private AbstractKeyboard keyboard;
	private View currentKey;

	public KeyTouchListener(SipKeyboard sipKeyboard, AbstractKeyboard keyboard) {
		this.sipKeyboard = sipKeyboard;
		this.keyboard = keyboard;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			press(keyboard.getKeyAt(x, y));
			sipKeyboard.playClickSound();
			break;
		case MotionEvent.ACTION_MOVE:
			View key = keyboard.getKeyAt(x, y);
			if (key != currentKey) {
				release();
				press(key);
			}
			break;
		case MotionEvent.ACTION_UP:
			View clicked = currentKey;
			release();
			if (clicked != null) {
				keyboard.dispatchClick(clicked);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			release();
			break;
		default:
			break;
		}
		return true;
	}

	private void press(View key) {
		currentKey = key;
		if (key == null) {
			return;
		}
		keyboard.showPressed(key);
		if (sipKeyboard.keyAnimation && key instanceof KeyButton && sipKeyboard.keyPreview != null) {
			// the preview stands over the key: y is counted up from the bottom of the keyboard window
			int[] location = new int[2];
			key.getLocationInWindow(location);
			int left = location[0] + key.getWidth() / 2 - sipKeyboard.keyPreview.keyWidth / 2;
			int bottom = sipKeyboard.getHeight() - location[1];
			sipKeyboard.showPreview(left, bottom, ((KeyButton) key).text);
		}
	}

	private void release() {
		if (currentKey != null) {
			keyboard.showReleased(currentKey);
		}
		sipKeyboard.hidePreview();
		currentKey = null;
	}
}
