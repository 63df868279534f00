/*
 * Rejects repeat clicks: filter() returns true when it is called within INTERVAL milliseconds of
 * the previous call.
 */
package com.bribetor.icity.util;

public class ClickFilter {
    public static final long INTERVAL = 500; // 两次点击时间间隔，单位毫秒
    private static long lastClickTime = 0;

    /**
     * 判断是否快速点击
     */
    public static boolean filter() {
        boolean flag = true;
        long nowTime = System.currentTimeMillis();
        if(nowTime - lastClickTime > INTERVAL) {
            flag =  false;
            lastClickTime = nowTime;
        } else {
            // Rejected clicks still move the timestamp, so taps every 400 ms stay blocked
            // indefinitely.
            lastClickTime = nowTime;
        }
        return flag;
    }
}
