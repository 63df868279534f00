package com.cyvotix.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * The TV module's open activities, so that leaving the module finishes them all (and only them).
 */
public class CompleteQuit {

	private static CompleteQuit instance;

	private final List<Activity> activityList = new LinkedList<Activity>();

	private CompleteQuit() {
	}

	public static synchronized CompleteQuit getInstance() {
		if (instance == null) {
			instance = new CompleteQuit();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public synchronized void remove(Activity activity) {
		activityList.remove(activity);
	}

	/** Finishes every tracked activity. */
	public synchronized void exit() {
		List<Activity> activities = new LinkedList<Activity>(activityList);
		activityList.clear();
		for (Activity activity : activities) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
