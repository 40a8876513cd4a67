/*
 * Converts a HashMap into a JSONObject and tests whether the current moment lies inside a
 * maintenance window given as second-based timestamps.
 */
package com.welvotia.common.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {

    /**
     * map 转 JSONObject，值保留原类型
     */
    public static JSONObject map2Json(HashMap<String, Object> map) {
        JSONObject json = new JSONObject();
        try {
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    // A JSONException, for example from a NaN or infinite number, ends the loop,
                    // and the entries put before it stay in the returned object.
                    json.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 当前时间是否在维护时间段内
     *
     * @param startTime 开始时间，秒级时间戳
     * @param endTime   结束时间，秒级时间戳
     * @return 在 [startTime, endTime] 内返回 true；时间为空或不是数字时返回 false
     */
    public static boolean checkDownTime(String startTime, String endTime) {
        long start;
        long end;
        try {
            // Surrounding spaces are trimmed first; an empty or non-numeric string throws
            // NumberFormatException and the method returns false.
            start = Long.parseLong(startTime.trim());
            end = Long.parseLong(endTime.trim());
        } catch (NumberFormatException e) {
            return false;
        }
        // Milliseconds divided by 1000 match the second timestamps, and both ends are inclusive:
        // start 100, end 200 and now 200 give true.
        long now = System.currentTimeMillis() / 1000;
        return now >= start && now <= end;
    }
}
