package com.bribetor.icity.ui.JointCard;

import android.content.Context;

import com.bribetor.icity.util.DisplayUtil;

/**
 * dp to px for the card screens; the conversion is DisplayUtil's.
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		return DisplayUtil.dip2px(context, dpValue);
	}
}
