/*
 * Opens the GM customer service page and the cut-pay page directly, passing the URL in an Intent
 * extra. Their WebViews are inspected through Robolectric's ShadowWebView. The GM page checks
 * cover the loaded URL, the mixed-content setting, the title drawn from history, back and close,
 * link handling after a touch on a text field, and the offline title. The cut-pay page checks
 * cover the extra header, the PayConfirm JavaScript hook and the close result code.
 */
package com.welvotia.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.welvotia.channel.AppApplication;
import com.welvotia.common.service.gm.impl.GmPageActivity;
import com.welvotia.common.service.pay.cutpay.impl.DalvotorActivity;
import com.welvotia.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** The SDK's web pages: the GM (customer service) page and the cut-pay page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class PagesTest {
    private static final String GM_URL = "http://127.0.0.1:18615/gm/service.html";
    private static final String PAY_URL = "http://127.0.0.1:18615/pay/cut.html";

    @Before
    public void setUp() {
        TestSupport.freshProgram();
    }

    private static <T extends Activity> T open(Class<T> page, String extra, String url) {
        // Each page reads its URL from a differently named extra: gm_url for the GM page, url for
        // the cut-pay page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page).putExtra(extra, url);
        // setup runs the activity through create, start and resume, so the WebView has loaded
        // before any assertion.
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static <T extends View> T view(Activity a, String id) {
        // View ids are looked up by resource name at runtime in the app's package.
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    @Test
    public void gmPageLoadsFollowsTitleAndGoesBackThenCloses() {
        GmPageActivity gm = open(GmPageActivity.class, "gm_url", GM_URL);
        WebView web = view(gm, "webview");
        ShadowWebView page = shadowOf(web);
        assertEquals(GM_URL, page.getLastLoadedUrl());
        // The GM page never allows mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        // the page is in the history, the user follows a link to a second one; Robolectric's
        // WebView reports the current entry as the title
        page.pushEntryToHistory(GM_URL);
        // The current entry, 12 characters long, becomes the title and is shown as its first 10
        // characters followed by "...".
        page.pushEntryToHistory("在线客服问题反馈中心首页");
        page.getWebChromeClient().onReceivedTitle(web, "");
        assertEquals("在线客服问题反馈中心...", ((TextView) view(gm, "zjwl_webview_title")).getText().toString());

        // With history present, the back button calls goBack once and leaves the page open.
        view(gm, "zjwl_webview_back").performClick();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(gm.isFinishing());
        // The system back press finishes the page.
        gm.onBackPressed();
        assertTrue(gm.isFinishing());
    }

    @Test
    public void gmPageFollowsALinkAfterATouchOnATextField() {
        WebView web = view(open(GmPageActivity.class, "gm_url", GM_URL), "webview");
        ShadowWebView page = shadowOf(web);
        page.pushEntryToHistory(GM_URL);
        page.pushEntryToHistory(GM_URL + "#faq");
        // The last touch is reported as a text field.
        page.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.EDIT_TEXT_TYPE, null));
        // After that touch, the client handles the link itself: it returns true and loads the URL.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, GM_URL + "?q=1"));
        assertEquals(GM_URL + "?q=1", page.getLastLoadedUrl());
    }

    @Test
    public void gmPageWithoutNetworkSaysSoAndCloseCloses() {
        GmPageActivity gm = open(GmPageActivity.class, "gm_url", GM_URL);
        WebView web = view(gm, "webview");
        // With no active network, the title shows 网络异常 whatever title the page reports.
        shadowOf(gm.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "");
        assertEquals("网络异常", ((TextView) view(gm, "zjwl_webview_title")).getText().toString());

        view(gm, "zjwl_close").performClick();
        assertTrue(gm.isFinishing());
    }

    @Test
    public void cutPayPageLoadsTheUrlWithItsHeadersAndPayConfirmCloses() {
        DalvotorActivity pay = open(DalvotorActivity.class, "url", PAY_URL);
        ShadowWebView page = shadowOf((WebView) view(pay, "dalvotor_webview"));
        assertEquals(PAY_URL, page.getLastLoadedUrl());
        // The cut-pay URL is loaded with an extra User-Agent header of "Android".
        assertEquals("Android", page.getLastAdditionalHttpHeaders().get("User-Agent"));

        ((DalvotorActivity.DalvotorJS) page.getJavascriptInterface("webView")).PayConfirm();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void cutPayCloseSetsResultOne() {
        DalvotorActivity pay = open(DalvotorActivity.class, "url", PAY_URL);
        view(pay, "dalvotor_img_btn_close").performClick();
        // The close button finishes the page with result code 1.
        assertEquals(1, shadowOf(pay).getResultCode());
        assertTrue(pay.isFinishing());
    }
}
