package com.cyvotix.utils;

/**
 * The client channel the module reports in registration and play logs.
 */
public class GetChannelId {

	/** The Android phone client. */
	private static final String CHANNEL_ID = "android";

	public static String getChannelId() {
		return CHANNEL_ID;
	}
}
