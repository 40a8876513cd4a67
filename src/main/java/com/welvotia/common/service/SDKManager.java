/*
 * Singleton bridge between the game and a channel implementation (`mImpl`), which is loaded by
 * reflection and receives most calls. `init` takes a wake lock, wraps the game's listener and
 * loads the channel, then lets the channel finish its pre-init. After that, `apiInit` asks the
 * server for config. A failed request is retried through `EventHandler` message 0. A good reply
 * shows notices, may load a micro game and sets the heartbeat flag, then, unless banned, sends
 * message 1, which marks `isInitOK` and runs the channel's own init. `login` waits until the
 * wrapped listener reports init success, and `pay` needs `isInitOK` and a user id before an order
 * is created, filled in by `deChargeInfoResult` and handed to the channel.
 */
package com.welvotia.common.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvotia.channel.api.ActivityAdapter;
import com.welvotia.common.JHExtend;
import com.welvotia.common.JHSDK;
import com.welvotia.common.LocalConfig;
import com.welvotia.common.api.ApiClient;
import com.welvotia.common.api.module.fromid.ReadFromIdApi;
import com.welvotia.common.model.ConfigManager;
import com.welvotia.common.model.JHInitParams;
import com.welvotia.common.model.JHOrder;
import com.welvotia.common.model.JHRoleData;
import com.welvotia.common.model.QxClientInfo;
import com.welvotia.common.model.User;
import com.welvotia.common.service.admonetize.AdMonetizeApi;
import com.welvotia.common.service.admonetize.QxRewardVideoAd;
import com.welvotia.common.service.advert.AdvertSdkObserverImpl;
import com.welvotia.common.service.advert.impl.AdvertEventUtil;
import com.welvotia.common.service.advert.impl.AdvertStatusEnum;
import com.welvotia.common.service.demo.ui.MySwitchEnvironmentDialog;
import com.welvotia.common.service.distribute.IActivityCycle;
import com.welvotia.common.service.distribute.IApplication;
import com.welvotia.common.service.distribute.IChannel;
import com.welvotia.common.service.distribute.IPermission;
import com.welvotia.common.service.distribute.IPlatformCallback;
import com.welvotia.common.service.distribute.IQXSDK;
import com.welvotia.common.service.distribute.IRoleDataAnaly;
import com.welvotia.common.service.distribute.ISecret;
import com.welvotia.common.service.distribute.IWebGame;
import com.welvotia.common.service.distribute.impl.PlatformCallbackImpl;
import com.welvotia.common.service.distribute.impl.WebGameFactory;
import com.welvotia.common.service.heartbeat.HeartbeatApi;
import com.welvotia.common.service.initactive.impl.InitActiveSdkManager;
import com.welvotia.common.service.pay.OrderApi;
import com.welvotia.common.service.realname.impl.DalvotorRealNameActivity;
import com.welvotia.common.service.secret.SecretActivity;
import com.welvotia.common.service.update.UpdaterManager;
import com.welvotia.common.util.CommonUtil;
import com.welvotia.common.view.NoticeAdDialog;
import com.welvotia.common.view.NoticeDialog;
import com.welvotia.utils.ConfigJsonCatchUtil;
import com.welvotia.utils.ManifestUtil;
import com.welvotia.utils.callback.Callback1;
import com.welvotia.utils.futils.FLoggerUtil;
import com.welvotia.utils.futils.LoggerUtil;
import com.welvotia.utils.httpdns.HttpsRequest;
import com.welvotia.utils.httpdns.ResultInfo;
import com.welvotia.utils.storage.SpUtils;
import com.welvotia.utils.ui.FindResHelper;
import com.welvotia.utils.ui.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each interface method is passed on to `mImpl` only when `mImpl` implements the same interface;
 * the ad observer, where present, gets a status report for the same event.
 */
public class SDKManager implements IActivityCycle, IRoleDataAnaly, IApplication,IPermission {

    /**
     * Static and replaced by `init`, `login`, `pay` and `showExitView`; `EventHandler` reads it
     * when it starts the channel init or a login, so it holds whichever activity called last.
     */
    public static Activity mActivity;
    /**
     * Set in `init`; `apiInit` attaches the server result to it before it travels in message 1 to
     * the channel init.
     */
    private JHInitParams sdkInitInfo;//初始化参数
    public JHOrder mJHOrder;
    public JHRoleData mJHRoleData;
    private IWebGame webGame;

    /**
     * Set true by `submitGameData` and `roleCreate`; `pay` only shows a reminder toast while it is
     * false and still goes on.
     */
    private boolean isSubmitData = false;//是否调用roleCreate、submitGameData接口
    /**
     * Set true only when message 1 is handled and cleared in `onDestroy`. `pay` refuses while it
     * is false, and `apiInit` skips sending message 1 when it is already true, so a repeated
     * `apiInit` does not start the channel init twice.
     */
    private boolean isInitOK = false;//是否初始化成功，充值需要初始化成功才能充值
    private Handler handler = new Handler(Looper.getMainLooper());
    public  AdvertSdkObserverImpl mAdvertImpl;
    /**
     * Flipped only by the wrapped listener's `onInitSuccess`; `login` keeps retrying every second
     * until it is true.
     */
    private boolean mPlatformIsInit=false;
    /**
     * Static copy of the notice's `isban` value. When it equals "true", `apiInit` stops before the
     * channel init and `login` reruns `apiInit` instead of logging in.
     */
    private static String isban = "";
    /**
     * Kept so `showAlertDialog` never stacks a second ban dialog while one is still showing.
     */
    AlertDialog banDialog = null;
    private boolean isAppGame = false;
    /**
     * SharedPreferences key under which `appGameExecute` caches the user id for automatic login.
     */
    private String appGameUserIdCacheKey = "qxyx_guid";

    /**
     * Created in `init` with the package name as tag and set non reference counted, so the
     * acquires in `init` and `onResume` are all undone by the single release in `onDestroy`.
     */
    PowerManager.WakeLock mwakeLock;

    private static SDKManager instance;

