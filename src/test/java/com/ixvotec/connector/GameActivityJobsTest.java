/*
 * Robolectric tests of GameActivity. Each test starts from TestSupport.freshProgram, builds the
 * activity and drives it through the SDKFunction registered as the WebView's "MicroBridge"
 * interface. Messages sent to the page are read back from the last evaluated
 * javascript:jsBridge(...) call, whose JSON carries a token and data. Server traffic is checked
 * with ApiServerStub.requests and SDK calls with what TYRSDK recorded. Init, login and orders
 * finish on worker threads, so tests wait with TestSupport.waitFor and drive the main Looper
 * explicitly.
 */
package com.ixvotec.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.ixvotec.connector.web.SDKFunction;
import com.tygrm.sdk.bean.TYRPayGameParams;
import com.tygrm.sdk.bean.TYRUploadInfo;
import com.tygrm.sdk.constan.UserUploadType;
import com.tygrm.sdk.core.TYRSDK;
import com.welvotia.common.model.User;
import com.welvotia.stub.server.ApiServerStub;
import com.welvotia.testsupport.TestSupport;
import com.welvotia.utils.encode.EncoderUtil;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUiAutomation;
import org.robolectric.shadows.ShadowWebView;

/** The H5 client's game screen: the game URL from init, login, the page's MicroBridge calls, back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class GameActivityJobsTest {

    private GameActivity game;
    private ShadowWebView web;
    /**
     * The bridge object the page's JavaScript calls; tests invoke callNativeMethod on it directly,
     * as the page would.
     */
    private SDKFunction page;
    private String gameUrl;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProgram();
        ApiServerStub.settings().put("init_notice", new JSONObject());
        // The expected URL comes from the same stub settings, so assertions follow whatever the
        // stub hands out.
        gameUrl = ApiServerStub.settings().getJSONObject("micro").getString("game_url");
    }

    private void start() {
        // setup() runs create, start and resume, so the bridge interface must already be
        // registered by then for the lookup below to find it.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        web = shadowOf(game.mWebView);
        page = (SDKFunction) web.getJavascriptInterface("MicroBridge");
    }

    private void startAndLogIn() {
        start();
        // Login counts as finished once the page has been sent any JavaScript; the first test
        // checks that this call is the login hand-off.
        TestSupport.waitFor(() -> web.getLastEvaluatedJavascript() != null);
    }

    private static int logins() {
        // Counts the login verifications the stub has received, so a fresh login can be told apart
        // from the first one.
        return ApiServerStub.requests("user/login_verify").size();
    }

    private static AlertDialog dialog() {
        // Idles the main Looper first so a dialog requested through a posted task is actually
        // showing before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static void tap(AlertDialog d, int button) {
        // Idling after the click lets any work posted by the button's listener run before the test
        // checks results.
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initLoadsTheGameUrlAndLoginHandsTheUserToThePage() throws Exception {
        startAndLogIn(); // the page may already show when the activity is up: init and login run on worker threads
        assertEquals(gameUrl, web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, game.mWebView.getVisibility());
        assertFalse(game.progressDialog.isShowing());
        String js = web.getLastEvaluatedJavascript();
        // The message is javascript:jsBridge( + JSON + ), so removing that prefix and the last
        // character leaves the object parsed next.
        assertTrue(js, js.startsWith("javascript:jsBridge(") && js.endsWith(")"));
        JSONObject call = new JSONObject(js.substring("javascript:jsBridge(".length(), js.length() - 1));
        assertEquals("login", call.getString("token"));
        JSONObject login = new JSONObject(call.getString("data"));
        String userId = login.getString("user_id");
        assertEquals("100001", userId);
        // The sign is the MD5 of user_id followed by timestamp: "100001" with timestamp t is
        // hashed as "100001t".
        assertEquals(EncoderUtil.encodeByMD5(userId + login.getString("timestamp")), login.getString("sign"));
        assertEquals(User.getInstance().userName, login.getString("user_name"));
        assertEquals("", login.getString("cp_ext"));
    }

    @Test
    public void rechargePaysThePagesOrder() throws Exception {
        startAndLogIn();
        page.callNativeMethod("recharge", "{\"amount\":650,\"cpProductId\":\"gem60\",\"productName\":\"60钻石\","
                + "\"cpOrderId\":\"cp-7\",\"roleId\":\"r1\",\"roleName\":\"小明\",\"serverId\":\"3\",\"serverName\":\"三区\"}");
        // Payment reaches the SDK only after the order/create round trip on a worker, so the test
        // waits for it before reading the request.
        TestSupport.waitFor(() -> TYRSDK.getLastPayParams() != null);
        JSONObject order = ApiServerStub.requests("order/create").get(0);
        assertEquals("650", order.getString("amount"));
        assertEquals("cp-7", order.getString("cp_order_id"));
        assertEquals("gem60", order.getString("cp_product_id"));
        TYRPayGameParams pay = TYRSDK.getLastPayParams();
        // The SDK's order number must be the id the server returned, not the page's cpOrderId.
        assertEquals(ApiServerStub.lastOrderId(), pay.getCporder_sn());
        assertEquals("60钻石", pay.getProduct_name());
        // The SDK gets the amount divided by 100: the page's 650 becomes 6.5.
        assertEquals(6.5, pay.getAmount(), 0);
        assertEquals("r1", pay.getRoleid());
        assertEquals("3", pay.getServerId());
    }

    @Test
    public void roleCallsReportThePagesRoleAndAnUnreadableRoleIsIgnored() {
        startAndLogIn();
        String role = "{\"roleId\":\"r9\",\"roleName\":\"剑客\",\"roleLevel\":\"12\",\"balance\":\"88\",\"serverId\":\"2\",\"serverName\":\"二区\"}";
        page.callNativeMethod("createRole", role);
        page.callNativeMethod("loginRole", role);
        page.callNativeMethod("upgradeRole", role);
        // Malformed JSON; the count of four below shows that it adds no report.
        page.callNativeMethod("upgradeRole", "{roleId:");
        List<TYRUploadInfo> reports = TYRSDK.getReportedRoleInfos();
        // roleCreate also reports the role as entering the server.
        assertEquals(4, reports.size());
        assertEquals(UserUploadType.CREATE_ROLE, reports.get(0).getType());
        // Index 1 is the extra report from createRole and is not checked; index 2 comes from
        // loginRole.
        assertEquals(UserUploadType.JOIN_SERVER, reports.get(2).getType());
        assertEquals(UserUploadType.UPGRADE, reports.get(3).getType());
        for (TYRUploadInfo r : reports) {
            assertEquals("r9", r.getRoleid());
            assertEquals("剑客", r.getRolename());
            assertEquals("12", r.getRolelevel());
            assertEquals("88", r.getBalance());
        }
        // These server posts are sent off the calling thread, so they are awaited rather than
        // asserted at once.
        TestSupport.waitFor(() -> ApiServerStub.requests("role/add").size() == 1
                && ApiServerStub.requests("role/login").size() >= 2);
    }

    @Test
    public void logoutHidesThePageAndLogsInAgainAndLoginLogsIn() {
        startAndLogIn();
        // Loads a different page first, so the later URL check proves the logout reloaded the game
        // URL.
        game.mWebView.loadUrl("about:blank");
        // The page sends token "4" for logout here; the LOGOUT callback in
        // payAndLogoutCallbacksReachThePage carries the same token back.
        page.callNativeMethod("4", "");
        // The task that hides the page sends the new login; its answer comes from a worker as a later
        // task, so the main looper runs one task at a time and stops as soon as the page is hidden.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (game.mWebView.getVisibility() != View.GONE && !main.isIdle()) {
            main.runOneTask();
        }
        assertEquals(View.GONE, game.mWebView.getVisibility());
        assertEquals(gameUrl, web.getLastLoadedUrl());
        // A second login verification and the page showing again together mark the automatic
        // re-login after logout.
        TestSupport.waitFor(() -> logins() == 2 && game.mWebView.getVisibility() == View.VISIBLE);

        String before = web.getLastEvaluatedJavascript();
        page.callNativeMethod("login", "");
        // Compares by reference: a new hand-off is a new string object, so != detects it even if
        // the text were identical.
        TestSupport.waitFor(() -> logins() == 3 && web.getLastEvaluatedJavascript() != before);
    }

    @Test
    public void repeatLoginWarnsAndReloadsAndExitGameAsksToConfirm() {
        startAndLogIn();
        // A blank page first, as in the logout test, so the reload to the game URL can be seen.
        game.mWebView.loadUrl("about:blank");
        page.callNativeMethod("repeatLogin", "");
        AlertDialog warning = dialog();
        assertEquals("该账号已在其他地方登录", shadowOf(warning).getMessage().toString());
        tap(warning, DialogInterface.BUTTON_POSITIVE);
        assertEquals(gameUrl, web.getLastLoadedUrl());

        page.callNativeMethod("exitGame", "");
        assertEquals("确定要退出吗", shadowOf(dialog()).getTitle().toString());
        assertFalse(game.isFinishing());
    }

    @Test
    public void extraIcpAndPhoneParamCalls() throws Exception {
        startAndLogIn();
        String before = web.getLastEvaluatedJavascript();
        // Token "10" must send nothing to the page: assertSame shows the last evaluated script is
        // still the very same string object.
        page.callNativeMethod("10", "");
        assertSame(before, web.getLastEvaluatedJavascript());

        page.callNativeMethod("call:icpbeian", "");
        Intent icp = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, icp.getAction());
        // The ICP call must open an outside ACTION_VIEW activity rather than load inside the game
        // WebView.
        assertEquals("https://beian.miit.gov.cn/#/Integrated/index", icp.getDataString());

        JSONObject phone = new JSONObject(page.getPhoneParam());
        assertEquals("1", phone.getString("os"));
        assertEquals(Build.MODEL, phone.getString("model"));
        assertEquals(Build.BRAND, phone.getString("brand"));
        assertTrue(phone.has("android_id") && phone.has("screen") && phone.has("imei"));
    }

    @Test
    public void failedLoginShowsTheOverlayAndATapLogsInAgain() {
        TYRSDK.setLoginFails(true);
        start();
        ViewGroup root = (ViewGroup) game.mWebView.getParent();
        // The overlay is found as the last child of the WebView's parent, so the layout must keep
        // it added after the WebView.
        View overlay = root.getChildAt(root.getChildCount() - 1);
        TestSupport.waitFor(() -> overlay.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, game.mWebView.getVisibility());

        TYRSDK.setLoginFails(false);
        View screen = game.getWindow().getDecorView(); // a player's tap, to the top window as the system sends it
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Sends a real down and up pair at the screen centre through the input pipeline, so
            // the overlay's own touch handling decides the outcome rather than a direct
            // performClick.
            ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(0, 0, action, screen.getWidth() / 2f, screen.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, overlay.getVisibility());
        TestSupport.waitFor(() -> web.getLastEvaluatedJavascript() != null);
        assertEquals(View.VISIBLE, game.mWebView.getVisibility());
    }

    @Test
    public void backAsksToConfirmTheExit() {
        startAndLogIn();
        // onKeyDown must return true for back, consuming it so the default finish does not run.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog confirm = dialog();
        assertEquals("确定要退出吗", shadowOf(confirm).getTitle().toString());
        tap(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(confirm.isShowing());
        assertFalse(game.isFinishing());

        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog again = dialog();
        // Each back press must build a new dialog rather than show the dismissed one again.
        assertNotSame(confirm, again);
        try {
            // The positive button ends the process; the test expects that exit to surface as
            // TestSupport.ExitTrapped, so reaching fail() means no exit happened.
            tap(again, DialogInterface.BUTTON_POSITIVE);
            fail("确定 must end the app");
        } catch (TestSupport.ExitTrapped expected) {
        }
        assertTrue(game.isFinishing());
    }

    @Test
    public void otherSitesOpenOutsideTheGameViewAndTheGamesOwnPagesStayIn() {
        startAndLogIn();
        WebViewClient client = web.getWebViewClient();
        // A page beside the game's own page, with index.html swapped for play.html?s=2, stays in
        // the WebView (false); any other site is handed out (true) as an ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(game.mWebView, gameUrl.replace("index.html", "play.html?s=2")));
        assertTrue(client.shouldOverrideUrlLoading(game.mWebView, "https://example.com/news"));
        Intent out = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://example.com/news", out.getDataString());
    }

    @Test
    public void aLoginTapBeforeInitIsRetriedUntilInit() {
        startAndLogIn();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Clearing the flag simulates a tap that arrives before init has answered; the activity is
        // already logged in, so only the retry path runs.
        game.isSDKInit = false; // as before init has answered
        page.callNativeMethod("1", "");
        // After 1.2 seconds of fake time a task must still be queued, showing the login is
        // rescheduled rather than dropped.
        main.idleFor(Duration.ofMillis(1200));
        assertTrue(main.getNextScheduledTaskTime().toMillis() > 0); // the next retry still waits for init
    }

    @Test
    public void payAndLogoutCallbacksReachThePage() throws Exception {
        startAndLogIn();
        String pay = "{\"amount\":600,\"cpOrderId\":\"c1\"}";
        page.callNativeMethod("recharge", pay);
        // A pay callback with code "2" must echo the page's recharge call: token "recharge", with
        // the original JSON as data.
        page.clientToJs(SDKFunction.PAY, "2", null);
        JSONObject call = lastCall();
        assertEquals("recharge", call.getString("token"));
        assertEquals(pay, call.getString("data"));
        page.clientToJs(SDKFunction.LOGOUT, "4", "out");
        call = lastCall();
        assertEquals("4", call.getString("token"));
        assertEquals("out", call.getString("data"));
        TestSupport.waitFor(() -> TYRSDK.getLastPayParams() != null); // the order's answer lands in this test
    }

    private JSONObject lastCall() throws Exception {
        String js = web.getLastEvaluatedJavascript();
        return new JSONObject(js.substring("javascript:jsBridge(".length(), js.length() - 1));
    }
}
