/*
 * Keeps the shared Cache.LIVE_SUBSCRIBE_LIST of live-program subscriptions in step with one
 * request: a type other than "2" appends a new entry, while "2" removes a matching one.
 */
package com.cyvotix.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SysClass {
    public static void changeLiveSubscribe(String liveId, String liveName, String playTime, String programName, String type) {

        // Created lazily so that the first request works on an empty list.
        if (Cache.LIVE_SUBSCRIBE_LIST == null) {
            Cache.LIVE_SUBSCRIBE_LIST = new ArrayList<Map<String, Object>>();
        }
        if (!type.equals("2")) {
            //添加
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("liveId", liveId);
            map.put("liveName", liveName);
            map.put("playTime", playTime);
            map.put("programName", programName);
            Cache.LIVE_SUBSCRIBE_LIST.add(map);
        } else {
            //删除符合条件的预约
            for (int j = 0; j < Cache.LIVE_SUBSCRIBE_LIST.size(); j++) {
                Map<String, Object> map = Cache.LIVE_SUBSCRIBE_LIST.get(j);
                // Only the first entry matching both programName and playTime is removed; if none
                // match, the list stays unchanged.
                if (map.get("programName").equals(programName) && map.get("playTime").equals(playTime)) {
                    Cache.LIVE_SUBSCRIBE_LIST.remove(j);
                    return;
                }

            }
        }
    }
}
