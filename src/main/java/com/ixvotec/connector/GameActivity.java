/*
 * Hosts a full-screen web game in one activity. onCreate builds a layered layout of loading
 * background, hidden GameWebView and a transparent re-login catcher, then starts the platform SDK,
 * whose listener drives everything after. On init success, loadGameUrl polls WebGameReceive once a
 * second until it holds a URL, loads it and asks the SDK to log in. A successful login reveals the
 * WebView and hands the user's fields to the page as JSON through the WebView's jsBridge, while a
 * failed one arms the re-login view. Lifecycle, intent, result and permission callbacks are
 * forwarded to the SDK, and exiting tears down the WebView and kills the process.
 */
package com.ixvotec.connector;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvotec.connector.model.LoginModel;
import com.ixvotec.connector.view.GameDialog;
import com.ixvotec.connector.web.GameWebView;
import com.welvotia.common.JHSDK;
import com.welvotia.common.model.JHInitParams;
import com.welvotia.common.model.JHOrder;
import com.welvotia.common.model.User;
import com.welvotia.utils.callback.Callback1;
import com.welvotia.utils.futils.LoggerUtil;
import com.welvotia.utils.ui.DialogUtil;
import com.welvotia.utils.ui.FindResHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends Activity {


    /**
     * Set to null by exitGame, hence the null checks in onResume and onPause.
     */
    public GameWebView mWebView;
    private RelativeLayout rootLayout;
    /**
     * reLoginTouchView is a transparent full-screen view stacked above the WebView; backgroundView
     * carries the loading drawable underneath it.
     */
    private View reLoginTouchView,backgroundView;
    private Activity mActivity;
    private JHSDK sdk;
    /**
     * Shown from initView; dismissed on the first successful login, on a failed login and in
     * exitGame, which then sets it to null.
     */
    public Dialog progressDialog;
    /**
     * Set only by exitGame; tells onDestroy to also exit the VM and kill the process.
     */
    boolean isCloseAPP = false;
    /**
     * Both follow the last SDK init outcome: true after onInitSuccess, false after onInitFailed.
     */
    private boolean isInit = false;
    public boolean isSDKInit = false;
    /**
     * Passed to sdk.init in onCreate and carries the page from init through login to exit.
     */
    public JHSDK.onSDKListener sdkCallBack = new JHSDK.onSDKListener() {
        @Override
        public void onInitSuccess() {
            //在这里获取到游戏URL
            LoggerUtil.d("1sdk 初始化成功，链接："+WebGameReceive.getInstance().getGameUrl());
            // The game URL may still be empty here; loadGameUrl keeps polling every second until
            // WebGameReceive holds one, or until the activity is destroyed.
            isInit = true;
            isSDKInit = true;
            // loadGameUrl also requests the SDK login once the URL is loaded, so init success
            // leads straight into login.
            loadGameUrl();
        }

        @Override
        public void onInitFailed(int errorCode, String msg) {
            // Nothing else happens on failure, so the screen stays on the loading background and
            // dialog.
            isInit = false;
            isSDKInit = false;
        }

        @Override
        public void onLogout() {
            LoggerUtil.d("jihui base web callback onLogout");
            //退出登陆 重新请求sdk.login方法
            mWebView.setVisibility(View.GONE);
            // The WebView stays hidden from here until the next onLoginSuccess makes it visible
            // again.
            loadGameUrl();
        }

        @Override
        public void onLoginSuccess(User user) {
            LoggerUtil.d("jihui base web callback onLogout");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a login that finds the WebView hidden shows it and drops the dialog; a
                    // login while it is already visible leaves both alone.
                    if(mWebView.getVisibility() != View.VISIBLE){
                        //页面未加载
                        mWebView.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                    }
                }
            });
            //登录成功回调，在这里获取到user对象，利用当前界面的web：mWebView调用LOGIN方法，将登录状态传递给web游戏
            JSONObject userJson = new JSONObject();
            // A JSONException is only printed, so the login message still goes out with whatever
            // keys were set before the failure.
            try {
                userJson.put("user_id",user.userId);
                userJson.put("sign",user.sign);
                userJson.put("timestamp",user.timestamp);
                userJson.put("platformChanleId",user.platformChanleId);
                userJson.put("forum","0");//TODO web游戏根据实际需求传
                userJson.put("cp_ext",user.cp_ext);
                userJson.put("user_name",user.userName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON string is wrapped by LoginModel.loginData and sent with "login" and "1" as
            // the bridge's first two arguments.
            mWebView.jsBridge.clientToJs("login","1",LoginModel.loginData(userJson.toString()));
        }

        @Override
        public void onLoginFailed(int errorCode, String msg) {
            //登录失败 重新请求sdk.login方法
            LoggerUtil.d("正在准备重新登录");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The loading dialog goes, so a full-screen transparent view on top catches the
                    // next tap and retries login from there.
                    progressDialog.dismiss();
                    reLoginTouchView.setVisibility(View.VISIBLE);
                    // bringToFront keeps it above the WebView and background so the next tap lands
                    // on it.
                    reLoginTouchView.bringToFront();
                }
            });
        }

        @Override
        public void onExitSuccess() {
            // Sends the same three-"1" message as the back-key exit path, then runs the full
            // teardown.
            mWebView.jsBridge.clientToJs("1","1","1");
            exitGame();

        }

        // Payment results are not acted on in this activity.
        @Override
        public void onPaySuccess(JHOrder jhOrder) {
        }

        @Override
        public void onPayFailed(int errorCode, String msg) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        FindResHelper.init(this);
        // Must come before setContentView in initView; Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getActionBar() != null) getActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Immersive sticky mode hides the status and navigation bars and lets them reappear only
        // briefly after a swipe.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // On Android 9 and up, content extends into display-cutout areas along the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // initView runs before sdk.init so progressDialog, mWebView and reLoginTouchView exist
        // before any SDK callback touches them.
        initView();
        sdk = JHSDK.getInstance();
        JHInitParams params = new JHInitParams();
        // Tells the SDK the game is not in landscape orientation.
        params.setLandScape(false);
        sdk.init(this,params,sdkCallBack);//初始化SDK
    }

    private void initView() {
        reLoginTouchView = new View(this);
        reLoginTouchView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        reLoginTouchView.setVisibility(View.GONE);
        // Each tap asks the SDK to log in again and hides the view until the next failed login
        // shows it.
        reLoginTouchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JHSDK.getInstance().login(GameActivity.this);
                reLoginTouchView.setVisibility(View.GONE);
            }
        });
        rootLayout = new RelativeLayout(this);
        rootLayout.setFitsSystemWindows(false);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        backgroundView = new View(this);
        // Looked up by name at runtime; if the drawable is missing the id is 0, and
        // setBackgroundResource(0) leaves no background.
        int drawableResId = getResources().getIdentifier("dalvotor_h5_loading_bg", "drawable", getPackageName());
        backgroundView.setBackgroundResource(drawableResId);
        // Shown right away, before the layout is even set as content.
        progressDialog = GameDialog.showProgress(this,"加载中",false);
        // Add order sets the stacking: background at the bottom, WebView above it, re-login view
        // on top.
        rootLayout.addView(backgroundView, rootParams);
        mWebView = new GameWebView(this);
        rootLayout.addView(mWebView, rootParams);
        // The WebView stays hidden behind the loading background until a login succeeds; the progress
        // dialog stays until then too, or until a failed login shows the re-login view.
        mWebView.setVisibility(View.GONE);
        backgroundView.setFitsSystemWindows(false);
        mWebView.setFitsSystemWindows(false);
        setContentView(rootLayout);
        // Added after setContentView, but being added last still puts it on top of the stack.
        rootLayout.addView(reLoginTouchView, rootParams);
    }


    @Override
    public void onBackPressed() {
        // Steps back through the WebView's history first and only falls through to default back
        // handling when there is none.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Prefers the SDK's own exit view when it has one; otherwise a local confirm dialog
            // runs the same teardown as onExitSuccess.
            if (sdk.hasExitView()) {
                sdk.showExitView(this);
            } else {
                DialogUtil.showExitView(this, new Callback1<Boolean>() {
                    @Override
                    public void onCallBack(Boolean confirmed) {
                        if (confirmed) {
                            //退出游戏
                            mWebView.jsBridge.clientToJs("1","1","1");
                            exitGame();
                        }
                    }
                });
            }
            // Back is always consumed here, so super.onKeyDown never sees it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears the bridge, dismisses and drops the dialog, destroys the WebView, lets the SDK clean
     * up, then ends the process; isCloseAPP is set before finishAffinity so onDestroy exits too if
     * it is reached.
     */
    protected void exitGame() {
        mWebView.jsBridge = null;
        progressDialog.dismiss();
        progressDialog.cancel();
        progressDialog = null;
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        JHSDK.getInstance().onDestroy(this);
        isCloseAPP = true;
        LoggerUtil.d("结束app");
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity, then the VM exit and process kill end the app outright.
        finishAffinity();
        System.exit(0);
        Process.killProcess(Process.myPid());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JHSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        JHSDK.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        JHSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JHSDK.getInstance().onResume(this);
        if (mWebView != null) {
            mWebView.onResume();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The SDK pause is skipped when the activity is finishing; the WebView is paused either
        // way.
        if (!isFinishing()) {
            JHSDK.getInstance().onPause(this);
        }
        if (mWebView != null) {
            LoggerUtil.d("mWebView onPause");
            mWebView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        JHSDK.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JHSDK.getInstance().onDestroy(this);
        // Only a close driven by exitGame ends the process here; any other destroy leaves it
        // running.
        if (isCloseAPP) {
            System.exit(0);
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        JHSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JHSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JHSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Loads the URL and requests login once WebGameReceive has one; otherwise retries after 1000
     * ms. Example: with a URL arriving 2.5 s after init, checks at 0, 1 and 2 s find nothing and
     * the fourth check, at about 3 s, loads it.
     */
    private void loadGameUrl(){
        if(!TextUtils.isEmpty(WebGameReceive.getInstance().getGameUrl())){
            //根据URL加载web页面
            mWebView.loadUrl(WebGameReceive.getInstance().getGameUrl());
            //回调登录成功，这里触发登录回调后可获取到User对象
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JHSDK.getInstance().login(GameActivity.this);
                }
            });

        }else {
            //等待1秒后再尝试加载web页面
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Polling ends once the activity is destroyed.
                    if (!isDestroyed()) {
                        loadGameUrl();
                    }
                }
            },1000);
        }
    }
}
