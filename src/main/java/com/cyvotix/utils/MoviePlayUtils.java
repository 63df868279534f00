package com.cyvotix.utils;

import android.content.Context;
import android.content.Intent;

import com.cyvotix.playvideo.VodNotPlayerActivity;
import com.cyvotix.playvideo.VodPlayerActivity;

/**
 * Opens a movie by its copyright type: the player, or (copyType "1") the page of a movie that is
 * not played on the phone.
 */
public class MoviePlayUtils {

	public static void vodPlay(Context context, String movieId) {
		open(context, movieId, VodPlayerActivity.class);
	}

	public static void vodNotPlay(Context context, String movieId) {
		open(context, movieId, VodNotPlayerActivity.class);
	}

	private static void open(Context context, String movieId, Class<?> screen) {
		Intent intent = new Intent();
		intent.putExtra("movieId", movieId);
		intent.setClass(context, screen);
		// the callers include adapters holding a plain Context
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
