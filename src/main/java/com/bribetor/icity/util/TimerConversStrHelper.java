/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a relative Chinese label by comparing it with the
 * current time from TimeHelper. After seven days it falls back to a formatted date.
 */
package com.bribetor.icity.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimerConversStrHelper {

    /**
     * 转化为*天前
     * @param timerstr 时间字符串
     * @return
     */
    public static String getTimeStr(String timerstr) {
        String result="";
        // Blank input returns the unknown-time label. If either time fails to parse, the
        // ParseException path returns an empty string.
        if(StringHelper.isBlank(timerstr)){
            return "未知时间";
        }
        String time = TimeHelper.getCurrentTime();
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date from = df.parse(time);
            Date to = df.parse(timerstr);
            //从开始时间到结束时间经过的毫秒数
            long interval = from.getTime() - to.getTime();
            long day = interval / (1000 * 60 * 60 * 24); //计算相差天数
            long hour = interval / (1000 * 60 * 60) - 24 * day;  //计算减去天数后剩余的小时
            long min = interval / (1000 * 60) - 24 * day * 60 - 60 * hour; //分钟
            long s = interval / 1000 - 24 * day * 60 * 60 - 60 * hour * 60 - 60 * min; //计算剩余的秒数
            Log.v("TimerConversStrHelper",day+"天"+hour+"小时"+min+"分"+s+"秒");
            // For example, 26 hours ago gives "1天前", 3 hours 20 minutes gives "3小时前", 45 seconds
            // gives "刚刚", and 8 days or more gives TimeHelper.formatDate. A future time makes
            // every part zero or negative, so it also yields "刚刚".
            if (day > 0) {
                if(day>7){
                    return TimeHelper.formatDate(to);
                }else{
                    result += (day+"天前");
                }
            } else {
                if(hour>0){
                    result += (hour+"小时前");
                }else{
                    if(min>0){
                        result += (min+"分钟前");
                    }else{
                        result += ("刚刚");
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

}
