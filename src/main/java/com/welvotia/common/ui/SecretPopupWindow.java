/*
 * Shows the privacy policy in a full-screen popup that holds a web view, and reports agreement
 * through a listener. One lazily created instance holds the popup, the web view, the title and
 * back views, and the listener from show until dismissal. If agreement was already stored, show
 * calls the listener at once. Otherwise it inflates the layout, wires the agree and quit buttons,
 * builds the web view, starts loading the configured SECRET_URL and then displays the popup.
 * Agreeing stores the flag, tears everything down and then notifies; quitting kills the process.
 * Load errors schedule one reload three minutes later on the main thread.
 */
package com.welvotia.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvotia.common.api.config.Constants;
import com.welvotia.common.model.QxClientInfo;
import com.welvotia.common.service.secret.view.ProgressWebView;
import com.welvotia.utils.ConfigJsonCatchUtil;
import com.welvotia.utils.device.NetWorkUtil;
import com.welvotia.utils.futils.LoggerUtil;
import com.welvotia.utils.ui.FindResHelper;
import com.welvotia.utils.ui.ResUtils;

public class SecretPopupWindow {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built object; destroy
     * clears it so a fresh one can be made.
     */
    private static volatile SecretPopupWindow instance;
    private PopupWindow popupWindow;
    private ProgressWebView progressWebView;
    private TextView titleView;
    private ImageView imgBack;
    private OnAgreeSecretListener onAgreeSecretListener;
    private boolean isCloseAPP;
    private String url;
    /**
     * True while a three-minute retry thread is pending, so further errors in that window start no
     * more threads; it is volatile because the retry thread resets it.
     */
    private volatile boolean isReloadDone;

    private SecretPopupWindow() {

    }

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static SecretPopupWindow getInstance() {
        if (instance == null) {
            synchronized (SecretPopupWindow.class) {
                if (instance == null) {
                    instance = new SecretPopupWindow();
                }
            }
        }
        return instance;
    }

    /**
     * @param onAgreeSecretListener 同意隐私政策回调
     */
    public void show(Context context, OnAgreeSecretListener onAgreeSecretListener) {
        // Consent is already stored, so no popup is built and the stored instance listener is left
        // unchanged.
        if (QxClientInfo.isAgreeSecret(context)){
            //如果已经同意隐私政策, 直接回调同意
            if (onAgreeSecretListener != null){
                onAgreeSecretListener.onAgree();
            }
            return;
        }
        // The agree button's lambda reads this field, not the parameter, so it must be stored
        // before the views are wired.
        this.onAgreeSecretListener = onAgreeSecretListener;
        View view = LayoutInflater.from(context).inflate(FindResHelper.RLayout("qxyx_dialog_secret"), null);
        // Full screen, and focusable because the last argument is true, so the popup takes key and
        // touch input.
        popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(null);
        // Both setup steps run before showAtLocation, so the buttons are wired and the page load
        // has already started when the popup appears.
        initViews(view,context);
        initProgressWebView(view,context);
        popupWindow.showAtLocation(view, Gravity.CENTER,0,0);
    }

    /**
     * Puts the shared layout into consent mode: agree and cancel are visible, while the read
     * button and the back arrow are hidden.
     */
    private void initViews(View rootView,Context context) {
        titleView = rootView.findViewById(FindResHelper.RId("qxyx_dialog_title"));
        TextView actionView = rootView.findViewById(FindResHelper.RId("qxyx_dialog_action"));
        TextView cancelView = rootView.findViewById(FindResHelper.RId("qxyx_dialog_cancel"));
        TextView agreenView = rootView.findViewById(FindResHelper.RId("qxyx_dialog_read"));
        imgBack = rootView.findViewById(FindResHelper.RId("img_back"));
        actionView.setVisibility(View.VISIBLE);
        cancelView.setVisibility(View.VISIBLE);
        agreenView.setVisibility(View.GONE);
        imgBack.setVisibility(View.GONE);
        actionView.setOnClickListener(v -> {
            // Consent is saved before the dismissal and the callback, so any later show call takes
            // the early-return path.
            QxClientInfo.setAgreeSecret(context,true);
            dismissPopup();
            if (onAgreeSecretListener != null){
                onAgreeSecretListener.onAgree();
            }

        });
        cancelView.setOnClickListener(v -> {
            // Declining tears down the popup and web view first, then kills this process and calls
            // System.exit.
            isCloseAPP = true;
            dismissPopup();
            Process.killProcess(Process.myPid());
            System.exit(0);

        });

    }

