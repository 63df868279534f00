package com.bribetor.icity.util;

import android.content.Context;

/**
 * dp/px conversion by the screen density.
 */
public class DisplayUtil {

	/** Height to width of the single big news image. */
	public static final float NewsOneImgScal = 0.5f;

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
