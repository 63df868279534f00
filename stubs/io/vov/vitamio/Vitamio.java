// Plain stand-in for the Vitamio video engine's Vitamio: there are no native libraries to load.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	private Vitamio() {
	}

	public static boolean isInitialized(Context context) {
		return true;
	}
}