    /**
     * Builds the web view in code and adds it to the qxyx_dialog_content frame, so each show that
     * reaches here creates a new one, which releaseWebView later destroys.
     */
    private void initProgressWebView(View rootView, Context context) {
        progressWebView = new ProgressWebView(context);
        progressWebView.setProgressBarVisible(false);
        progressWebView.setVerticalScrollBarEnabled(true);
        progressWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        FrameLayout flContent = rootView.findViewById(ResUtils.getResId(context,"id","qxyx_dialog_content"));
        flContent.addView(progressWebView);
        WebSettings webSettings = progressWebView.getSettings();
        // Mixed content is refused, so an https page will not load http subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        // The cache, database and geolocation stores sit in app-private directories that getDir
        // creates when missing.
        webSettings.setAppCachePath(context.getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(context.getDir("databases", Context.MODE_PRIVATE).getPath());
        // Replaces the whole user agent with the bare string "Android" rather than adding to the
        // default.
        webSettings.setUserAgentString("Android");
        webSettings.setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE)
                .getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // createInstance must run before getInstance, which throws if the sync manager was never
        // created.
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().sync();

        // Bound to the main looper because WebView calls must run on the UI thread; any message
        // reloads the page, since the 1000 code is never checked, and the null check skips the
        // reload if the popup was dismissed during the wait.
        Handler handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (progressWebView != null){
                    //刷新加载url
                    progressWebView.reload();
                }
            }
        };
        progressWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                //如果没有重试过的，3分钟后走重试机制
                if (!isReloadDone) {
                    isReloadDone = true;
                    new Thread(() -> {
                        try {
                            //3分钟后重新加载网页
                            Thread.sleep(3 * 60 * 1000);
                            handler.sendEmptyMessage(1000);
                            isReloadDone = false;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }).start();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                //如果没有重试过的，3分钟后走重试机制
                if (!isReloadDone) {
                    isReloadDone = true;
                    new Thread(() -> {
                        try {
                            //3分钟后重新加载网页
                            Thread.sleep(3 * 60 * 1000);
                            //WebView只能在主线程操作
                            handler.sendEmptyMessage(1000);
                            isReloadDone = false;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }).start();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LoggerUtil.d("onPageStarted: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoggerUtil.d("onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LoggerUtil.d("hitTestResult = " + view.getHitTestResult());
                LoggerUtil.d("url = " + url);
                if (url.contains(Constants.getSdkPrivacyUrl())) {
                    //这个地方隐藏返回按钮
                    if (imgBack != null){
                        imgBack.setVisibility(View.GONE);
                    }
                } else {
                    //其他链接显示返回按钮
                    if (imgBack != null){
                        imgBack.setVisibility(View.VISIBLE);
                        // Each link installs a new listener in place of the old one; it goes back
                        // one page and hides the arrow, and does nothing when there is no history.
                        imgBack.setOnClickListener((v) -> {
                            if (view.canGoBack()) {
                                view.goBack();
                                imgBack.setVisibility(View.GONE);
                            }
                        });
                    }

                }
                view.loadUrl(url);
                return true;
            }

        });
        progressWebView.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LoggerUtil.d("webview onProgressChanged:"+newProgress);


            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // With no network the title shows the error text. Otherwise a non-empty page title
                // is shown, cut to 10 characters plus "..." when longer: a 14-character title
                // becomes its first 10 characters followed by "...", 13 in all. An empty title
                // leaves the previous text in place.
                LoggerUtil.d("webview title:" + view.getTitle() );
                //检测网络，无网络时标题提示网络异常
                if (!NetWorkUtil.isNetworkConnected(context)) {
                    if (titleView != null){
                        titleView.setText("网络异常");
                    }
                } else {
                    if (titleView != null && !TextUtils.isEmpty(view.getTitle())){
                        String viewTitle = view.getTitle();
                        if (viewTitle.length() > 10){
                            viewTitle = viewTitle.substring(0, 10) + "...";
                        }
                        titleView.setText(viewTitle);
                    }
                }
            }
        });
       // The policy URL comes from the cached config under SECRET_URL and defaults to empty; when
       // offline, an inline HTML network message is loaded instead of the URL.
       url = ConfigJsonCatchUtil.readConfigFromFile(context,"SECRET_URL","");
        //检测网络，无网络时显示提示文字
        if (!NetWorkUtil.isNetworkConnected(context)) {
            progressWebView.loadData("网络异常,请检查重试", "text/html; charset=UTF-8", null);
        } else {
            progressWebView.loadUrl(url);
        }

    }

    public interface OnAgreeSecretListener{
        void onAgree();
    }

    /**
     * Hides the popup only while it is showing, but always releases the web view, so it also
     * cleans up after a popup that is already closed.
     */
    private void dismissPopup(){
        if (popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        releaseWebView();
    }

    private void releaseWebView() {
        if (progressWebView != null){
            // Removes the QXYXSDK bridge name before destroying; setting the field to null makes
            // the retry handler and later release calls skip the web view.
            progressWebView.removeJavascriptInterface("QXYXSDK");
            progressWebView.destroy();
            progressWebView = null;
        }
    }

    /**
     * Tears down the popup and web view, clears the instance so getInstance builds a new one, and
     * drops the listener so no stale callback remains.
     */
    public void destroy(){
        dismissPopup();
        instance = null;
        onAgreeSecretListener = null;
    }
}