    /**
     * Creates the instance on the first call; every later call returns that same object, which
     * holds all SDK state shared by the methods below.
     */
    public static SDKManager getInstance() {
        if(instance == null){
            instance = new SDKManager();
        }
        return instance;
    }


    /**
     * Channel implementation from `getCommonInterfaceImpl`; it stays null when the class named
     * there cannot be loaded, and the `instanceof` checks below then skip forwarding.
     */
    private IChannel mImpl;

    /**
     * Wrapper from `setPlatformSdkCallBackCenter`, not the game's listener itself; it is handed to
     * the channel so init success reaches this class before the game.
     */
    public JHSDK.onSDKListener mQxsdkListener;
    PlatformCallbackImpl mPlatformCallback;
    public QxRewardVideoAd mRewardVideoAd;
    public static String VersionName = "0.0"; // 默认版本0.0

    /**
     * Created in `init`. Message 0 reruns `apiInit`, 1 starts the channel init with the message
     * object as parameters, and 3 calls `login`.
     */
    EventHandler eventHandler;

    /**
     * `onStop` removes this from `handler` when it is set and an ad observer exists.
     */
    private Runnable timerRunnable = null;


    @Override
    public void initBeforeSDK(Activity mainActivity, Callback1 callBack){
        if(mImpl != null)
            mImpl.initBeforeSDK(mainActivity,callBack);
    }
    @Override
    public void init(final Activity activity, final JHInitParams initInfo,JHSDK.onSDKListener listener, IPlatformCallback callBack) {

        // Order matters here. `mActivity` and `sdkInitInfo` must be set before `apiInit`,
        // `mQxsdkListener` is wrapped before it is handed to the channel, and `eventHandler` must
        // exist before the server reply posts to it.
        mActivity = activity;
        sdkInitInfo = initInfo;
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

        mwakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, activity.getPackageName());
        mwakeLock.setReferenceCounted(false);

        // Keeps the screen from sleeping for the session; `onResume` acquires again and
        // `onDestroy` releases.
        mwakeLock.acquire();

        mQxsdkListener = setPlatformSdkCallBackCenter(listener);
        mImpl = getCommonInterfaceImpl(activity);

        // Only a toast is shown; `init` continues, and the pre-init step then does nothing because
        // `mImpl` is null.
        if (mImpl == null) {
            ToastUtil.getToastUtil().showToast("找不到渠道融合文件，请检查类名是否匹配");
        }
        // Created with no looper argument, so its messages and posts run on the looper of the
        // thread that called `init`.
        eventHandler = new EventHandler(getInstance());

