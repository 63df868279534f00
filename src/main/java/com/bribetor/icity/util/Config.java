/*
 * Mutable static flags for background state and a name, plus fixed notification sound and
 * vibration switches.
 */
package com.bribetor.icity.util;

public class Config {

    public static boolean isBackground = true;
    public static boolean isMainBackground = true;
    public static String myName;

    public static final boolean NOTIFICATION_NEED_SOUND = true;
    public static final boolean NOTIFICATION_NEED_VIBRATE = true;
}
