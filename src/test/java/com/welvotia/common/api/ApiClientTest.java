/*
 * Drives ApiClient against the local stub server and checks two things: each request reaches the
 * right path with the right body, and each answer comes back to the callback decoded as a
 * ResultInfo. Error paths are covered too: a non-zero code, unreadable answers, no network, and
 * retries for ad logs and text downloads. call() turns the callback API into a blocking call by
 * polling. login() copies the verified user id into User the way the real login callback does, and
 * later requests such as order/create read that id.
 */
package com.welvotia.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.welvotia.channel.AppApplication;
import com.welvotia.common.api.config.Constants;
import com.welvotia.common.model.JHOrder;
import com.welvotia.common.model.JHRoleData;
import com.welvotia.common.model.User;
import com.welvotia.common.service.SDKManager;
import com.welvotia.common.service.admonetize.InnerAdInfo;
import com.welvotia.stub.server.ApiServerStub;
import com.welvotia.testsupport.TestSupport;
import com.welvotia.utils.httpdns.HttpsRequest.ResultInfoCallBack;
import com.welvotia.utils.httpdns.ResultInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class ApiClientTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ApiClient api;

    @Before
    public void setUp() {
        TestSupport.freshProgram();
        SDKManager.getInstance().getCommonInterfaceImpl(app); // the channel bridge names the channel
        // The channel bridge is created first; the sdk/init assertion on the channel name depends
        // on it.
        api = ApiClient.getInstance(app);
    }

    /** Sends a request and waits for its decoded answer. */
    public static ResultInfo call(Consumer<ResultInfoCallBack> request) {
        // A one-element array lets the callback lambda hand its result back; call returns only
        // once the callback has run.
        ResultInfo[] got = new ResultInfo[1];
        request.accept(r -> got[0] = r);
        TestSupport.waitFor(() -> got[0] != null);
        return got[0];
    }

    /** Verifies a channel login through ApiClient and keeps the platform user, as the login callback does. */
    public static ResultInfo login(Context ctx, String account, String token) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        // The channel login is sent as a JSON string under "data"; the test later parses that
        // string again from the recorded body to read mbUserId.
        map.put("data", new JSONObject().put("mbUserId", account).put("mbToken", token).put("rawJson", "{}").toString());
        ResultInfo r = call(cb -> ApiClient.getInstance(ctx).userLoginVerify(map, cb));
        // Only a zero code stores user_id. A failed login leaves the previous User id in place.
        if (r.code == 0) {
            User.getInstance().userId = new JSONObject(r.data).getString("user_id");
        }
        return r;
    }

    private static JSONObject last(String path) {
        // This is the newest recorded body for the path. With nothing recorded, the index is -1
        // and get throws.
        return ApiServerStub.requests(path).get(ApiServerStub.requests(path).size() - 1);
    }

    @Test
    public void initAndLoginVerifyComeBackDecoded() throws Exception {
        // sdkInit takes only a callback, so its method reference fits
        // Consumer<ResultInfoCallBack>.
        ResultInfo init = call(api::sdkInit);
        assertEquals(0, init.code);
        JSONObject data = new JSONObject(init.data);
        assertEquals(ApiServerStub.settings().getJSONObject("micro").getString("game_url"),
                data.getJSONObject("micro").getString("game_url"));
        assertEquals("tianyuyou", last("sdk/init").getString("channel"));

        ResultInfo login = login(app, "acc7", "tk7");
        assertEquals(0, login.code);
        JSONObject user = new JSONObject(login.data);
        // A fresh account is reported as newly registered.
        assertEquals(1, user.getInt("is_register"));
        assertEquals("acc7", new JSONObject(last("user/login_verify").getString("data")).getString("mbUserId"));
    }

    @Test
    public void userRequestsComeBackDecoded() throws Exception {
        login(app, "acc8", "tk8");
        String userId = User.getInstance().userId;
        JHRoleData role = new JHRoleData();
        role.setRoleId("r1");
        role.setRoleLevel("3");
        role.setServceId("s1");
        assertEquals("r1", new JSONObject(call(cb -> api.roleCreate(role, null, cb)).data).getString("role_id"));
        assertEquals(0, call(cb -> api.roleLogin(role, null, cb)).code);
        role.setRoleLevel("4");
        // roleLevelUpdate takes no callback, so the test waits on the stub's count of role/level
        // requests instead.
        api.roleLevelUpdate(role, null);
        TestSupport.waitFor(() -> ApiServerStub.requests("role/level").size() == 1);
        assertEquals("4", last("role/level").getString("role_level"));

        JHOrder order = new JHOrder();
        order.setAmount(600);
        order.setProductName("元宝");
        JSONObject created = new JSONObject(call(cb -> api.orderCreate(order, null, cb)).data);
        assertEquals(ApiServerStub.lastOrderId(), created.getString("order_id"));
        // The order's ext field is a JSON string whose attach echoes the new order id.
        assertEquals(created.getString("order_id"), new JSONObject(created.getString("ext")).getString("attach"));
        assertEquals(userId, last("order/create").getString("user_id"));

        HashMap<String, String> submit = new HashMap<>();
        // The same endpoint is called twice: mode 1 carries a name and an ID number, and mode 2
        // carries only the mode.
        submit.put("mode", "1");
        submit.put("real_name", "张三");
        submit.put("id_card", "110101199001011234");
        assertEquals(0, call(cb -> api.realNameApply(submit, cb)).code);
        HashMap<String, String> query = new HashMap<>();
        query.put("mode", "2");
        assertEquals(0, call(cb -> api.realNameApply(query, cb)).code);

        HashMap<String, String> beat = new HashMap<>();
        beat.put("user_id", userId);
        ResultInfo heartbeat = call(cb -> api.httpAddictionLoginOut(beat, cb));
        // The interval in the heartbeat answer is the stub's heartbeat_interval setting, passed
        // through unchanged.
        assertEquals(ApiServerStub.settings().getInt("heartbeat_interval"), new JSONObject(heartbeat.data).getInt("interval"));
    }

    @Test
    public void nonZeroCodeReachesTheCallbackWithItsMessage() throws Exception {
        // An empty token makes the stub answer code 1. The callback must get that code and the
        // server's message as they are.
        ResultInfo r = login(app, "acc9", "");
        assertEquals(1, r.code);
        assertEquals("缺少渠道登录信息", r.msg);
    }

    @Test
    public void unreadableAnswerGivesMinusOne() throws Exception {
        // A second server on port+100 answers request n == 1 with JSON whose data cannot be
        // decoded, and every other request with HTML. Each of the three calls below meets one of
        // these and must end as -1 with the parse-error message.
        HttpServer garbage = TestSupport.localServer(ApiServerStub.port() + 100,
                n -> n == 1 ? "{\"code\":0,\"msg\":\"ok\",\"data\":{\"d\":\"bad\",\"ts\":\"1\"}}" : "<html>busy</html>");
        try {
            Constants.setApiUrl("http://127.0.0.1:" + (ApiServerStub.port() + 100) + "/");
            // No login happens against this server, so a user id is set directly for advertData.
            User.getInstance().userId = "1";
            for (Consumer<ResultInfoCallBack> request : java.util.List.<Consumer<ResultInfoCallBack>>of(
                    api::sdkInit, api::sdkInit, cb -> api.advertData(new HashMap<>(), cb))) {
                ResultInfo r = call(request);
                assertEquals(-1, r.code);
                assertEquals("解析数据出错", r.msg);
            }
        } finally {
            garbage.stop(0);
        }
    }

    @Test
    public void requestWithoutNetworkGivesMinusOne() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, sdkInit fails with -1 before sending, so the stub records no
        // sdk/init request.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-1, call(api::sdkInit).code);
        assertTrue(ApiServerStub.requests("sdk/init").isEmpty());
    }

    @Test
    public void otherRequestsReachTheServer() throws Exception {
        login(app, "acc10", "tk10");
        HashMap<String, String> advert = new HashMap<>();
        advert.put("event", "pay");
        assertEquals(0, call(cb -> api.advertData(advert, cb)).code);
        assertEquals("pay", last("advert/report").getString("event"));
        assertEquals(0, call(cb -> api.goodCommentGift(new HashMap<>(), cb)).code);
        assertEquals(0, call(cb -> api.reportGoodCommentData(new HashMap<>(), cb)).code);
        JSONObject update = new JSONObject(call(api::sdkInitCheckUpdate).data);
        assertEquals(ApiServerStub.settings().getJSONObject("latest_version").getString("app_version"), update.getString("app_version"));
        assertEquals(ApiServerStub.settings().getJSONObject("maintenance").toString(),
                new JSONObject(call(api::downTime).data).toString());

        HashMap<String, Object> track = new HashMap<>();
        track.put("event_name", "open_shop");
        // The track-log request has no callback; the test waits until the stub has recorded a
        // track/log body.
        api.apiTrackLogReportRequest("open_shop", false, track);
        TestSupport.waitFor(() -> !ApiServerStub.requests("track/log").isEmpty());
        assertEquals("open_shop", last("track/log").getString("event_name"));
    }

    @Test
    public void adMonetizeLogIsRetriedWhenTheServerIsDown() throws Exception {
        login(app, "acc11", "tk11");
        // The ad info wraps an empty QxAdInfo; only display_type is filled in.
        InnerAdInfo ad = new InnerAdInfo(new com.welvotia.common.service.admonetize.QxAdInfo());
        ad.display_type = "reward";
        // The stub is stopped before the request, so the first attempt fails.
        ApiServerStub.stop();
        api.apiAdMonetizeLogRequest(ad, "ad_show", true, null);
        Thread.sleep(1000); // the first try fails at once; the next comes 2 s later
        // The stub is back before the 2 s retry, so the retried body is recorded.
        ApiServerStub.startIfNeeded();
        TestSupport.waitFor(() -> !ApiServerStub.requests("ad/monetize/log").isEmpty());
        assertEquals("ad_show", last("ad/monetize/log").getString("client_event_name"));
    }

    @Test
    public void failedTextRequestIsAskedAgainLater() throws Exception {
        // The early requests (n below 2) are dropped unanswered, and later ones get "txt". The
        // callback must therefore see the text only after retries.
        HttpServer s = TestSupport.localServer(ApiServerStub.port() + 100, n -> {
            if (n < 2) {
                throw new IllegalStateException("closed unanswered"); // the request fails with -1
            }
            return "txt";
        });
        try {
            String[] got = {null};
            api.getApiTxtData("http://127.0.0.1:" + (ApiServerStub.port() + 100) + "/a.txt", "", r -> got[0] = r);
            TestSupport.waitFor(() -> {
                // Each poll advances the main looper by one second, which lets a delayed retry
                // posted there run.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                return got[0] != null;
            });
            assertEquals("txt", got[0]);
        } finally {
            s.stop(0);
        }
    }
}
