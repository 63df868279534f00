// Plain stand-in for the BesTV tracker's Entry (an analytics service): nothing is reported.
package com.bestv.tracker;

import android.content.Context;

public class Entry {

	private Entry() {
	}

	public static void init(Context context) {
	}
}
