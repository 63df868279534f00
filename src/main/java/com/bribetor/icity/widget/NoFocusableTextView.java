/*
 * Provides a text view whose clickable spans still work inside a list row while taps elsewhere on
 * the text fall through to the row. LocalLinkMovementMethod handles down and up events itself: it
 * finds the span under the finger, selects or fires it, and flags the view through linkHit.
 * onTouchEvent clears that flag, lets the superclass run the movement method, then returns the
 * flag. The effect is that only link hits are consumed. Callers must set LocalLinkMovementMethod
 * on the view for linkHit to ever become true.
 */
package com.bribetor.icity.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 含可点击文字的TextView：点到链接时自己处理，其余触摸交给列表项
 */
public class NoFocusableTextView extends TextView {

	/**
	 * Set by LocalLinkMovementMethod during one touch event, and read back right after
	 * super.onTouchEvent.
	 */
	boolean linkHit;

	public NoFocusableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The flag is reset before each event so a stale true from an earlier link tap does not
		// swallow a later non-link touch.
		linkHit = false;
		super.onTouchEvent(event);
		return linkHit;
	}

	@Override
	public boolean hasFocusable() {
		// Reporting no focusable content keeps a list row containing this view able to receive its
		// own item clicks.
		return false;
	}

	/**
	 * 只在点到ClickableSpan时消费事件
	 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {

		private static LocalLinkMovementMethod sInstance;

		/**
		 * Lazily creates one shared instance; this is not synchronized, so it is meant for
		 * UI-thread use.
		 */
		public static LocalLinkMovementMethod getInstance() {
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				// Converts the touch point into layout coordinates by removing padding and adding
				// scroll, as required by getLineForVertical and getOffsetForHorizontal.
				int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
				int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
				Layout layout = widget.getLayout();
				if (layout == null) {
					return false;
				}
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);
				ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(widget);
					} else {
						// On down the span's text is selected to give press feedback; the click
						// itself fires only on up.
						Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
					}
					if (widget instanceof NoFocusableTextView) {
						((NoFocusableTextView) widget).linkHit = true;
					}
					return true;
				}
				// A touch that misses every span clears the selection and is not consumed, so the
				// row gets it.
				Selection.removeSelection(buffer);
				return false;
			}
			return super.onTouchEvent(widget, buffer, event);
		}
	}
}
