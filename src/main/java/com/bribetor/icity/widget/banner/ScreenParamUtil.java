/*
 * Static helpers that read screen size and density from the context's display metrics.
 */
package com.bribetor.icity.widget.banner;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕参数
 */
public class ScreenParamUtil {

	/**
	 * 屏幕宽度(像素)
	 */
	public static int GetScreenWidthPx(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 屏幕高度(像素)
	 */
	public static int GetScreenHeightPx(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds non-negative values to the nearest pixel: 3dp at
		// density 1.5 is 4.5, which becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
