package com.cyvotix.utils;

/**
 * The TV module's constants.
 */
public class Constants {

	/** "1" turns the module's debug log on. */
	public static String DEBUG_LOG = "0";

	/** A tab MainActivity is asked to show on its next resume ("0".."4"); null when none. */
	public static String indexStr = null;
}
