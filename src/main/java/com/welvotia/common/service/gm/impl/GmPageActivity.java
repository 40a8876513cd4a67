/*
 * Shows a full-screen in-app web page for the URL in the gm_url intent extra, with back and close
 * controls, a title bar filled from the page title, and image upload for file inputs. onCreate
 * inflates the layout and looks up every view by resource name. initGMWebView then configures the
 * WebView, loads the URL, and installs clients that filter link navigation and route file
 * choosers. Chooser results come back through onActivityResult, which hands the picked image to
 * the pending callback for that request code and then clears it. Back presses and the back button
 * walk WebView history before finishing, while the close icon finishes at once.
 */
package com.welvotia.common.service.gm.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvotia.utils.futils.LoggerUtil;

public class GmPageActivity extends Activity {
    private String url;
    private WebView gmWebView;
    private TextView titleView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.url = getIntent().getStringExtra("gm_url");
        LoggerUtil.d(url);
        // requestWindowFeature has to come before setContentView, which is why it runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout and every view are resolved by name at runtime; a missing name yields id 0
        // and no view.
        setContentView(getResources().getIdentifier(
                "zjwl_common_webview_page",
                "layout",
                this.getPackageName()));
        ((Button) findViewById(getResources().getIdentifier(
                "zjwl_webview_back", "id",
                this.getPackageName())))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        doFinish();
                    }
                });
        this.titleView = (TextView) findViewById(getResources().getIdentifier(
                "zjwl_webview_title", "id",
                this.getPackageName()));
        ((ImageView) findViewById(getResources().getIdentifier(
                "zjwl_close",
                "id",
                this.getPackageName())))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        GmPageActivity.this.finish();
                    }
                });
        initGMWebView(this);
    }

    /**
     * Looks the WebView up by name, then enables JavaScript, DOM storage, zoom, form data and
     * database storage, with the database kept under the app cache directory.
     */
    private void initGMWebView(Context ctx) {
        this.gmWebView = ((WebView) findViewById(getResources().getIdentifier(
                "webview",
                "id",
                this.getPackageName())));
        this.gmWebView.setVisibility(View.VISIBLE);
        this.gmWebView.getSettings().setJavaScriptEnabled(true);

        this.gmWebView.getSettings().setDomStorageEnabled(true);
        this.gmWebView.setVerticalScrollBarEnabled(true);

        this.gmWebView.getSettings().setSupportZoom(true);
        this.gmWebView.getSettings().setSaveFormData(true);

        this.gmWebView.getSettings().setSavePassword(true);
        this.gmWebView.getSettings().setJavaScriptEnabled(true);

        this.gmWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.gmWebView.getSettings().setDomStorageEnabled(true);

        this.gmWebView.getSettings().setDatabaseEnabled(true);
        String dir = ctx.getCacheDir().getAbsolutePath();
        this.gmWebView.getSettings().setDatabasePath(dir);
        // The check is strictly greater than Lollipop, so from API 22 plain-http subresources are
        // blocked on secure pages.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            this.gmWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        this.gmWebView.loadUrl(this.url);
        // These clients are installed after the load has been requested.
        this.gmWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url,favicon);
                LoggerUtil.d("onPageStarted");
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoggerUtil.d("onPageFinished");
            }

            // Returning false lets the WebView load the URL itself, and returning true marks it as
            // handled here. tel: links go to an external ACTION_VIEW activity, and any scheme
            // other than tel, http or https is swallowed without action.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebView.HitTestResult hit = view.getHitTestResult();
                LoggerUtil.d("hitTestResult = " + hit);
                LoggerUtil.d("url = " + url);

                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    GmPageActivity.this.startActivity(intent);
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    // The first page, which has no history, and any navigation with no hit test
                    // result are left to the WebView's default loading.
                    if (!view.canGoBack() || hit == null) {
                        LoggerUtil.d("!view.canGoBack()");
                        return false;
                    }
                    // A navigation that did not come from a recognised tapped element is also left
                    // to default loading.
                    if (hit.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                        return false;
                    }
                    // Links whose tapped target contains the fixed host substring load normally;
                    // other http(s) links are loaded explicitly through loadUrl.
                    if (hit.getExtra() != null && hit.getExtra().contains("gm.service.example")) {
                        return false;
                    }
                    view.loadUrl(url);
                } else {
                    return true;
                }


                return true;
            }
        });
        this.gmWebView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            // These openFileChooser methods have no @Override because they are not in the public
            // WebChromeClient API. All three variants feed the same single-Uri path and ignore the
            // accept type and capture arguments.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                GmPageActivity.this.openFileChooserImpl(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                GmPageActivity.this.openFileChooserImpl(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                GmPageActivity.this.openFileChooserImpl(uploadMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                GmPageActivity.this.openFileChooserImplForAndroid5(filePathCallback);
                return true;
            }

            // The network check comes first, so when offline the title shows the network-error
            // text instead of the page title.
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                LoggerUtil.d("webview title:" + view.getTitle());
                if (!isNetworkConnected(view.getContext())) {
                    GmPageActivity.this.titleView.setText("网络异常");
                    return;
                }

                if ((GmPageActivity.this.titleView != null)
                        && (!TextUtils.isEmpty(view.getTitle()))) {
                    String shownTitle = view.getTitle();
                    // A 14-character title becomes its first 10 characters plus "...", which is 13
                    // characters shown.
                    if (shownTitle.length() > 10) {
                        shownTitle = shownTitle.substring(0, 10) + "...";
                    }
                    GmPageActivity.this.titleView.setText(shownTitle);
                }
            }
        });
    }

    /**
     * Separate request codes let onActivityResult tell the single-Uri callback from the Uri-array
     * callback.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    private static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;

    /**
     * Stores the callback until the picker returns, then opens a system chooser that is limited to
     * openable images.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    /**
     * A cancelled picker or missing data is still delivered, as null or as an empty array, and
     * each callback is cleared after use so it answers at most once.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LoggerUtil.d("webview onActivityResult");

        if (this.gmWebView == null) {
            return;
        }
        if (requestCode == FILECHOOSER_RESULTCODE) {
            LoggerUtil.d("onActivityResult FILECHOOSER_RESULTCODE");
            if (null == mUploadMessage)
                return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            LoggerUtil.d("onActivityResult FILECHOOSER_RESULTCODE_FOR_ANDROID_5");
            if (null == mUploadMessageForAndroid5)
                return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }
    }


    /**
     * super is not called, so back first walks WebView history and finishes only when there is
     * none.
     */
    public void onBackPressed() {
        doFinish();
    }

    private void doFinish() {
        if ((this.gmWebView != null) && (this.gmWebView.canGoBack())) {
            this.gmWebView.goBack();
            return;
        }
        finish();
    }


    /**
     * Returns true while the active network is connected or connecting, and false when there is no
     * active network.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
