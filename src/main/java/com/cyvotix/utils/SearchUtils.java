package com.cyvotix.utils;

import android.app.Activity;
import android.widget.Toast;

/**
 * Search of the module's movies, from the home screen's search bar.
 */
public class SearchUtils {

	/**
	 * The module has no search screen yet: the user gets the module's "under construction" notice
	 * (as for the split-screen order) naming the keyword.
	 */
	public static void search(Activity activity, String keyWord) {
		Toast.makeText(activity, "搜索“" + keyWord + "”：功能正在建设中", Toast.LENGTH_LONG).show();
	}
}
