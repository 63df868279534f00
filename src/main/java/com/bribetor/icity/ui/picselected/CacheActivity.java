/*
 * Keeps a static list of activities opened while picking pictures, so one page can close every
 * registered instance of another page's class.
 */
package com.bribetor.icity.ui.picselected;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 选图流程中打开的页面栈，便于按类关闭。
 */
public class CacheActivity {
	private static List<Activity> activityList = new LinkedList<Activity>();

	public static void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/** 关闭并移出该类的所有页面 */
	public static void finishSingleActivityByClass(Class<?> cls) {
		// Walks backwards so removing index i does not shift entries still to be visited. The
		// class must match exactly, so subclasses are left alone.
		for (int i = activityList.size() - 1; i >= 0; i--) {
			Activity activity = activityList.get(i);
			if (activity.getClass().equals(cls)) {
				activityList.remove(i);
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		}
	}
}