        // 本地初始化
        initBeforeSDK(activity, new Callback1() {
            @Override
            public void onCallBack(Object data) {
                // The local setup (preferences context, then the ad SDK) runs once the channel
                // reports its pre-init done, before the server config is requested.
                SpUtils.setContext(activity);
                AdMonetizeApi.getInstance().initAcSDK(activity);

                // 请求API 获取参数
                apiInit();

            }
        });
    }

    /**
     * API配置接口初始化
     */
    private void apiInit(){
        // Runs on every `apiInit`, including retries and reruns from a banned `login`, so
        // `SDK_INIT` can be reported more than once.
        if(mAdvertImpl != null) {
            mAdvertImpl.notifyAdvertReport(mActivity, AdvertStatusEnum.SDK_INIT, null);
            AdvertEventUtil.initThreadPool();
        }
        InitActiveSdkManager.getInstance(mActivity).sdkActive();//启动激活信息
        ApiClient.getInstance(mActivity).sdkInit(new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo resultInfo) {
                LoggerUtil.d("api--初始化完成，当前请求的包id："+ReadFromIdApi.getRealFromId(mActivity)+" 返回码:"+resultInfo.code,"qxyx_event");
                // Any non-zero code schedules message 0 after 2000 ms, which calls `apiInit`
                // again; there is no limit on the number of attempts.
                if (resultInfo.code != 0) {//失败就延迟重新调用一次
                    eventHandler.sendEmptyMessageDelayed(0,2000);
                } else {
                    // A success code with empty data does nothing more, so `isInitOK` stays false
                    // and `pay` stays blocked.
                    if(!TextUtils.isEmpty(resultInfo.data)){
                        try {
                            JSONObject jsonObject = new JSONObject(resultInfo.data.trim());
                            // Notice and micro-game handling both build UI on `mActivity`, so they
                            // are skipped when the activity is gone or finishing.
                            if(mActivity != null && !mActivity.isFinishing()){//防止crash
                                getNotice(jsonObject);
                                noticeWeiDuan(jsonObject);
                                // A value of 1 turns the heartbeat on; any other value, or a
                                // missing key, turns it off.
                                if (jsonObject.optInt("open_heartbeat",0) == 1 ){
                                    HeartbeatApi.openHeartbeat = true;
                                }else {
                                    HeartbeatApi.openHeartbeat = false;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("commonsdk","融合初始化解析出现异常");
                        }
                        // Checked after `getNotice`, which is what updates `isban`; a JSON error
                        // there leaves the previous value in place.
                        if ("true".equals(isban)){
                            FLoggerUtil.e("isban is true,不再继续");
                            return;
                        }
                        // Message 1 carries `sdkInitInfo` with the server result attached;
                        // `EventHandler` casts `obj` back to `JHInitParams`.
                        if(!isInitOK){
                            Message message = new Message();
                            sdkInitInfo.setResultInfo(resultInfo);
                            message.obj = sdkInitInfo;
                            message.what = 1;
                            eventHandler.sendMessage(message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Same as the two-argument `showCommonSecretAgreeView`: the callback gets true at once when
     * the agreement is already accepted.
     */
    public void userAgreement(final Activity activity, Callback1<Boolean> callback) {
        showCommonSecretAgreeView(activity,callback);
    }

    public void clearActivate(Activity activity) {
        // Writes the string "false" under the key "activate" in shared preferences.
        SpUtils.setStringValue(activity,"activate","false");
    }

    public void showPrivacy(Activity activity, final Callback1 callback) {
        // Only channels implementing `ISecret` show a privacy view; otherwise `callback` is never
        // invoked.
        if(mImpl instanceof ISecret) {
            ((ISecret)mImpl).showPrivacy(activity, new Callback1() {
                @Override
                public void onCallBack(Object data) {
                    callback.onCallBack(data);
                }
            });
        }
    }

    public void showCommonSecretAgreeView(Activity activity) {
        // Opens the agreement screen without registering a callback, so `onActivityResult` may
        // call whatever `secretCallback` an earlier call left behind.
        Intent intent = new Intent(activity, SecretActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Stored by `showCommonSecretAgreeView` and called with true from `onActivityResult` when the
     * request code equals `SECRET_REQUEST_CODE`.
     */
    Callback1 secretCallback;
    BroadcastReceiver secretReceiver;
    public static int SECRET_REQUEST_CODE = 30000;
    public void showCommonSecretAgreeView(final Activity activity, Callback1 callback) {
        secretCallback = callback;
        // Already agreed: the callback runs at once on the caller's thread. Not agreed:
        // `SecretActivity` starts on the UI thread, and the callback waits for `onActivityResult`.
        if(!QxClientInfo.isAgreeSecret(activity)) {//未同意隐私协议
            final Intent intent = new Intent(activity, SecretActivity.class);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(intent);
                }
            });
        } else {
            secretCallback.onCallBack(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // The channel handles the permission result first; the ad observer is then told a
        // permission result arrived, without the result data.
        if(mImpl instanceof IPermission){
            ((IPermission)mImpl).onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
        // 广告上报权限结果
        if (mAdvertImpl != null) {
            mAdvertImpl.notifyAdvertReport(mActivity, AdvertStatusEnum.ON_REQUEST_PERMISSIONS, null);
        }
    }

    /**
     * 显示实名认证窗口
     */
    public void showRealNameActivity(final Activity activity, final JHExtend.ExtendCallBack realNameCallBack){
        HashMap<String, String > params = new HashMap<>();
        // Applies with mode "2". The reply code alone decides the branch below: 0 means already
        // verified, and any other code opens the verification screen.
        params.put("mode","2");
        ApiClient.getInstance(activity).realNameApply(params, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo resultInfo) {
                final int isrealname = resultInfo.code;
                //0:已完成实名认证
                FLoggerUtil.d(resultInfo.toString());
                // Both outcomes run on the activity's UI thread, because one of them starts an
                // activity and either may touch views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isrealname==0){
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // The game receives code 0 and a message saying verification was
                                // already done, the same shape it would get from a fresh success.
                                jsonObject.put("code", 0);
                                jsonObject.put("msg", "已经进行过实名认证，无需多次认证");
                                realNameCallBack.onSuccess(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // 需要实名认证

                            DalvotorRealNameActivity.RealNameRequest(activity, realNameCallBack);
                        }
                    }
                });
            }
        });
    }

    /**
     * 用于解封提示
     * @param activity
     * @param title
     * @param msg
     */
    private void showAlertDialog(final Activity activity, final String title, final String msg) {


        // A dialog that has been dismissed no longer blocks a new one; only a visible one does.
        if (banDialog !=null && banDialog.isShowing())
        {
            FLoggerUtil.d("有dialog展示..");
            return;
        }
        AlertDialog.Builder adb = null;
        // Material light alert theme on API 21 and above, the Holo light theme below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            adb = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            // Below API 21 the Holo light theme is used.
            adb = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        }

        // Layout and view ids are looked up by resource name through `FindResHelper`, which
        // `applicationOnCreate` initialises.
        View dialogView = View.inflate(activity, FindResHelper.RLayout("dalvotor_commonsdk_ban_dialog"), null);
        TextView titletv = (TextView) dialogView.findViewById(FindResHelper.RId("tv_title"));
        titletv.getPaint().setFakeBoldText(true); //设定为粗体文字
        titletv.setText(title);

        TextView msgtv = (TextView) dialogView.findViewById(FindResHelper.RId("tv_msg"));
        // Two leading tabs indent the first line of the message text.
        msgtv.setText("\t\t"+msg);

        TextView confitv = (TextView) dialogView.findViewById(FindResHelper.RId("confi"));
        confitv.getPaint().setFakeBoldText(true); //设定为粗体文字
        confitv.setText("确定");

        RelativeLayout dialogok = (RelativeLayout) dialogView.findViewById(FindResHelper.RId("rl_confrim"));


        adb.setView(dialogView);
        banDialog = adb.create();
        // The OK listener is attached after `show`, which still works because the click can only
        // arrive later on the same thread.
        banDialog.show();

        //下面代码用括号括起来
        {
            //确定键监听器
            dialogok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        banDialog.dismiss();
                    } catch (Exception e) {
                        FLoggerUtil.Ex(e);
                    }
                }
            });
        }
    }

    /**
     * 宕机信息
     */

    private Dialog noticeDialog;
    /**
     * Asks for the maintenance window. When `CommonUtil.checkDownTime` accepts `start_time` and
     * `end_time`, it shows the content in a notice whose button ends the activity and process, and
     * reports init failure with code -1.
     */
    private void downTime() {
        ApiClient.getInstance(mActivity).downTime(new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo resultInfo) {
                boolean downTimeMsg = false; // 判断是否宕机

                String data = resultInfo.data;
                FLoggerUtil.d("downTime="+data);

                try {
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject jsonObject = new JSONObject(data);

                        // `getString` throws when a key is missing; the catch below only logs, and
                        // no notice is shown.
                        if (CommonUtil.checkDownTime(jsonObject.getString("start_time"),jsonObject.getString("end_time"))) {

                            String content = jsonObject.getString("content");
                            FLoggerUtil.d("服务器维护中 content="+content);

                            downTimeMsg = true;

                            if(mActivity!=null&&!mActivity.isFinishing())
                            {
                                noticeDialog = NoticeDialog.newNoticeDialog(mActivity, null, "公告", content,"center",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                noticeDialog.dismiss();
                                                mActivity.finish();
                                                System.exit(0);
                                            }
                                        },null);
                                noticeDialog.show();
                            }
                        }
                    } else {
                        LoggerUtil.d("commonsdk", "宕机公告出现异常");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoggerUtil.d("commonsdk", "宕机公告出现异常");
                }

                if (downTimeMsg) {
                    mQxsdkListener.onInitFailed(-1, "服务器维护");
                    Looper.loop();
                }
            }
        });

    }

    /**
     * 检测SDK是否需要更新
     */
    @Deprecated
    private void checkUpdate() {
        // `optString` gives "" and `optInt` gives 0 for missing fields, so `UpdaterManager` always
        // gets four values even from a partial reply.
        ApiClient.getInstance(mActivity).sdkInitCheckUpdate(new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo resultInfo) {

                if (!TextUtils.isEmpty(resultInfo.data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultInfo.data.trim());

                        String new_version = jsonObject.optString("app_version");
                        int update_level = jsonObject.optInt("update_level");
                        String update_msg = jsonObject.optString("update_msg");
                        String update_url = jsonObject.optString("update_url");

                        UpdaterManager.getInstance(mActivity).update(update_level, new_version, update_url, update_msg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        LoggerUtil.d("融合强更解析出现异常");
                    }
                }
            }
        });
    }

    /**
     * 微端SDK
     */
    private void noticeWeiDuan(JSONObject object) {
        // Runs only when the configured game type is "micro" and the init reply has a "micro"
        // entry; its `game_url` is passed to the web game loader.
        if(ConfigManager.getInstance().getGameTypeStr(mActivity).equals("micro")){//微端
            if(object.has("micro")){
                webGame = WebGameFactory.getChannel(IWebGame.class);
                // `WebGameFactory` may give no implementation, and then the URL is ignored.
                if(webGame!=null)
                {
                    JSONObject webGameObject = object.optJSONObject("micro");
                    String url = webGameObject.optString("game_url");

                    webGame.loadGame(url);
                }
            }
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs; the change is not passed to the channel.
        FLoggerUtil.e("onConfigurationChanged");
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
        if(mImpl instanceof IActivityCycle){
            ((IActivityCycle)mImpl).dispatchTouchEvent(ev);
        }
    }

    /**
     * 公告信息
     */
    private void getNotice(final JSONObject object){
        try {

            if(!object.has("init_notice")){
                return;
            }
            JSONObject jsonNotice = object.optJSONObject("init_notice");

            if(jsonNotice==null||jsonNotice.length()==0){
                FLoggerUtil.e("非公告 jsonNotice is null");
                return;
            }
            final String title = jsonNotice.getString("title");
            final String content = jsonNotice.getString("content");
            final String url_type = jsonNotice.getString("url_type");
            final String url = jsonNotice.getString("url");
            final String image_land = jsonNotice.getString("image_land");
            final String image = jsonNotice.getString("image");
            // The value is dropped, but `getString` still requires the key to be present.
            jsonNotice.getString("id");
            final String align = jsonNotice.getString("align");

            final String isban = jsonNotice.getString("isban");//解封提示

            SDKManager.isban = isban;
            // Dialogs are posted to `eventHandler`, so they are built on its looper thread, not
            // inside the network callback.
            if (isban.equals("true")){
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAlertDialog(mActivity,title,content);
                    }
                });
            } else{
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty `image` shows the text notice. Otherwise the image notice uses
                        // `image` in portrait and `image_land` in any other orientation.
                        if(TextUtils.isEmpty(image))//无广告
                        {
                            FLoggerUtil.d("newNoticeDialog");
                            noticeDialog = NoticeDialog.newNoticeDialog(mActivity, url,title, content,align,
                                    null,url_type);

                            noticeDialog.show();
                        }else{
                            FLoggerUtil.d("newNoticeAdDialog");
                            if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                                noticeDialog = NoticeAdDialog.newNoticeAdDialog(mActivity, image,
                                        url,title,url_type);
                            else
                                noticeDialog = NoticeAdDialog.newNoticeAdDialog(mActivity, image_land,
                                        url,title,url_type);
                            noticeDialog.show();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FLoggerUtil.e("解析公告异常");
        }

    }

    /**
     * Stores the ad observer in `mAdvertImpl` as a side effect. The `ConfigJsonCatchUtil` getter
     * is called only for its effect; its return value is discarded.
     */
    public AdvertSdkObserverImpl getAdvertChanleId(Context context){
        mAdvertImpl = AdvertSdkObserverImpl.getInstance(context);
        if(mAdvertImpl == null){
            return null;
        }
        ConfigJsonCatchUtil.getToutiaoAppId(context);
        return mAdvertImpl;
    }
    /**
     * 反射获取 渠道融合 调用api 接口
     *
     * @return
     */
    public IChannel getCommonInterfaceImpl(Context context) {
        try {
            if (mImpl == null) {
                mImpl = (IChannel) Class.forName("com.welvotia.channel.api.ChannelApi").newInstance();
            }

            return mImpl;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return mImpl;
    }

    @Override
    public void attachBaseContext(Application application,Context base) {
        // The base context is stored for `ActivityAdapter` before the channel's own
        // `attachBaseContext` runs.
        ActivityAdapter.mContext = base;
        // Calling the getter twice is cheap, because after the first load it returns the cached
        // `mImpl`.
        if(getCommonInterfaceImpl(base) instanceof IApplication)
            ((IApplication)getCommonInterfaceImpl(base)).attachBaseContext(application,base);
    }
    @Override
    public void applicationOnTerminate(Application application) {
        if(getCommonInterfaceImpl(application) instanceof IApplication)
            ((IApplication)getCommonInterfaceImpl(application)).applicationOnTerminate(application);
    }

    @Override
    public void applicationOnAppLowMemory(Application application) {
        if(getCommonInterfaceImpl(application) instanceof IApplication)
            ((IApplication)getCommonInterfaceImpl(application)).applicationOnAppLowMemory(application);
    }

    @Override
    public void applicationOnAppTrimMemory(Application application, int level) {
        if(getCommonInterfaceImpl(application) instanceof IApplication)
            ((IApplication)getCommonInterfaceImpl(application)).applicationOnAppTrimMemory(application,level);

    }

    @Override
    public void applicationOnAppConfigurationChanged(Application application, Configuration newConfig) {
        if(getCommonInterfaceImpl(application) instanceof IApplication)
            ((IApplication)getCommonInterfaceImpl(application)).applicationOnAppConfigurationChanged(application,newConfig);
    }

    public static Application mApplication;

    private static String SPNAME_OAID = "dalvotor_oaid";

    private static String SPNAME_OAID_CEM = "qx_oaid_cem";

    @Override
    public void applicationOnCreate(Application application){
        // Order: clear the cached OAID, set up resources and toasts, set logging from the debug
        // config, let the channel run, then get the ad observer and report `APPLICATION_INIT`.
        mApplication = application;

        // 清空缓存的oaid
        SpUtils.setStringValue(mApplication, SpUtils.KEY_OAID, "");

        FindResHelper.init(application);
        ToastUtil.getToastUtil().init(application);

        FLoggerUtil.init(ConfigJsonCatchUtil.getLogDebug(mApplication));

        if(getCommonInterfaceImpl(mApplication) instanceof IApplication)
            ((IApplication)getCommonInterfaceImpl(mApplication)).applicationOnCreate(mApplication);

        mAdvertImpl = getAdvertChanleId(mApplication);
        if(mAdvertImpl!=null) {
            mAdvertImpl.notifyAdvertReport(mApplication, AdvertStatusEnum.APPLICATION_INIT,mApplication);
        }
    }

    /**
     * 登录
     * @param context
     */
    @Override
    public void login(final Activity context) {
        // While banned, login is replaced by a fresh `apiInit`, which reloads the notice and may
        // change `isban`.
        if (!TextUtils.isEmpty(isban) && isban.equals("true")){
            apiInit();
            FLoggerUtil.w("isban is true stop login");
            return;
        }
        mActivity = context;
        // The current user is cleared before each login attempt, so `pay` sees no user id until
        // the new login fills one in.
        User.getInstance().clean();
        if (mImpl != null) {
            // Until `onInitSuccess` has run, `login` reposts itself every 1000 ms with a `Handler`
            // bound to the caller's looper. With no channel loaded, nothing happens at all.
            if(mPlatformIsInit){
                mImpl.login(context);
            }else{
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        login(context);
                    }
                }, 1000);
            }
        }
    }

    /**
     * 充值
     * @param context
     * @param chargeInfo
     */
    @Override
    public void pay(final Activity context, final JHOrder chargeInfo) {
        // `isInitOK` becomes true only after a good init reply has been posted as message 1.
        if(!isInitOK){
            ToastUtil.getToastUtil().showToast("初始化未成功，请重新打开游戏");
            Log.e("commonsdk","初始化失败，停止充值");
            return;
        }
        mActivity = context;
        mJHOrder = chargeInfo;
        //未上报角色数据时提示
        if (!isSubmitData){
            ToastUtil.getToastUtil().showToast("角色登录、切换后请发送运营统计数据！~");
        }
        String userId = User.getInstance().userId;
        // With no user id, the order is marked failed with a message and the method returns
        // without calling any listener.
        if(TextUtils.isEmpty(userId)){
            chargeInfo.setState(false);
            chargeInfo.setMsg("用户信息过期，请重新登录");
            FLoggerUtil.d("用户信息过期，请重新登录");
            return;
        } else {
            chargeInfo.setUid(userId);

        }
        // The order starts in the failed state, so every early exit below leaves `state` false;
        // only a parsed server order sets it true.
        chargeInfo.setState(false);//初始化订单信息
        chargeInfo.setMsg("获取充值信息失败，请稍后再试");
        // A channel implementing `IQXSDK` can veto the payment; only a `Boolean` true continues,
        // and any other value stops silently.
        if(mImpl instanceof IQXSDK) {
            ((IQXSDK) mImpl).payCheck(mActivity, chargeInfo, new Callback1() {
                @Override
                public void onCallBack(Object data) {
                    if (data instanceof Boolean) {
                        Boolean result = (Boolean) data;
                        if (result) {
                            commonMakeOrder(context, chargeInfo);
                        }
                    }
                }
            });
        } else commonMakeOrder(context, chargeInfo);
    }


    /**
     * 通用充值
     * @param context
     * @param chargeInfo
     */
    private void commonMakeOrder(final Activity context, final JHOrder chargeInfo){

        // The channel decides where the order id comes from. A channel reply with code 400 logs
        // the user out instead of continuing the payment.
        if (mImpl.isNeedChargeSign()) {
            mImpl.getOrderId(chargeInfo, context, new HttpsRequest.ResultInfoCallBack() {
                @Override
                public void onFinish(ResultInfo resultInfo) {
                    FLoggerUtil.d("特殊渠道获取订单信息");
                    if (resultInfo != null && resultInfo.code == 400) {
                        mImpl.logout(context);
                        return;
                    }
                    deChargeInfoResult(context,chargeInfo,resultInfo);
                }
            });
        } else {
            getOrderId(chargeInfo, context, new HttpsRequest.ResultInfoCallBack() {
                @Override
                public void onFinish(ResultInfo resultInfo) {
                    FLoggerUtil.d("普通获取订单信息");
                    deChargeInfoResult(context, chargeInfo, resultInfo);
                }
            });
        }

    }

    /**
     * Fills `chargeInfo` from the order reply and, only on success, reports to ads, saves the
     * order and calls `orderNotify`. Example: code 0 with `{"order_id":"A1"}` sets orderId "A1",
     * "" for each optional field, and state true.
     */
    public void deChargeInfoResult(Activity context,final JHOrder chargeInfo,ResultInfo resultInfo){
        // A null resultInfo shows the same failure text that pay() set on the order up front.
        if (resultInfo == null || resultInfo.code != 0) {   //http请求失败或者code !=0
            final String msg = resultInfo == null ? "获取充值信息失败，请稍后再试" : resultInfo.msg;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getToastUtil().showToast(msg);
                }
            });
            chargeInfo.setState(false);
            chargeInfo.setMsg(msg);
        } else {
            // Code 0 with empty data changes nothing, so the state preset in `pay` (false) makes
            // the method return below.
            if (!TextUtils.isEmpty(resultInfo.data)) {
                try {
                    JSONObject orderObject = new JSONObject(resultInfo.data);
                    // `order_id` is required and a missing one lands in the catch, which marks the
                    // order failed; the other fields are optional and default to "".
                    String orderId = orderObject.getString("order_id");
                    String channel_product_id = orderObject.optString("channel_product_id");
                    String order_sign = orderObject.optString("order_sign");
                    String cut_pay = orderObject.optString("cut_pay");
                    String ext = orderObject.optString("ext");
                    chargeInfo.setOrderId(orderId);
                    chargeInfo.setChannelProductId(channel_product_id);
                    chargeInfo.setOrderSign(order_sign);
                    chargeInfo.setCut_pay(cut_pay);
                    chargeInfo.setExt(ext);
                    chargeInfo.setState(true);

                    String time = orderObject.optString("time");
                    chargeInfo.setTime(time);

                    advertCreateOrderReport(context,chargeInfo);

                    // 保存订单信息
                    OrderApi.saveOrder(context,chargeInfo);
                } catch (JSONException e) {
                    chargeInfo.setState(false);
                    e.printStackTrace();
                }
            }
        }



        // Stops after any failure above, so the notify request and channel payment run only for a
        // parsed order.
        if(!chargeInfo.isState()){    //orderId获取失败
            return;
        }

        // `mImpl.pay` is reached only when this callback receives a null result; any non-null
        // result ends here without calling it.
        ApiClient.getInstance(mActivity).orderNotify(new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo resultInfo) {
                if (resultInfo == null) {//notify 返回异常
                    mImpl.pay(mActivity, chargeInfo);
                }
            }
        });
    }

    //获取充值信息
    @Override
    public void getOrderId(JHOrder chargeInfo, Activity activity, HttpsRequest.ResultInfoCallBack callback) {
        // Creates the order on the server with the stored `mActivity` as context, not the
        // `activity` argument.
        ApiClient.getInstance(mActivity).orderCreate(chargeInfo, null,callback);
    }

    private void advertCreateOrderReport(Context context, JHOrder chargeInfo) {
        if(mAdvertImpl!=null){
            mAdvertImpl.notifyAdvertReport(context, AdvertStatusEnum.SDK_CREATE_ORDER,chargeInfo);
        }
    }



    /**
     * Sets the shared user id directly; `pay` reads it to decide whether the user is still logged
     * in.
     */
    public void sysUserId(String userId){
        User.getInstance().userId = userId;
    }

    /**
     * 展示退出框
     * @param activity
     * @return
     */
    AlertDialog exitDialog;
    @Override
    public boolean showExitView(Activity activity) {
        // When the channel returns true from its own `showExitView`, nothing else happens.
        // Otherwise this class shows its dialog, and the method returns true whenever a channel is
        // loaded and false only when none is.
        mActivity = activity;
        if(mImpl != null){
            if(!mImpl.showExitView(activity)){
                // A non-null `exitDialog` means the dialog is still open; only "继续游戏" resets it,
                // while "退出游戏" goes on to `onExitSuccess`, which ends the process.
                if(exitDialog!=null)//已经在展示
                    return true;
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(SDKManager.mActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(SDKManager.mActivity, AlertDialog.THEME_HOLO_LIGHT);
                }
                builder.setMessage("确定退出游戏?");
                builder.setCancelable(false);
                builder.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitDialog = null;
                    }
                });
                builder.setNeutralButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mQxsdkListener.onExitSuccess();
                    }
                });
                exitDialog = builder.create();
                exitDialog.show();
            }
            return true;
        }
        return false;
    }

    /**
     * 调试模式
     * @param debug
     */
    @Override
    public void setDebug(boolean debug) {
        // Sets the global logger flag and forwards the same value to the channel when one is
        // loaded.
        if(debug){
            LoggerUtil.DEBUG = true;
        } else {
            LoggerUtil.DEBUG = false;
        }

        if(mImpl != null){
            mImpl.setDebug(debug);
        }
    }

    /**
     * 登入开始游戏上报数据  RoleDataAnaly
     * @param context
     * @param jhRoleData
     */
    @Override
    public void submitGameData(final Activity context, final JHRoleData jhRoleData) {
        // Both money and VIP level are required; without them a toast is shown and nothing is
        // recorded, and `isSubmitData` stays unchanged.
        if(TextUtils.isEmpty(jhRoleData.getUserMoney())||TextUtils.isEmpty(jhRoleData.getVipLevel()))
        {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getToastUtil().showToast("缺少用户余额或者，vip等级的数据上报");
                }
            });
            return;
        }
        // Marked as submitted before the user id check, so an empty channel user id still silences
        // the warning in `pay`, though nothing further is reported.
        isSubmitData = true;
        String userId = mImpl.getUserId();
        if(TextUtils.isEmpty(userId)) {
            return;
        }
        mJHRoleData = jhRoleData;
        String serviceId = jhRoleData.getServceId();

        // An empty server id falls back to the app's manifest label before the heartbeat starts.
        HeartbeatApi.serverId = TextUtils.isEmpty(serviceId) ? ManifestUtil.getLabelRes(context) : serviceId;
        // 开启心跳
        HeartbeatApi.AddictionHeartBeat(context);
        // The role login reply is only logged.
        ApiClient.getInstance(context).roleLogin(jhRoleData,null, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo resultInfo) {
                // 角色登录回调
                if(getInstance().mJHRoleData!=null)
                {
                    LoggerUtil.d( "roleLogin---mQxRoleData不为空:"+mJHRoleData);
                }
            }
        });
        // 预加载激励视频广告
        if(SDKManager.getInstance().mRewardVideoAd!=null)
            SDKManager.getInstance().mRewardVideoAd.load(context);
        // The channel receives `mActivity`, which may differ from `context` if another activity
        // called an SDK method last.
        mImpl.submitGameData(mActivity, jhRoleData);
    }



    /**
     * 登出
     * @param context
     */
    @Override
    public void logout(Activity context) {
        if(mImpl != null){
            mImpl.logout(context);
        }
    }
    // 客服
    public void openCustomerServiceMiniProgram(Activity activity){

        // Role data from `submitGameData` is required because the customer service URL is built
        // from it together with the channel user id.
        if(mJHRoleData == null){
            ToastUtil.getToastUtil().showToast("请先上报角色登录信息");
            return;
        }
        String url = ApiClient.getInstance(activity).getCustomerServiceMiniProgramUrl(getUserId(),mJHRoleData);
        FLoggerUtil.d("拼接客服url："+url);
        Uri uri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }
    // 游戏角色创建
    @Override
    public void roleCreate(final Activity context, final JHRoleData data) {
        // An empty creation time only produces a toast; the role is still reported everywhere
        // below.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(TextUtils.isEmpty(data.getRoleCTime()))
                {
                    ToastUtil.getToastUtil().showToast("角色创建时间不能为空！");
                }
            }
        });
        isSubmitData = true;
        if(mAdvertImpl!=null){
            mAdvertImpl.notifyAdvertReport(context, AdvertStatusEnum.GAME_CREATE_ROLE,data);
        }
        // 角色创建上报
        if(mImpl instanceof IRoleDataAnaly) {
            ((IRoleDataAnaly)mImpl).roleCreate(context, data);
            mImpl.submitGameData(context,data);
        }
        ApiClient.getInstance(context).roleCreate(data,null, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo resultInfo) {
                // After the server accepts the new role (code 0), a role login is sent for it with
                // no callback.
                if(resultInfo.code == 0){
                    // 创建成功之后 -> 登录
                    ApiClient.getInstance(context).roleLogin(data,null,null);
                }
            }
        });
    }

    // 游戏等级上报
    public void roleLevelUp(final Activity mainActivity, final JHRoleData data) {

        // Ad and channel reports run at once on the caller's thread; the server report runs on the
        // thread started below.
        roleLevelUpdate(mainActivity, data);

        // The server level report runs on its own thread with a Looper, so any callback it posts
        // has a looper to run on; the looper quits once what is due has run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 角色等级上报
                Looper.prepare();
                try {
                    ApiClient.getInstance(mainActivity).roleLevelUpdate(data,null);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                Looper.myLooper().quitSafely();
                Looper.loop();




            }
        }).start();
    }
    // 游戏等级更新
    @Override
    public void roleLevelUpdate(Activity activity, JHRoleData data) {
        // Reports to the ad observer and, when the channel implements `IRoleDataAnaly`, to the
        // channel; it does not contact the server, which `roleLevelUp` does separately.
        if(mAdvertImpl!=null){
            mAdvertImpl.notifyAdvertReport(activity, AdvertStatusEnum.GAME_UPDATE_LEVEL,data);
        }
        if(mImpl instanceof IRoleDataAnaly) {
            ((IRoleDataAnaly)mImpl).roleLevelUpdate(activity, data);
        }
    }

    @Override
    public String getUserId() {
        // These getters call the channel directly, so they rely on `mImpl` having been loaded.
        return mImpl.getUserId();
    }

    @Override
    public String getPlatformVersion() {
        return mImpl.getPlatformVersion();
    }

    @Override
    public String getPlatformName() {
        return mImpl.getPlatformName();
    }

    /**
     * 是否需要支付渠道获取订单信息
     * @return
     */
    @Override
    public boolean isNeedChargeSign() {
        return mImpl.isNeedChargeSign();
    }

    @Override
    @Deprecated
    public boolean hasExitView() {
        // Always true, whatever the channel supports.
        return true;
    }

    /**
     * 生命周期
     * @param activity
     */
    @Override
    public void onStart(Activity activity) {
        if(mImpl instanceof IActivityCycle){
            ((IActivityCycle)mImpl).onStart(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if(mImpl instanceof IActivityCycle){
            ((IActivityCycle)mImpl).onRestart(activity);
        }
    }

    @Override
    public void onResume(Activity activity){
        if(mAdvertImpl!=null){
            mAdvertImpl.notifyAdvertReport(activity, AdvertStatusEnum.ON_RESUME,null);
        }
        if(mImpl instanceof IActivityCycle){
            ((IActivityCycle)mImpl).onResume(activity);
            Log.i("commonsdk","sdk.onResume");
        }

        // Acquires again on each resume; because the lock is not reference counted, the single
        // release in `onDestroy` still frees it.
        if(mwakeLock!=null)
            mwakeLock.acquire();
    }

    @Override
    public void onPause(Activity activity) {
        if(mAdvertImpl!=null){
            mAdvertImpl.notifyAdvertReport(activity, AdvertStatusEnum.ON_PAUSE,null);
        }
        if(mImpl instanceof IActivityCycle){
           ((IActivityCycle)mImpl).onPause(activity);
            Log.i("commonsdk","sdk.onPause");
        }
    }

    @Override
    public void onStop(Activity activity) {
        if(mImpl instanceof IActivityCycle){
            ((IActivityCycle)mImpl).onStop(activity);
        }

        if(mAdvertImpl!=null){
            // The pending timer is removed only when an ad observer exists.
            if(timerRunnable!=null)
                handler.removeCallbacks(timerRunnable);
        }
    }

    @Override
    public void onDestroy(final Activity activity) {
        // Cleared first, so any `pay` during or after teardown is refused. After that, the
        // updater, heartbeat, channel and ad observer shut down, and the activity is finished.
        isInitOK = false;
        UpdaterManager.getInstance(activity).onDestory();
        HeartbeatApi.onDestroy();
        mImpl.onDestroy(activity);
        if(mAdvertImpl!=null){
            mAdvertImpl.notifyAdvertReport(activity, AdvertStatusEnum.ON_DESTROY,null);
        }
        // The wake lock is acquired in init and again on every onResume; it is not reference
        // counted, so releasing it once here if still held frees it.
        if (mwakeLock.isHeld()){
            mwakeLock.release();
        }

        if(mActivity != null){
            mActivity.finish();
            mActivity = null;
        }
        // Unless this is the platform app, the process is killed after teardown.
        if (!ConfigManager.getInstance().isPlatformApp()){
            android.os.Process.killProcess(android.os.Process.myPid());//杀掉自己的进程
            System.exit(1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The agreement callback gets true for this request code whatever `resultCode` is, and the
        // result is then still forwarded to the channel.
        if(requestCode==SECRET_REQUEST_CODE)
        {
            if(secretCallback!=null)
            {
                secretCallback.onCallBack(true);
            }
        }
        if(mImpl instanceof IActivityCycle) {
            ((IActivityCycle) mImpl).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if(mImpl instanceof IActivityCycle){
            ((IActivityCycle)mImpl).onNewIntent(intent);
        }
    }

    /**
     * 与主渠道隔离，渠道在接收的地方，需要在发送给主sdk
     * @return
     */
    private JHSDK.onSDKListener setPlatformSdkCallBackCenter(final JHSDK.onSDKListener commonSdkCallBack){
        // Sits between the channel and the game. `onInitSuccess` also sets `mPlatformIsInit`,
        // `onLoginSuccess` also reports to the ad observer, and `onExitSuccess` also ends the
        // process; every other callback is passed straight on.
        return new JHSDK.onSDKListener() {
            @Override
            public void onInitFailed(int code, String msg) {
                commonSdkCallBack.onInitFailed(code, msg);
            }

            @Override
            public void onInitSuccess() {
                mPlatformIsInit = true;
                commonSdkCallBack.onInitSuccess();
            }

            @Override
            public void onLogout() {
                commonSdkCallBack.onLogout();
            }

            @Override
            public void onLoginSuccess(User user) {
                String userid = user.userId;
                LoggerUtil.d("TeaLog---Nova 登录数据:"+user.toString());
                LoggerUtil.d("TeaLog---LocalConfig.testAd:"+LocalConfig.testAd);
                // Reports the login and then the user id to the ad observer before the game hears
                // about the login.
                if(mAdvertImpl!=null){
                    mAdvertImpl.notifyAdvertReport(mActivity, AdvertStatusEnum.SDK_LOGIN,userid);
                }
                if(mAdvertImpl!=null){
                    mAdvertImpl.notifyAdvertReport(mActivity, AdvertStatusEnum.SDK_USER_ID,userid);
                }

                commonSdkCallBack.onLoginSuccess(user);
            }

            @Override
            public void onLoginFailed(int code, String msg) {

                commonSdkCallBack.onLoginFailed(code, msg);
            }

            @Override
            public void onPaySuccess(JHOrder paySuccessInfo) {
                commonSdkCallBack.onPaySuccess(paySuccessInfo);
            }

            @Override
            public void onPayFailed(int code, String msg) {
                commonSdkCallBack.onPayFailed(code, msg);
            }


            @Override
            public void onExitSuccess() {

                // The game is told first, then the activity task is finished on API 16 and above,
                // and then the process exits.
                commonSdkCallBack.onExitSuccess();

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    mActivity.finishAffinity();
                }
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());//杀掉自己的进程
            }
        };
    }
    // 切换环境
    public void go2SwitchEnvironment(Activity activity){
        // Shows the environment switch dialog through the platform fragment manager under the tag
        // "switchEnvironment".
        MySwitchEnvironmentDialog dialog = new MySwitchEnvironmentDialog();
        dialog.setActivity(activity);
        dialog.show(activity.getFragmentManager(),"switchEnvironment");

    }
    static class EventHandler extends Handler {
        /**
         * A weak reference, so a delayed message does not keep the manager alive; messages that
         * arrive after it has been collected are ignored.
         */
        private WeakReference<SDKManager> mWeakReference;
        public EventHandler(SDKManager manager){
            mWeakReference = new WeakReference<>(manager);
        }
        @Override
        public void handleMessage(Message msg) {
            final SDKManager manager = mWeakReference.get();
            if(manager!=null){
                if(msg.what == 0){
                    manager.apiInit();
                }
                // 初始化渠道SDK
                if(msg.what == 1){
                    LoggerUtil.d("qx channel init sdk");
                    manager.isInitOK = true;
                    // Uses the static `mActivity` rather than an activity carried in the message;
                    // the `PlatformCallbackImpl` gets the wrapped listener, the channel and the ad
                    // observer.
                    manager.mImpl.init(mActivity, (JHInitParams) msg.obj, manager.mQxsdkListener,
                            new PlatformCallbackImpl(mActivity, manager.mQxsdkListener,manager.mImpl,manager.mAdvertImpl));
                }

                if(msg.what == 3){
                    //登录
                    manager.login(mActivity);
                }
            }
        }
    }


    /**
     * 判断是否是APP游戏
     * @param activity
     * @param status 0：检测本地缓存并自动登录 1：缓存当前用户id
     */
    private void appGameExecute(Activity activity, int status, User login) {
        // Status 0: when the SDK type is "app", `isAppGame` is set and a cached id triggers
        // `login`. Status 1: the login's user id is cached, but only after status 0 has set
        // `isAppGame`. Any other status does nothing.
        switch (status) {
            case 0:
                if (ConfigJsonCatchUtil.getSDKType(activity).equals("app")) {
                    isAppGame = true;
                    String tempId = SpUtils.getStringValue(activity,appGameUserIdCacheKey);
                    if (!TextUtils.isEmpty(tempId)) { // 本地是否缓存guid
                        login(activity);
                    }
                }
                break;
            case 1:
                if (!isAppGame) {
                    return;
                }
                final String userId = login.userId;
                if (!TextUtils.isEmpty(userId)) {
                    SpUtils.setStringValue(activity,appGameUserIdCacheKey,userId);
                }
                break;
        }
    }
}
