/*
 * Bridge object that the game page calls through the JavaScript interface, and the path native
 * code uses to call back into the page. callNativeMethod receives a method id and a JSON payload,
 * moves most work to the UI thread, and dispatches to the JHSDK singleton for login, logout,
 * payment, role reports and exit, or to local helpers. clientToJs wraps a result in a JSON
 * envelope with code, data, token and callback and evaluates jsBridge(...) in the web view. The
 * isLogining flag is shared by both paths: a login-button press sets it, and the init retry or a
 * delayed handler in clientToJs clears it.
 */
package com.ixvotec.connector.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.ixvotec.connector.GameActivity;
import com.welvotia.common.JHSDK;
import com.welvotia.common.model.JHOrder;
import com.welvotia.common.model.JHRoleData;
import com.welvotia.utils.callback.Callback1;
import com.welvotia.utils.device.PhoneInfoManager;
import com.welvotia.utils.futils.LoggerUtil;
import com.welvotia.utils.ui.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKFunction {


    private final String TAG = "SDKFunction";

    private GameActivity mActivity;
    private GameWebView mWebView;
    private String loginToken;
    /**
     * The token sent with payment callbacks; it equals the PAY id.
     */
    private String chargeToken = PAY;
    /**
     * The last payment payload from the page; clientToJs sends it back as the data of a payment
     * callback instead of the caller's result.
     */
    private String chargeInfo;
    /**
     * The token sent with logout callbacks; it equals the LOGOUT id.
     */
    private String logoutToken = LOGOUT;
    /**
     * Created lazily. new Handler() binds to the Looper of the thread that creates it and throws
     * if that thread has none.
     */
    Handler mHandler;
    /**
     * Guards the login button against repeated presses; it is true while a press is pending.
     */
    private boolean isLogining = false;
    public boolean isSDKInit = false;


    /**
     * Method ids shared by both directions. The page sends them to callNativeMethod, and
     * clientToJs matches LOGIN, LOGOUT and PAY to pick a token.
     */
    public static final String LOGIN = "login";      //登录
    public static final String PAY = "recharge";      //支付
    public static final String SUBMIT_DATA = "2";      //数据上报
    public static final String SUBMIT_DATA_UR = "upgradeRole";      //升级上报
    public static final String SUBMIT_DATA_LR = "loginRole";      //登录上报
    public static final String SUBMIT_DATA_CR = "createRole";      //创建上报
    public static final String LOGOUT = "4";      //注销
    public static final String FORUM = "5";      //论坛
    public static final String REAL_NAME = "6";      //实名认证
    public static final String EXTRA = "10";      //扩展
    public static final String AD_SERVICE = "11";      //页游专属 广告服务
    public final static String BE_REPLACED = "repeatLogin";        //被顶号
    public final static String EXIT = "exitGame";        //退出游戏



    /**
     * initThirdSDK has an empty body, so construction only stores the two references and clears
     * the login flag.
     */
    public SDKFunction(GameActivity activity, GameWebView webView) {
        this.mActivity = activity;
        this.mWebView = webView;
        initThirdSDK();
        isLogining = false;
    }

    /**
     * 初始化SDK
     */
    private void initThirdSDK() {

    }

    /**
     * H5 to native
     *
     * @param nativeMethodId
     * @param nativeMethodData
     */
    @JavascriptInterface
    public void callNativeMethod(String nativeMethodId, String nativeMethodData) {
        // WebView invokes JavascriptInterface methods off the UI thread, which is why most cases
        // below wrap their work in runOnUiThread.
        LoggerUtil.d("nativeMethodId:" + nativeMethodId + " nativeMethodData:" + nativeMethodData + " token:");

        //点击了登录按钮
        if (nativeMethodId.equals("1")) {
            // A press is ignored while a previous one is still pending.
            if (isLogining) return;
            isLogining = true;
            //判断是否初始化了SDK
            if (!mActivity.isSDKInit){
                //否再延时500m
                if (mHandler == null){
                    // Created once and reused. Its handleMessage replays the arguments captured on
                    // the first deferred call, and it clears isLogining first so the guard above
                    // does not reject the retry.
                    mHandler = new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            isLogining = false;
                            callNativeMethod(nativeMethodId, nativeMethodData);
                        }
                    };
                }
                // Example: the SDK is not ready at the press, so a retry runs at 500 ms and
                // repeats every 500 ms until mActivity.isSDKInit becomes true.
                mHandler.sendEmptyMessageDelayed(0,500);
            }
        }
        switch (nativeMethodId) {
            //ICP备案查询
            case "call:icpbeian":
                // Opens the filing-lookup page in an external app; NEW_TASK allows the launch to
                // start its own task.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn/#/Integrated/index"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivity.startActivity(intent);
                    }
                });
                break;
            case EXTRA:
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clientToJs(EXTRA, "10", null);
                    }
                });
                break;
            case SUBMIT_DATA:
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submitGameData(0, nativeMethodData);
                    }
                });
                break;
            // Event types follow submitGameData's switch: 2 is role creation, 3 is role login and
            // 4 is level-up.
            case SUBMIT_DATA_CR:
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submitGameData(2, nativeMethodData);

                    }
                });
                break;
            case SUBMIT_DATA_UR:
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submitGameData(4, nativeMethodData);
                    }
                });
                break;
            case SUBMIT_DATA_LR:
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submitGameData(3, nativeMethodData);
                    }
                });
                break;
            case LOGOUT:
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JHSDK.getInstance().logout(mActivity);
                    }
                });
                break;
            case LOGIN: // 登录
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JHSDK.getInstance().login(mActivity);
                    }
                });
                break;
            case PAY: // 充值
                // Stored before dispatch so a later payment callback through clientToJs can echo
                // this payload to the page.
                chargeInfo = nativeMethodData;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // createPayPram never throws, so a malformed payload still yields an order
                        // holding whatever fields were set before the failure.
                        JHSDK.getInstance().pay(mActivity, createPayPram(nativeMethodData));
                    }
                });
                break;
            case AD_SERVICE: //广告服务
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                break;
            case BE_REPLACED: // 被顶号
                DialogUtil.showDialogView(mActivity, "该账号已在其他地方登录", "确定", null, new Callback1<String>() {
                    @Override
                    public void onCallBack(String s) {
                        // Only the confirm button reloads the game, through loadGameUrl, which
                        // polls again if no URL is known.
                        if (s.equals("确定")){
                            mWebView.loadGameUrl();
                        }
                    }
                });
                break;
            case EXIT: //退出游戏
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //判断SDK是否添加自己的退出界面
                        if (JHSDK.getInstance().hasExitView()) {
                            JHSDK.getInstance().showExitView(mActivity);
                        } else {
                            //使用游戏自己的退出界面
                            exit();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 提交用户数据 创建角色 角色等级升级;
     */
    public void submitGameData(int eventType, String data) {
        // Invalid JSON is logged, and nothing is reported.
        JHRoleData roleData = new JHRoleData();
        JSONObject roleJson;
        try {
            roleJson = new JSONObject(data);
        } catch (Exception e) {
            LoggerUtil.d(e.toString());
            return;
        }

        // Each default fills a missing key. Example: a payload with only roleId still reports
        // level "1", server id "1" and task status "1".
        roleData.setRoleId(roleJson.optString("roleId", "RoleId"));
        roleData.setRoleName(roleJson.optString("roleName", "角色"));
        roleData.setRoleLevel(roleJson.optString("roleLevel", "1"));
        roleData.setServceId(roleJson.optString("serverId", "1"));
        roleData.setServceName(roleJson.optString("serverName", "服务器名称"));
        roleData.setVipLevel(roleJson.optString("vipLevel", "1"));
        roleData.setUserMoney(roleJson.optString("balance"));
        // 角色创建时间，缺省为当前时间
        String cTime = roleJson.optString("roleCTime", System.currentTimeMillis() / 1000 + "");
        roleData.setRoleCTime(TextUtils.isEmpty(cTime) ? System.currentTimeMillis() / 1000 + "" : cTime);
        roleData.setGender(roleJson.optString("gender", "男"));
        roleData.setProfessionid(roleJson.optInt("professionId", 0));
        roleData.setProfession(roleJson.optString("profession", ""));
        roleData.setPower(roleJson.optInt("fighting", 0));
        roleData.setPartyid(roleJson.optInt("partyid", 0));
        roleData.setPartyname(roleJson.optString("partyname", ""));
        roleData.setPartyroleid(roleJson.optInt("partyroleid", 0));
        roleData.setPartyrolename(roleJson.optString("partyrolename", ""));
        roleData.setPay_total(roleJson.optString("payTotal"));
        // The level-up time falls back to the current seconds only when the key is absent.
        roleData.setRoleLevelMTime(roleJson.optString("roleLevelUpTime", System.currentTimeMillis() / 1000 + ""));
        roleData.setTask_id(roleJson.optString("task_id"));
        roleData.setTask_name(roleJson.optString("task_name"));
        roleData.setStatus(roleJson.optString("task_status", "1"));
        roleData.setHonor_id(roleJson.optString("honor_id"));
        roleData.setHonor_name(roleJson.optString("honor_name"));
        // This second setUserMoney overrides the earlier one, so a missing balance ends up as "1",
        // not "".
        roleData.setUserMoney(roleJson.optString("balance", "1"));

        // Any eventType other than 2, 3 or 4 builds the role data but makes no SDK call.
        switch (eventType) {

            case 2://创建角色上报
                JHSDK.getInstance().roleCreate(mActivity, roleData);
                break;

            case 3://登录角色上报
                JHSDK.getInstance().roleLogin(mActivity, roleData);
                break;

            case 4: // 角色升级信息提交
                JHSDK.getInstance().roleLevelUp(mActivity, roleData);
                break;
        }
    }


    /**
     * JS 专用的方法退出游戏
     */
    private void exit() {
        // System.exit(0) ends the process right after finish(), so later lifecycle callbacks may
        // not run.
        mActivity.finish();
        System.exit(0);
    }


    /**
     * native to H5
     *
     * @param jsMethodHandlerId 事件监听类型
     * @param nativeMethodId    回调H5 方法事件：方便区分回调的是哪个方法
     * @param result            回调给H5的数据
     */
    public void clientToJs(String jsMethodHandlerId, String nativeMethodId, String result) {
        Log.d(TAG, " jsMethodId:" + nativeMethodId + " jsMethodData:" + result);

        // Handler id "1" clears isLogining after 1000 ms, so presses stay blocked for a second
        // after the result. This new Handler also needs a Looper on the calling thread.
        if (jsMethodHandlerId.equals("1")){
            //登录按钮防重点处理
            Handler handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    isLogining = false;
                }
            };
            handler.sendEmptyMessageDelayed(0,1000);
        }

        String token;
        String callbackString;
        String callbackData;

        // Without a web view there is nothing to call into; the login-flag reset above is still
        // scheduled.
        if (mWebView == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // LOGIN uses the literal "login" with the caller's result, and LOGOUT and PAY use their
        // stored tokens. Any other id leaves token null, and the method returns below before the
        // null jsonObject is touched.
        if (LOGIN.equals(jsMethodHandlerId)) {
            token = "login";
            callbackData = result;
        } else if (LOGOUT.equals(jsMethodHandlerId)) {
            token = logoutToken;
            callbackData = result;
        } else if (PAY.equals(jsMethodHandlerId)) {
            token = chargeToken;
            callbackData = chargeInfo;
        } else {
            jsonObject = null;
            token = null;
            callbackData = null;
        }
        if (TextUtils.isEmpty(token)) {
            LoggerUtil.d("无token,不回调js");
            return;
        }
        try {
            // Example for a logout:
            // {"code":0,"data":result,"token":"4","callback":nativeMethodId}. A null callbackData
            // leaves out the data key, because put with a null value removes the mapping.
            jsonObject.put("code", 0);
            jsonObject.put("data", callbackData);
            jsonObject.put("token", token);
            jsonObject.put("callback", nativeMethodId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callbackString = jsonObject.toString();
        Log.d(TAG, "callBackString:" + callbackString);

        // evaluateJavascript must run on the UI thread, and the page must define a global jsBridge
        // function that takes this object. The returned value is ignored.
        mWebView.evaluateJavascript("javascript:jsBridge(" + callbackString + ")", new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {

            }
        });
    }

    @JavascriptInterface
    public String getPhoneParam() {
        LoggerUtil.d("js调用了收集手机信息");
        String phoneParam = prepareParam();
        LoggerUtil.d("手机信息为:" + phoneParam);
        return phoneParam;
    }

    private String prepareParam() {
        // A failing put leaves the earlier fields in place, and the partial object is still
        // returned; "os" is always "1".
        JSONObject jsonObject = new JSONObject();
        try {
            //imei码
            jsonObject.put("imei", PhoneInfoManager.getImeiFitstCode(mActivity));
            //mac地址
            jsonObject.put("mac", PhoneInfoManager.getMacAddress(mActivity));
            //设备码
            jsonObject.put("deviceId", PhoneInfoManager.getDeviceInfo());
            //utma
            jsonObject.put("utma", PhoneInfoManager.getGenerateUtma());
            //手机分辨率
            jsonObject.put("screen", PhoneInfoManager.getResolution(mActivity));
            //品牌
            jsonObject.put("brand", PhoneInfoManager.brand);
            //型号
            jsonObject.put("model", PhoneInfoManager.model);
            //系统类型
            jsonObject.put("os", "1");
            //版本号
            jsonObject.put("os_version", PhoneInfoManager.androidVersion);
            //android_id
            jsonObject.put("android_id", PhoneInfoManager.getAndroidId(mActivity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * Maps the page's payment JSON to an order. amount fills both amount and sale amount, a
     * missing lastMoney becomes "1", buyNum defaults to 1, and orderId falls back to order_id.
     * Example: {"order_id":"A1","amount":600} gives order id A1, amount 600 and charge count 1.
     * Any exception is printed and the partly filled order is returned, never null.
     */
    private JHOrder createPayPram(String data) {

        JHOrder mCashOrder = new JHOrder();
        try {
            JSONObject payJson = new JSONObject(data);
            mCashOrder.setAmount(payJson.optInt("amount"));
            mCashOrder.setSaleAmount(payJson.optInt("amount"));
            mCashOrder.setProductId(payJson.optString("cpProductId"));
            mCashOrder.setProductName(payJson.optString("productName"));
            mCashOrder.setCallbackURL(payJson.optString("notifyUrl"));
            mCashOrder.setCallBackInfo(payJson.optString("extra"));
            mCashOrder.setDes(payJson.optString("chargeDesc"));
            mCashOrder.setServerId(payJson.optString("serverId"));
            mCashOrder.setServerName(payJson.optString("serverName"));
            mCashOrder.setRoleName(payJson.optString("roleName"));
            mCashOrder.setRoleId(payJson.optString("roleId"));
            mCashOrder.setRate(payJson.optInt("rate"));
            mCashOrder.setRoleLevel(payJson.optString("roleLevel"));
            mCashOrder.setSociaty(payJson.optString("sociaty"));
            mCashOrder.setLastMoney(TextUtils.isEmpty(payJson.optString("lastMoney")) ? "1" : payJson.optString("lastMoney"));
            mCashOrder.setVipLevel(payJson.optString("vipLevel"));
            mCashOrder.setChargeMount(payJson.optInt("buyNum", 1));
            mCashOrder.setCpOrderId(payJson.optString("cpOrderId"));
            mCashOrder.setOrderId(TextUtils.isEmpty(payJson.optString("orderId")) ? payJson.optString("order_id") : payJson.optString("orderId"));
            mCashOrder.setTime(payJson.optString("time"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCashOrder;
    }

}
