// Plain stand-in for the secure keyboard's SipEditText: an EditText and the kinds of text change it reports.
package com.lorvatix.mobile.sipedit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class SipEditText extends EditText {

	/** A character was added or removed. */
	public enum TextChangeType {
		INPUT, DELETE
	}

	public SipEditText(Context context) {
		super(context);
	}

	public SipEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
