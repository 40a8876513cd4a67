/*
 * Sends HTTP requests to a backend and turns the responses into ResultInfo objects or raw strings
 * for callbacks. The post methods move request parameters into a JSON object and encrypt it into a
 * "p" parameter, using a key derived from a timestamp sent as "ts". The JSON reply {code, msg,
 * data} is then parsed, and its data object is decrypted with a key rebuilt from its own "ts".
 * Requests run on the ThreadManager pool, and runThread-style helpers hand the result back to the
 * main thread through a Handler. Log reports go through one single-thread executor, which retries
 * failed reports with growing delays.
 */
package com.welvotia.utils.httpdns;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.welvotia.utils.callback.Callback1;
import com.welvotia.utils.device.NetWorkUtil;
import com.welvotia.utils.encode.EncoderUtil;
import com.welvotia.utils.encode.EncryptionUtil;
import com.welvotia.utils.futils.FLoggerUtil;
import com.welvotia.utils.futils.LoggerUtil;
import com.welvotia.utils.threadpool.ThreadManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpsRequest {
    /**
     * Used only for the connectivity checks made before a request is started.
     */
    private Context mContext;

    /**
     * Receives the parsed result; on every parse or request failure, code is set to -1.
     */
    public interface ResultInfoCallBack {
        public void onFinish(ResultInfo resultInfo);

    }

    /**
     * Receives the raw response body; an offline check or a null body is delivered as an empty
     * string.
     */
    public interface HttpCallBack {
        public void onFinish(String response);
    }

    /**
     * Receives the body as an Object; runRequestThread always passes it a String.
     */
    public interface GameListHttpCallBack {
        public void onFinish(Object object);
    }

    protected HttpsRequest(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Copies the parameters into JSON and encrypts them with the SDK cipher, keyed from the
     * current time in seconds. It sends "p" and "ts" both in the query string and as the POST
     * body, then decodes the reply with decodeSDKResult. The callback runs on the main thread.
     * Offline, runThread returns "", new JSONObject("") throws, and the callback gets code -1 with
     * the parse-error message.
     */
    public void postSDKData(String url, HashMap<String, String> paramsMap, ResultInfoCallBack callBack) {


        final ResultInfo resultInfo = new ResultInfo();
        try {
            JSONObject json = new JSONObject();
            if (paramsMap != null) {
                for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    try {
                        json.put(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            FLoggerUtil.d("参数加密前:" + json.toString());
            // Whole seconds, so for 1700000000123 ms, ts is "1700000000"; the server needs this
            // same string to rebuild the key.
            String ts = "" + System.currentTimeMillis() / 1000;
            String md5 = EncoderUtil.encodeByMD5(ts);
            // The MD5 hex is doubled before the characters are picked, so the source string is
            // twice the digest length.
            String key = EncoderUtil.getSDKEvenStr(md5 + md5);

            String encode = EncryptionUtil.encryptSDK(json.toString(), key);

            FLoggerUtil.d("url post =" + url);
            FLoggerUtil.d("json=" + json.toString());
            // The same map becomes both the query string and the POST body handed to runThread.
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("p", encode);
            paramMap.put("ts", ts);
            final String fullUrl = getUrl(url, paramMap);

            FLoggerUtil.d("完整访问url:" + url + json.toString());

            runThread(fullUrl, paramMap, new HttpCallBack() {
                @Override
                public void onFinish(String response) {
                    FLoggerUtil.d(fullUrl + " 返回内容:" + response);
                    if (response != null) {
                        try {
                            // getString and getInt throw when "msg" or "code" is missing, and the
                            // catch below turns that into code -1.
                            JSONObject result = new JSONObject(response);
                            resultInfo.msg = result.getString("msg");
                            resultInfo.code = result.getInt("code");
                            JSONObject resultJson = new JSONObject();
                            resultJson.put("code", resultInfo.code);
                            resultJson.put("msg", resultInfo.msg);
                            boolean hasData = result.has("data");
                            if (hasData) {
                                FLoggerUtil.d(result.optString("data"));
                                // An empty value or an empty JSON array counts as no data, so
                                // resultInfo.data and time stay unset.
                                if (!TextUtils.isEmpty(result.optString("data")) && !result.optString("data").equals("[]")) {
                                    // The data value must itself be a JSON object with a "ts"
                                    // field, or a JSONException sends the flow to the catch.
                                    JSONObject data = new JSONObject(result.optString("data"));
                                    resultInfo.time = data.getString("ts");
                                    // decodeSDKResult returns "" when decoding fails, and the
                                    // JSONObject built from it on the next line then throws into
                                    // the catch.
                                    resultInfo.data = decodeSDKResult(result.getString("data"));
                                    FLoggerUtil.i(fullUrl + " 返回内容解密后:" + resultInfo.data);
                                    resultJson.put("data", new JSONObject(resultInfo.data));
                                }
                            }
                        } catch (JSONException e) {
                            LoggerUtil.d("解析数据出错");
                            e.printStackTrace();
                            resultInfo.msg = "解析数据出错";
                            resultInfo.code = -1;
                        }
                        FLoggerUtil.d("resultInfo=" + resultInfo.toString());

                    } else {
                        LoggerUtil.d("请求接口出错");
                        resultInfo.code = -1;
                    }
                    if (callBack != null) {
                        callBack.onFinish(resultInfo);
                    }
                }
            });
        } catch (Exception e) {
            // Only failures raised while building the request land here.
            LoggerUtil.d("请求服务器接口出现异常");
            e.printStackTrace();
            resultInfo.msg = "网络连接出现异常，请稍后再试";
            resultInfo.code = -1;
        }

    }

    /**
     * 生成接口请求参数
     *
     * @param postBodyJson JSON格式子内容 key:value
     * @param getParamJson 地址后的GET参数 key:value
     */
    private HashMap<String, String> generateParameterMap(JSONObject postBodyJson, JSONObject getParamJson) {
        // The timestamp is in milliseconds and is salted with a random number, so two calls in the
        // same millisecond still get different keys.
        String ts = System.currentTimeMillis() + "";
        String tsMd5 = EncoderUtil.encodeByMD5(ts + EncoderUtil.ranNumber());
        String md5 = EncoderUtil.encodeByMD5(tsMd5);
        md5 = md5 + md5;
        String key = EncoderUtil.getEvenStr(md5);
        // Uses the non-SDK cipher and key picker, which decodeCommonResult mirrors when decoding
        // replies.
        String encrypted = EncryptionUtil.encrypt(postBodyJson.toString(), key);
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("p", encrypted);
        // The hashed timestamp is sent as "ts", not the raw time; the key is taken from the MD5 of
        // that hash, doubled.
        paramMap.put("ts", tsMd5);

        // GET parameters are merged after "p" and "ts", so a key with either of those names
        // replaces the encrypted value. If one getString fails, the remaining keys are skipped but
        // those already added stay.
        if (getParamJson != null) {
            try {
                Iterator<String> iterator = getParamJson.keys();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    String value = getParamJson.getString(name);
                    paramMap.put(name, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return paramMap;
    }

    /**
     * Only builds the encrypted URL; no request is sent.
     */
    public String getConcatenatedParameterLink(String url, JSONObject postBodyJson, JSONObject getParamJson) {
        return getUrl(url, generateParameterMap(postBodyJson, getParamJson));
    }


    /**
     * Flattens the map to JSON and hands it to the JSON overload. Here, unlike postSDKData, the
     * callback is invoked with code -1 when the conversion throws.
     */
    public void postData(String url, HashMap<String, String> paramsMap, ResultInfoCallBack callBack) {
        final ResultInfo resultInfo = new ResultInfo();
        try {
            JSONObject json = new JSONObject();
            if (paramsMap != null) {
                for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    json.put(key, value);
                }
            }
            // The JSON overload does the encryption, the sending and the callback.
            postData(url, json, callBack);
        } catch (Exception e) {
            LoggerUtil.d("qxyx_common", "请求接口出现异常");
            e.printStackTrace();
            resultInfo.msg = "网络连接出现异常，请稍后再试";
            resultInfo.code = -1;
            callBack.onFinish(resultInfo);
        }
    }

    /**
     * postBodyJson must be non-null, because generateParameterMap calls toString on it and the log
     * on completion reads it again. Parameters are encrypted by generateParameterMap, and the
     * reply data is decrypted with decodeCommonResult.
     */
    public void postData(final String url, JSONObject postBodyJson, ResultInfoCallBack callBack) {
        final ResultInfo resultInfo = new ResultInfo();
        //加密
        HashMap<String, String> paramMap = generateParameterMap(postBodyJson, null);
        // The encrypted pair is placed in the URL and is also sent as the POST body.
        final String fullUrl = getUrl(url, paramMap);

        runThread(fullUrl, paramMap, new HttpCallBack() {
            @Override
            public void onFinish(String response) {
                if (response != null) {
                    try {
                        LoggerUtil.d("请求返回 " + response);
                        JSONObject result = new JSONObject(response);
                        resultInfo.msg = result.getString("msg");
                        resultInfo.code = result.getInt("code");
                        JSONObject resultJson = new JSONObject();
                        resultJson.put("code", resultInfo.code);
                        resultJson.put("msg", resultInfo.msg);
                        boolean hasData = result.has("data");
                        // Data is decrypted only when it is present, non-empty and not "[]";
                        // otherwise only code and msg are filled.
                        if (hasData && !TextUtils.isEmpty(result.optString("data")) && !result.optString("data").equals("[]")) {
                            JSONObject data = new JSONObject(result.optString("data"));
                            resultInfo.time = data.getString("ts");
                            resultInfo.data = decodeCommonResult(result.getString("data"));
                            resultJson.put("data", new JSONObject(resultInfo.data));
                        }

                    } catch (JSONException e) {
                        LoggerUtil.d("解析数据出错 " + e.getMessage());
                        e.printStackTrace();
                        resultInfo.msg = "解析数据出错";
                        resultInfo.code = -1;
                    }
                    FLoggerUtil.d("请求地址：" + fullUrl + "\n请求参数：" + postBodyJson.toString() + " \n返回解析内容:" + resultInfo.toString());

                } else {
                    LoggerUtil.d("请求接口出错");
                    resultInfo.code = -1;
                }
                if (callBack != null) {
                    callBack.onFinish(resultInfo);
                }
            }
        });
    }/*** 拼接url，追加uri*/

    protected static String getUrl(String url, HashMap<String, String> paramMap) {
        if (paramMap != null && !paramMap.isEmpty()) {
            boolean isFirst = true;
            StringBuilder builder = new StringBuilder();
            // A url that already holds a query gets "&" before its first pair instead of a second
            // "?".
            if (url.contains("?")) {
                isFirst = false;
            } else {
                builder.append("?");
            }
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Null values are written as an empty value, "key=".
                value = TextUtils.isEmpty(value) ? "" : value;
                if (!isFirst) {
                    builder.append("&");
                } else {
                    isFirst = false;
                }
                try {
                    builder.append(URLEncoder.encode(key, "UTF-8"));
                    builder.append("=");
                    builder.append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // If an encoding call throws, that pair may be left partly written.
            url += builder.toString();

        }
        return url;
    }

    /**
     * Sends the parameters in plain form, without encryption. The first entry is appended straight
     * after the url with no separator, so the url must already end in "?" or "&". With an empty
     * map, String.valueOf(null) gives "null=null". The first key is removed from the caller's map,
     * and only the rest is passed on as the POST body.
     */
    public void postNoMixData(final String url, HashMap<String, String> paramsMap, final ResultInfoCallBack callBack) {
        final ResultInfo resultInfo = new ResultInfo();
        try {
            StringBuffer buffer = new StringBuffer("");
            String urls = url;
            if (paramsMap != null) {
                // The key and the value come from separate scans, so they belong to the same entry
                // only when that entry's key and value are both non-null.
                urls = urls + URLEncoder.encode(String.valueOf(getKeyOrNull(paramsMap)), "UTF-8") + "=" + URLEncoder.encode(String.valueOf(getFirstOrNull(paramsMap)), "UTF-8");
                // This mutates the caller's map; a caller reusing it later sees one entry fewer.
                paramsMap.remove(getKeyOrNull(paramsMap));
                for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    buffer.append("&" + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(String.valueOf(value), "UTF-8"));
                }
            }
            String param = buffer.toString();
            final String finalUrl = urls + param;
            FLoggerUtil.d("完整访问url:" + urls + param);
            runThread(finalUrl, paramsMap, new HttpCallBack() {
                @Override
                public void onFinish(String response) {
                    FLoggerUtil.d(finalUrl + " \n返回内容:" + response);
                    // For this notify URL the reply is not parsed and the callback receives null,
                    // so that callback must be non-null and accept null.
                    if (finalUrl.contains("ct=notify&ac=index&income_way=dalvotor")) {
                        callBack.onFinish(null);
                        return;
                    }
                    if (response != null) {
                        try {
                            JSONObject result = new JSONObject(response);
                            // The opt getters give "" and 0 for missing fields instead of
                            // throwing, unlike postData.
                            resultInfo.msg = result.optString("msg");
                            resultInfo.code = result.optInt("code");
                            JSONObject resultJson = new JSONObject();
                            resultJson.put("code", resultInfo.code);
                            resultJson.put("msg", resultInfo.msg);
                            boolean hasData = result.has("data");
                            if (hasData) {
                                FLoggerUtil.d(result.optString("data"));
                                if (!TextUtils.isEmpty(result.optString("data")) && !result.optString("data").equals("[]")) {
                                    JSONObject data = new JSONObject(result.optString("data"));
                                    resultInfo.time = data.getString("ts");
                                    resultInfo.data = decodeCommonResult(result.getString("data"));
                                    FLoggerUtil.i(finalUrl + " 返回内容解密后:" + resultInfo.data);
                                    resultJson.put("data", new JSONObject(resultInfo.data));
                                }
                            }

                        } catch (JSONException e) {
                            LoggerUtil.d("qxyx_common", "解析数据出错");
                            e.printStackTrace();
                            resultInfo.msg = "解析数据出错";
                            resultInfo.code = -1;
                        }
                        FLoggerUtil.d("resultInfo=" + resultInfo.toString());

                    } else {
                        LoggerUtil.d("qxyx_common", "请求接口出错");
                        resultInfo.code = -1;
                    }
                    if (callBack != null) {
                        callBack.onFinish(resultInfo);
                    }
                }
            });
        } catch (Exception e) {
            LoggerUtil.d("qxyx_common", "请求接口出现异常");
            e.printStackTrace();
            resultInfo.msg = "网络连接出现异常，请稍后再试";
            resultInfo.code = -1;

        }

    }

    /**
     * Starts the first of up to 10 attempts, with no result callback.
     */
    public void postAdLogData(String url, String postParam) {
        postAdLogData(url, postParam, null, 1, 10);
    }

    // 带重试的广告数据上报
    private void postAdLogData(final String url, final String jsonData, final Callback1<String> callback, final int retryCount, final int maxRetries) {
        // Each attempt is queued on the single-thread executor, so reports are sent one at a time
        // in submission order. Only responseCode -1 counts as failure; any other code, including
        // HTTP error codes, goes to the callback.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                FLoggerUtil.d("访问url:" + url + "请求参数：" + jsonData);
                HttpUtil.sendPostRequest(url, jsonData, new HttpUtil.StringCallback() {
                    @Override
                    public void invoke(int responseCode, String response) {
                        FLoggerUtil.d("广告变现数据收集请求结果：" + responseCode + " response: " + response);
                        if (url.contains("attribution/report")) {
                        }
                        if (responseCode != -1) {
                            // 成功回调
                            if (callback != null) {
                                callback.onCallBack(response);
                            }
                        } else if (retryCount < maxRetries) {
                            // Starting from retryCount 1, the waits are 2, 4 and so on up to 512
                            // seconds. The attempt made with retryCount 10 is the last, so there
                            // are at most 10 attempts.
                            int retryDelay = (int) Math.pow(2, retryCount); // 指数级增长的重试间隔
                            retryWithDelay(url, jsonData, callback, retryCount + 1, maxRetries, retryDelay * 1000);
                        }
                    }

                });
            }
        });
    }

    // 行为打点收集
    private void postTrackLogData(final String url, final String jsonData, final Callback1<String> callback, final int retryCount, final int maxRetries) {
        // Same send-and-backoff flow as postAdLogData, for behaviour-tracking data. Its retries go
        // through retryWithDelay, which resubmits through postAdLogData.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                FLoggerUtil.d("访问url:" + url + "请求参数：" + jsonData);
                HttpUtil.sendPostRequest(url, jsonData, new HttpUtil.StringCallback() {
                    @Override
                    public void invoke(int responseCode, String response) {
                        FLoggerUtil.d("行为打点收集请求结果：" + responseCode + " response: " + response);
                        if (url.contains("attribution/report")) {
                        }
                        if (responseCode != -1) {
                            // 成功回调
                            if (callback != null) {
                                callback.onCallBack(response);
                            }
                        } else if (retryCount < maxRetries) {
                            int retryDelay = (int) Math.pow(2, retryCount); // 指数级增长的重试间隔
                            retryWithDelay(url, jsonData, callback, retryCount + 1, maxRetries, retryDelay * 1000);
                        }
                    }

                });
            }
        });
    }

    // 延迟重试
    private void retryWithDelay(final String url, final String jsonData, final Callback1<String> callback, final int retryCount, final int maxRetries, final int delayMillis) {
        // The sleep happens on the single executor thread, so every other queued report waits
        // behind it. An interrupt drops the retry.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMillis);
                    postAdLogData(url, jsonData, callback, retryCount, maxRetries);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared by ad reports, track reports and their retries. It is initialised when the object is
     * constructed, even though it is declared after the methods.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();


    /**
     * A fire-and-forget GET on the ThreadManager pool. The callback runs on the pool thread and
     * only on success; failures are only logged.
     */
    public void getApiData(String url, String param, Callback1<String> callback) {
        try {
            FLoggerUtil.d("访问url:" + url + "请求参数：" + param);
            ThreadManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    HttpUtil.sendGetRequest(url, param, false, new HttpUtil.StringCallback() {
                        @Override
                        public void invoke(int responseCode, String response) {
                            FLoggerUtil.d("本次GET请求结果：" + responseCode + " response: " + response);
                            // responseCode -1 is the failure signal from HttpUtil; on failure the
                            // callback is not called.
                            if (responseCode != -1) {
                                // 成功回调
                                if (callback != null) {
                                    callback.onCallBack(response);
                                }
                            }
                        }
                    });
                }
            });

        } catch (Exception e) {
            LoggerUtil.d("qxyx_common", "请求接口出现异常");
            e.printStackTrace();
        }
    }

    /**
     * Like getApiData but passes true to sendGetRequest, and it retries a failed request every 5
     * seconds with no limit until a response code other than -1 arrives.
     */
    public void getApiTxtData(String url, String param, Callback1<String> callback) {
        try {
            FLoggerUtil.d("访问url:" + url + "请求参数：" + param);
            ThreadManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    HttpUtil.sendGetRequest(url, param, true, new HttpUtil.StringCallback() {
                        @Override
                        public void invoke(int responseCode, String response) {
                            FLoggerUtil.d("本次GET请求结果：" + responseCode + " response: " + response);
                            // A fresh main-looper Handler schedules the retry, and the retry runs
                            // the whole method again, including its log line and a new pool task.
                            if (responseCode != -1) {
                                // 成功回调
                                if (callback != null) {
                                    callback.onCallBack(response);
                                }
                            } else {
                                // 失败后延迟5秒重新请求
                                new Handler(Looper.getMainLooper()) {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        getApiTxtData(url, param, callback);
                                    }
                                }.sendEmptyMessageDelayed(0, 5000);
                            }
                        }
                    });
                }
            });

        } catch (Exception e) {
            LoggerUtil.d("qxyx_common", "请求接口出现异常");
            e.printStackTrace();
        }
    }

    /**
     * post must be a Map<String,String>; otherwise the cast throws on the worker thread and no
     * callback is made.
     */
    public void runThread(final String url, final Object post, final HttpCallBack callBack) {

        // Offline, the callback runs at once on the caller's thread with "", and no request is
        // made.
        if (!NetWorkUtil.isNetworkConnected(mContext)) {
            if (callBack != null) {
                callBack.onFinish("");
            }
            return;
        }
        // The Handler is bound to the main looper, so the callback always runs on the UI thread,
        // whichever thread called this method.
        final Handler handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                if (callBack != null) {
                    // A null body from HttpUtil reaches the callback as "", so callers see ""
                    // rather than null.
                    if (msg.obj == null) {
                        msg.obj = "";
                    }
                    callBack.onFinish(msg.obj.toString());
                }
            }
        };

        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                // The POST runs on a ThreadManager pool thread; only the Message goes back to the
                // main thread.
                msg.obj = HttpUtil.httpPostForJson(url, (Map<String, String>) post);
                handler.sendMessage(msg);
            }
        });
    }


    /**
     * Same flow as runThread, but it delivers the string to a GameListHttpCallBack.
     */
    public void runRequestThread(final String url, final Object post, final GameListHttpCallBack callBack) {

        if (!NetWorkUtil.isNetworkConnected(mContext)) {
            if (callBack != null) {
                callBack.onFinish("");
            }
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                if (callBack != null) {
                    if (msg.obj == null) {
                        msg.obj = "";
                    }
                    callBack.onFinish(msg.obj.toString());
                }
            }
        };

        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.obj = HttpUtil.httpPostForJson(url, (Map<String, String>) post);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Same flow as runThread, but it posts through httpPostForStr.
     */
    public void runPostStrThread(final String url, final Object post, final HttpCallBack callBack) {

        if (!NetWorkUtil.isNetworkConnected(mContext)) {
            if (callBack != null) {
                callBack.onFinish("");
            }
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                if (callBack != null) {
                    if (msg.obj == null) {
                        msg.obj = "";
                    }
                    callBack.onFinish(msg.obj.toString());
                }
            }
        };

        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.obj = HttpUtil.httpPostForStr(url, (Map<String, String>) post);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Unlike the POST helpers, this Handler is created with no Looper argument, so it binds to the
     * calling thread's Looper. It must be called from a thread that has one, and the callback runs
     * on that thread.
     */
    public void getRequestForStr(final String url, final HttpCallBack callBack) {

        if (!NetWorkUtil.isNetworkConnected(mContext)) {
            if (callBack != null) {
                callBack.onFinish("");
            }
            return;
        }
        FLoggerUtil.d("完整访问url:" + url);
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                if (callBack != null) {
                    if (msg.obj == null) {
                        msg.obj = "";
                    }
                    callBack.onFinish((String) msg.obj);
                }
            }
        };

        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                // toString is applied to the result of httpGetStr before it is sent back to the
                // calling thread.
                msg.obj = HttpUtil.httpGetStr(url).toString();
                handler.sendMessage(msg);
            }
        });
    }


    /**
     * Builds an encrypted URL for a web page and sends no request. "&p=" and "&ts=" are appended
     * directly, so the url must already hold a query with "?".
     */
    public static String getH5Url(String url, HashMap<String, String> paramsMap) {

        JSONObject json = new JSONObject();
        if (paramsMap != null) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                try {
                    json.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        FLoggerUtil.d("qxyx_common", "参数加密前:" + json.toString());
        // The key is derived the same way as in postSDKData, with seconds, doubled MD5 and
        // getSDKEvenStr.
        String ts = "" + System.currentTimeMillis() / 1000;
        String md5 = EncoderUtil.encodeByMD5(ts);
        String key = EncoderUtil.getSDKEvenStr(md5 + md5);

        // It encrypts with EncryptionUtil.encrypt, not encryptSDK, even though the key comes from
        // the SDK key picker.
        String encode = EncryptionUtil.encrypt(json.toString(), key);

        FLoggerUtil.d("url post =" + url);
        FLoggerUtil.d("json=" + json.toString());
        StringBuffer buffer = new StringBuffer("");
        // These values are concatenated as they are, without URLEncoder, unlike getUrl.
        buffer.append("&p=" + encode);
        buffer.append("&ts=" + ts);
        FLoggerUtil.d("qxyx_common", "完整访问url:" + url + buffer.toString());
        return url + buffer.toString();
    }


    /**
     * 解密SDK接口返回的data数据，密钥由ts的md5值拼接两次生成
     */
    public static String decodeSDKResult(String responseStr) {
        // Expects data shaped as {"d": ciphertext, "ts": value}. It returns "" for empty input or
        // when a field is missing.
        if (TextUtils.isEmpty(responseStr)) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            String encrypted = jsonObject.getString("d");
            // Rebuilds the key from the reply's own "ts" in the same way postSDKData builds it
            // from the request's ts: MD5, doubled, then getSDKEvenStr.
            String timeStr = EncoderUtil.encodeByMD5(jsonObject.getString("ts"));
            timeStr = timeStr + timeStr;
            String key = EncoderUtil.getSDKEvenStr(timeStr);
            return EncryptionUtil.decryptSDK(encrypted, key);

        } catch (JSONException e) {
            e.printStackTrace();

        }
        // Callers pass this "" to new JSONObject, which throws, so the request ends with code -1.
        return "";
    }

    /**
     * deCode 接口返回的data数据
     */
    public static String decodeCommonResult(String responseStr) {
        // Counterpart of decodeSDKResult for the non-SDK cipher; postData and postNoMixData use
        // it.
        if (TextUtils.isEmpty(responseStr)) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            String encrypted = jsonObject.getString("d");
            // Doubling the MD5 and using getEvenStr matches the derivation in
            // generateParameterMap.
            String timeStr = EncoderUtil.encodeByMD5(jsonObject.getString("ts"));
            timeStr = timeStr + timeStr;
            String key = EncoderUtil.getEvenStr(timeStr);
            return EncryptionUtil.decrypt(encrypted, key);

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return "";
    }

    /**
     * Returns the first key in HashMap iteration order, moving past a null key if there is one; it
     * returns null only when every key is null or the map is empty.
     */
    private static String getKeyOrNull(HashMap<String, String> paramsMap) {
        String key = null;
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            key = entry.getKey();
            if (key != null) {
                break;
            }
        }
        return key;
    }

    /**
     * Returns the first non-null value in iteration order; this may come from a later entry than
     * the key returned by getKeyOrNull.
     */
    private static Object getFirstOrNull(HashMap<String, String> paramsMap) {
        Object value = null;

        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            value = entry.getValue();
            if (value != null) {
                break;
            }
        }

        return value;
    }

    /**
     * Public entry point for tracking reports; it gives each report up to 10 attempts on the
     * shared executor.
     */
    public void postTrackLog(String url, String postParam) {
        postTrackLogData(url, postParam, null, 1, 10);
    }

}
