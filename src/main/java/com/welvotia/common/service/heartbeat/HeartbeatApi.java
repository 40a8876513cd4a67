/*
 * Sends a heartbeat for the logged-in user and re-sends it at an interval the server chooses.
 * AddictionHeartBeat builds the request map, stores it and the activity in static fields, then
 * uploadApi posts it. Each reply's "interval", in minutes, makes startHeartBeat schedule a
 * one-shot timer task that sends message 1000 to mHandler, whose handleMessage calls uploadApi
 * again with the stored map. The loop ends when a reply has no nonzero interval, when parsing
 * fails or after onDestroy.
 */
package com.welvotia.common.service.heartbeat;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welvotia.common.api.ApiClient;
import com.welvotia.common.model.User;
import com.welvotia.utils.futils.FLoggerUtil;
import com.welvotia.utils.httpdns.HttpsRequest;
import com.welvotia.utils.httpdns.ResultInfo;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatApi {

    /**
     * Off by default; while false, AddictionHeartBeat returns before building or sending anything.
     */
    public static boolean openHeartbeat = false;

    private static Timer timer;
    private static Activity mActivity;
    private static HashMap<String, String> mDataMap;
    public static String realPi = "";
    public static String serverId = "";
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that initializes
     * this class; it moves each timer tick from the Timer thread back onto that thread before
     * uploading.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            uploadApi(mActivity, mDataMap);
        }
    };

    public static void AddictionHeartBeat(Activity activity) {
        if (!openHeartbeat) {
            return;
        }
        if (TextUtils.isEmpty(User.getInstance().userId)) {
            return;
        }
        if (TextUtils.isEmpty(serverId)) {
            return;
        }
        // "guid" carries the same user id as "user_id"; "real_pi" is added only when it has been
        // set.
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", User.getInstance().userId);
        map.put("guid", User.getInstance().userId);
        map.put("server_id", serverId);
        if (!TextUtils.isEmpty(realPi)) {
            map.put("real_pi", realPi);
        }
        map.put("login_time", User.getInstance().timestamp);
        // Kept so timer-driven resends reuse this exact map, which means login_time stays the
        // value from this first call.
        mDataMap = map;
        mActivity = activity;
        uploadApi(activity, map);
    }

    /**
     * time is in minutes, so an interval of 5 schedules the task after 5 * 60 * 1000 = 300000 ms.
     * Each call schedules a single run, and the next run is scheduled only by the reply to that
     * upload.
     */
    private static void startHeartBeat(int time) {
        // The same Timer serves every tick and is only replaced after onDestroy sets it to null.
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                FLoggerUtil.d("正在上传心跳");
                mHandler.sendEmptyMessage(1000);
            }
        }, time * 60 * 1000);
    }

    private static void uploadApi(Activity activity, HashMap<String, String> map) {
        ApiClient.getInstance(activity).httpAddictionLoginOut(map, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo resultInfo) {
                if (TextUtils.isEmpty(resultInfo.data)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(resultInfo.data);
                    int interval = jsonObject.optInt("interval");
                    // A missing or zero interval ends the loop, and a null mActivity means
                    // onDestroy has run, so no further tick is scheduled.
                    if (interval != 0 && mActivity != null) {
                        startHeartBeat(interval);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Cancels pending uploads; a reply still in flight schedules no more, until AddictionHeartBeat
     * runs again. A later schedule call creates a new Timer, because a cancelled one cannot be
     * reused.
     */
    public static void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        mHandler.removeMessages(1000);
        mActivity = null;
    }

}
