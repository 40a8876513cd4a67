/*
 * Shows a web page in its own activity and lets either the page or a close button end it. onCreate
 * resolves the layout and views by resource name, reads the "url" extra, configures the WebView
 * for JavaScript, DOM storage, zoom and no caching, then loads the url with an "Android"
 * User-Agent header. The close button finishes with result code 1, while the page can finish the
 * activity through DalvotorJS.PayConfirm, which sets no result.
 */
package com.welvotia.common.service.pay.cutpay.impl;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.welvotia.utils.futils.FLoggerUtil;

import java.util.HashMap;
import java.util.Map;

public class DalvotorActivity extends Activity {
    private String TAG = "dalvotor_common";
    private Activity activity;
    WebView webview;
    ImageView button_close;
    String url;
    Map<String, String> wxExtraHeaders = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at run time, so these names must exist in the
        // host package's resources; a name that is not found yields 0.
        setContentView(getResources().getIdentifier("dalvotor_commonsdk_cut", "layout", getPackageName()));

        // The launching intent must supply "url", which is loaded unchanged.
        url = getIntent().getStringExtra("url");
        activity = this;
        webview = (WebView) findViewById(getResources().getIdentifier("dalvotor_webview", "id", getPackageName()));
        button_close = (ImageView) findViewById(getResources().getIdentifier("dalvotor_img_btn_close", "id", getPackageName()));

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //通知上个页面关闭页面，resultcode自定义
                setResult(1);
                finish();
            }
        });

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); //证书无效时停止加载
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Only delegates to the default behaviour, so alerts act as if no override
                // existed.
                return super.onJsAlert(view, url, message, result);
            }
        });
        final WebSettings settings = webview.getSettings();
        // setMixedContentMode exists only from Lollipop, hence the version check; compatibility
        // mode lets some plain-http content load inside https pages.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            //http,https混合模式
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);//可用JS
        settings.setJavaScriptCanOpenWindowsAutomatically(true);  //允许JS弹窗
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);  //设置适应Html5的一些方法
        // LOAD_NO_CACHE sends each load to the network even though the app cache is enabled above.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDisplayZoomControls(false);  //隐藏缩放工具
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);//设置内置的缩放控件。
        settings.setSupportZoom(true);        //支持缩放,
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Repeats the earlier setAllowFileAccess(true), so this call changes nothing.
        settings.setAllowFileAccess(true);
        DalvotorJS gowanjs = new DalvotorJS(this);
        // Page script reaches DalvotorJS through window.webView; only @JavascriptInterface methods
        // are callable from it.
        webview.addJavascriptInterface(gowanjs, "webView");
        // Extra headers passed to loadUrl apply to this first load only; the WebView's own
        // user-agent setting is untouched, so later navigations do not send this value.
        wxExtraHeaders.put("User-Agent", "Android");
        webview.loadUrl(url, wxExtraHeaders);
    }


    /**
     * Holds the hosting activity so that page script can close it.
     */
    public class DalvotorJS {

        private Activity mContext;

        public DalvotorJS(Activity context) {
            mContext = context;
        }

        /**
         * Called on a WebView background thread rather than the UI thread; finishing here sets no
         * result, so the caller gets RESULT_CANCELED instead of the close button's 1.
         */
        @JavascriptInterface
        public void PayConfirm() {
            FLoggerUtil.d("PayConfirm");
            mContext.finish();
        }
    }
}
