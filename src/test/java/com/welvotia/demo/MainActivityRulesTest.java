/*
 * Tests the rules and error paths under the demo's jobs. It covers calls made before init, init
 * refusal with a timed retry, login and order refusals, pay without login, incomplete role data,
 * and canceling or emptying the switch-parameters dialog. Refusals are set up through
 * ApiServerStub settings, where a "refuse" entry maps a path to the error message the server
 * returns. Channel failures are set through TYRSDK.setLoginFails.
 */
package com.welvotia.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.tygrm.sdk.core.TYRSDK;
import com.welvotia.channel.AppApplication;
import com.welvotia.common.JHSDK;
import com.welvotia.common.model.JHOrder;
import com.welvotia.common.model.JHRoleData;
import com.welvotia.common.service.SDKManager;
import com.welvotia.stub.server.ApiServerStub;
import com.welvotia.testsupport.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The rules and error paths the demo's jobs rest on (issue 5). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class MainActivityRulesTest extends DemoDriver {

    @Before
    public void setUp() {
        TestSupport.freshProgram();
    }

    @Test
    public void beforeInitPayIsRefusedLoginWaitsAndAFailedInitAnswerIsRetriedAfterTwoSeconds() throws Exception {
        // The stub answers sdk/init with an error carrying this message until the entry is
        // removed.
        ApiServerStub.settings().put("refuse", new JSONObject().put("sdk/init", "服务繁忙"));
        MainActivity a = launch();
        Field f = SDKManager.class.getDeclaredField("eventHandler");
        f.setAccessible(true);
        // SDKManager's handler holds the init retry as message 0, so its presence shows a retry is
        // pending.
        Handler retry = (Handler) f.get(SDKManager.getInstance());
        TestSupport.waitFor(() -> retry.hasMessages(0));
        tap(a, "充值1元");
        // Paying before init succeeds only toasts; no order is created.
        assertEquals("初始化未成功，请重新打开游戏", ShadowToast.getTextOfLatestToast());
        tap(a, "登陆");
        // After 1800 ms the retry is still pending and init was asked only once, so the retry
        // waits longer than 1.8 s.
        shadowOf(Looper.getMainLooper()).idleFor(1800, TimeUnit.MILLISECONDS);
        assertTrue(retry.hasMessages(0));
        assertEquals(1, ApiServerStub.requests("sdk/init").size());
        assertFalse(events.contains("onInitSuccess"));

        ApiServerStub.settings().remove("refuse");
        // Another 300 ms brings the total to 2.1 s, past the two-second delay, so the retry has
        // run against the now-accepting stub.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertFalse(retry.hasMessages(0));
        // The login tapped before init was held and completes once the retried init succeeds,
        // which the order check below confirms.
        waitClock(() -> events.contains("onLoginSuccess"));
        assertEquals(2, ApiServerStub.requests("sdk/init").size());
        assertTrue(events.indexOf("onInitSuccess") < events.indexOf("onLoginSuccess"));
        assertTrue(ApiServerStub.requests("order/create").isEmpty());
    }

    @Test
    public void aChannelLoginFailureOrARefusedVerifyEndsInOnLoginFailed() throws Exception {
        MainActivity a = start();
        TYRSDK.setLoginFails(true);
        login(a);
        // A failed channel login ends in onLoginFailed without asking the server to verify.
        assertEquals("[onInitSuccess, onLoginFailed]", events.toString());
        assertTrue(ApiServerStub.requests("user/login_verify").isEmpty());

        TYRSDK.setLoginFails(false);
        ApiServerStub.settings().put("refuse", new JSONObject().put("user/login_verify", "账号已被冻结"));
        events.clear();
        login(a);
        assertEquals("[onLoginFailed]", events.toString());
        // A refused verify also ends in onLoginFailed, with the server's message shown as a toast.
        assertEquals("账号已被冻结", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payWithoutLoginMarksTheOrderFailedAndARefusedOrderNeverReachesTheChannel() throws Exception {
        MainActivity a = start();
        tap(a, "充值1元");
        JHOrder order = SDKManager.getInstance().mJHOrder;
        // Without a login the order is marked failed with a login-expired message and never sent
        // to the server.
        assertFalse(order.isState());
        assertTrue(order.toString().contains("msg=用户信息过期，请重新登录"));
        assertTrue(ApiServerStub.requests("order/create").isEmpty());

        login(a);
        ApiServerStub.settings().put("refuse", new JSONObject().put("order/create", "商品已下架"));
        tap(a, "充值1元");
        TestSupport.waitFor(() -> "商品已下架".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SDKManager.getInstance().mJHOrder.isState());
        // A refused order shows the server's message and never reaches the channel's pay.
        assertNull(TYRSDK.getLastPayParams());
    }

    @Test
    public void roleLoginWithoutMoneyOrVipLevelOnlyToasts() {
        MainActivity a = start();
        login(a);
        // Each pair leaves out one of money or VIP level; the toast is reset so each check sees
        // only its own.
        for (String[] moneyVip : new String[][]{{"", "1"}, {"100", ""}}) {
            JHRoleData role = new JHRoleData();
            role.setRoleId("1");
            role.setUserMoney(moneyVip[0]);
            role.setVipLevel(moneyVip[1]);
            ShadowToast.reset();
            JHSDK.getInstance().roleLogin(a, role);
            assertEquals("缺少用户余额或者，vip等级的数据上报", ShadowToast.getTextOfLatestToast());
        }
        // Posted work is run before checking that nothing was reported to the server or the
        // channel.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ApiServerStub.requests("role/login").isEmpty());
        assertTrue(TYRSDK.getReportedRoleInfos().isEmpty());
    }

    @Test
    public void switchParamsCancelOrEmptyFieldsKeepTheConfiguredValues() {
        MainActivity a = start();
        AlertDialog dialog = switchDialog(a);
        List<android.widget.EditText> fields = fields(dialog);
        fields.get(0).setText("http://127.0.0.1:1/");
        fields.get(1).setText("3999");
        // Cancel discards the edits.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        dialog = switchDialog(a);
        fields = fields(dialog);
        fields.get(0).setText("");
        fields.get(1).setText("");
        // OK with both fields empty keeps the configured address and from id.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        login(a);
        assertEquals("[onInitSuccess, onLoginSuccess]", events.toString());
        // Login still goes to the original address with from id 3001, so neither the canceled nor
        // the emptied edit took effect.
        assertEquals("3001", ApiServerStub.requests("user/login_verify").get(0).optString("from_id"));
    }
}
