package com.bribetor.icity.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * The open activities, so that leaving the app finishes them all.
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

	/** True while any tracked activity is open, i.e. the app is running. */
	public synchronized boolean isNotEmpty() {
		return !activityList.isEmpty();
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
