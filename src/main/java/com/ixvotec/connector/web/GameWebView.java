/*
 * Hosts the H5 game in a WebView wired to the native side. The activity constructor applies
 * settings, installs page and chrome clients, and exposes an SDKFunction to page scripts under the
 * name MicroBridge. The page calls native methods through that bridge, and SDKFunction answers
 * back through this view. loadGameUrl polls the WebGameReceive singleton once a second until it
 * holds a URL, then loads it. Links to the game's own host stay in this view and other links go to
 * the system. The view is shown and the activity's progress dialog dismissed once loading passes
 * ten percent.
 */
package com.ixvotec.connector.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvotec.connector.GameActivity;
import com.ixvotec.connector.WebGameReceive;
import com.welvotia.utils.futils.LoggerUtil;

public class GameWebView extends WebView {

    public SDKFunction jsBridge;
    public GameActivity mActivity;

    public GameWebView(GameActivity activity) {
        super(activity);
        // Kept for the retry check, the chrome client's dialog dismissal and opening external
        // links.
        mActivity = activity;

        //webview 设置
        initWebViewSettings();

        initWebViewClient();

        initWebChromeClient();

        // The bridge keeps references to both the activity and this view, so it can start SDK
        // calls and evaluate callbacks into the page.
        jsBridge = new SDKFunction(activity, this);

        // An interface added here is visible to pages loaded afterwards, so loadGameUrl must run
        // after construction for the page to see MicroBridge.
        addJavascriptInterface(jsBridge, "MicroBridge");

        //开启硬件加速
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        //  webview背景透明
        this.setBackgroundColor(Color.argb(0, 0, 0, 0));

    }

    /**
     * This constructor does no setup: mActivity and jsBridge stay null and no clients or bridge
     * are installed. Use the activity constructor for the game.
     */
    public GameWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadGameUrl() {

        // isEmpty covers both null and "", either of which means the URL has not arrived yet.
        if (!TextUtils.isEmpty(WebGameReceive.getInstance().getGameUrl())) {
            loadUrl(WebGameReceive.getInstance().getGameUrl());
        } else {
            //等待接收游戏url
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Ends the retry chain once the activity is destroyed, so no load is attempted
                    // on a dead activity.
                    if (!mActivity.isDestroyed()) {
                        loadGameUrl();
                    }
                }
            }, 1000);
        }
    }

    /**
     * 设置webview属性
     */
    private void initWebViewSettings() {

        WebSettings webSetting = getSettings();
        // 设置运行javascript
        webSetting.setJavaScriptEnabled(true);
        // 设置脚本是否可以打开窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置允许访问文件数据
        webSetting.setAllowFileAccess(true);
        // 设置布局算法
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 设置可以支持缩放
        webSetting.setSupportZoom(true);
        // 设置是否出现缩放工具
        webSetting.setDisplayZoomControls(true);
        // Built-in zoom enables pinch gestures, and the setting above shows the on-screen zoom
        // buttons as well.
        webSetting.setBuiltInZoomControls(true);
        // 自适应屏幕
        webSetting.setUseWideViewPort(true);
        //支持自动打开新窗口
        webSetting.setSupportMultipleWindows(true);
        //设置编码格式
        webSetting.setDefaultTextEncodingName("utf-8");
        // 设置此属性，可任意比例缩放。大视图模式
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // Lets game audio and video start without a user tap.
        webSetting.setMediaPlaybackRequiresUserGesture(false);
        // 是否使用定位
        webSetting.setGeolocationEnabled(true);
        // Long.MAX_VALUE sets no size limit on the app cache through this setting.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    private void initWebViewClient() {
        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LoggerUtil.d("开始加载" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoggerUtil.d("结束加载:" + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // 只有游戏地址自己的域名留在带 MicroBridge 的 webview 里，其他链接交给系统打开
                String gameHost = Uri.parse(String.valueOf(WebGameReceive.getInstance().getGameUrl())).getHost();
                // The comparison ignores case, so a host differing only in letter case stays here.
                // A URL with no host, whose getHost is null, never matches and goes to the system.
                if (gameHost != null && gameHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
                    return false;
                }
                try {
                    // Without a matching activity the error is only logged, and the navigation is
                    // still consumed.
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException e) {
                    LoggerUtil.d(e.toString());
                }
                // Returning true tells the WebView not to load this URL itself.
                return true;
            }

        });
    }

    private void initWebChromeClient() {
        this.setWebChromeClient(new WebChromeClient() {
            //  加载进度超过10时显示webview并关闭加载框
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LoggerUtil.d("进度.." + newProgress);
                // Checking visibility first means only the first progress above 10 acts. Example:
                // 5 does nothing, 11 shows the view and dismisses the dialog, and a later 40 is
                // skipped.
                if (GameWebView.this.getVisibility() != View.VISIBLE) {
                    if (newProgress > 10) {
                        GameWebView.this.setVisibility(View.VISIBLE);
                        mActivity.progressDialog.dismiss();
                    }
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The base implementation decides how alerts and confirms are shown.
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }
        });
    }
}
