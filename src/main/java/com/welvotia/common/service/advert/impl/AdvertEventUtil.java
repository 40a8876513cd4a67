/*
 * Keeps advert event pools in one private SharedPreferences file. A pool is stored either as a
 * plain string or as a string map serialized to a JSON object, and background work runs on a
 * shared fixed thread pool. Each single read or write holds the same static lock. A caller's load,
 * modify and save sequence is still three separate locked steps, not one. initThreadPool must run
 * before submitTask; otherwise submitted tasks are not run and no error is raised.
 */
package com.welvotia.common.service.advert.impl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertEventUtil {

    private static final String PREF_NAME = "qx_advert_event_shared_preferences";

    private static final String KEY_NAME = "name";

    private static final Object mLock = new Object();

    // 保存字符串数据
    public static void putStringValue(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        synchronized (mLock) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            // apply makes the new value visible to later reads at once, while the disk write
            // happens asynchronously.
            editor.apply();
        }
    }

    // 获取字符串数据
    public static String getStringValue(Context context, String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        synchronized (mLock) {
            return sp.getString(key, defaultValue);
        }
    }

    // 保存Map数据
    public static void saveMap(Context context,String key,Map<String, String> map) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        synchronized (mLock) {
            SharedPreferences.Editor editor = sp.edit();
            // Stores the whole map as one JSON object string under the key, replacing any previous
            // value for that key.
            JSONObject jsonObject = new JSONObject(map);
            String jsonString = jsonObject.toString();
            editor.putString(key, jsonString);
            editor.apply();
        }
    }

    // 获取Map数据
    public static Map<String, String> loadMap(Context context,String key) {
        Map<String, String> map = new HashMap<>();
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        synchronized (mLock) {
            // A missing key reads as an empty string, so the result is an empty map, never null.
            // Malformed JSON also gives an empty map after the stack trace is printed.
            String jsonString = sp.getString(key, "");
            if (!jsonString.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    map = toMap(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return map;
        }
    }

    /**
     * Turns each top-level name into a string entry. getString converts non-string values to text,
     * so {"n":5} becomes n -> "5", and a nested object becomes its JSON text. names() is null for
     * an empty object, which yields an empty map.
     */
    private static Map<String, String> toMap(JSONObject jsonObject) throws JSONException {
        Map<String, String> map = new HashMap<>();
        JSONArray keys = jsonObject.names();
        if (keys != null) {
            for (int i = 0; i < keys.length(); i++) {
                String key = keys.getString(i);
                String value = jsonObject.getString(key);
                map.put(key, value);
            }
        }
        return map;
    }


    //删除key
    public static void deleteKey(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        synchronized (mLock) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            editor.apply();
        }
    }


    //清空所有的key
    public static void clearSharedPreferences(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        synchronized (mLock) {
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.apply();
        }
    }


    //获取所有的key
    public static List<String> getAllKeys(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        List<String> allKeys;
        synchronized (mLock) {
            // Only the keys are copied into the new list, and the list is filled while the lock is
            // held.
            Map<String, ?> allEntries = sp.getAll();
            allKeys = new ArrayList<>();

            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                String key = entry.getKey();
                allKeys.add(key);
            }
        }

        return allKeys;
    }


    private static ExecutorService mExecutorService;

    // 初始化线程池
    public static synchronized void initThreadPool() {
        if (mExecutorService == null) {
            // At most five worker threads run. Further tasks wait in the executor's unbounded
            // queue.
            mExecutorService = Executors.newFixedThreadPool(5); // 这里可以根据需要设置线程池的大小
        }
    }

    // 提交任务到线程池
    public static synchronized void submitTask(Runnable task) {
        if (mExecutorService != null) {
            mExecutorService.submit(task);
        }
    }

}
