/*
 * Runs the demo's main jobs end to end: init, login, logout, pay, role reports, the exit dialog,
 * switching parameters, real-name and lifecycle forwarding. Each test opens MainActivity through
 * DemoDriver and then taps its buttons. The tests check three things: the requests the
 * ApiServerStub recorded, the calls the TYRSDK channel stub recorded, and the listener events the
 * game received.
 */
package com.welvotia.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.tygrm.sdk.bean.TYRPayGameParams;
import com.tygrm.sdk.core.TYRSDK;
import com.welvotia.channel.AppApplication;
import com.welvotia.common.model.JHOrder;
import com.welvotia.common.model.User;
import com.welvotia.common.service.SDKManager;
import com.welvotia.stub.server.ApiServerStub;
import com.welvotia.testsupport.TestSupport;
import com.welvotia.utils.encode.EncoderUtil;
import com.welvotia.utils.storage.SpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** The demo's jobs (issue 5, items 2-10) as a user drives MainActivity, through the channel bridge and the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class MainActivityJobsTest extends DemoDriver {

    @Before
    public void setUp() {
        TestSupport.freshProgram();
    }

    @Test
    public void initReportsActivationOncePerInstallReadsTheAnswerAndInitsTheChannel() throws Exception {
        MainActivity a = start();
        // Activation is marked done in shared preferences under "activate" once the server's
        // answer is stored.
        TestSupport.waitFor(() -> "true".equals(SpUtils.getStringValue(a, "activate")));
        assertEquals(1, ApiServerStub.requests("sdk/active").size());
        assertEquals(1, ApiServerStub.requests("sdk/init").size());
        String utma = ApiServerStub.requests("sdk/active").get(0).getString("utma"); // one device id per install
        assertFalse(utma.isEmpty());
        assertEquals(utma, ApiServerStub.requests("sdk/init").get(0).getString("utma"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the answer's init_notice
        assertTrue(TYRSDK.getLifecycleCalls().contains("onCreate"));

        TestSupport.freshProgram();  // the app is opened again on the same install
        // The driver's event list outlives the first opening, so it is cleared before the second.
        events.clear();
        start();
        // On the second opening init is sent again but activation is not, and init carries the
        // same utma, so the device id stays with the install.
        assertEquals(1, ApiServerStub.requests("sdk/init").size());
        assertEquals(0, ApiServerStub.requests("sdk/active").size());
        assertEquals(utma, ApiServerStub.requests("sdk/init").get(0).getString("utma"));
    }

    @Test
    public void loginEndsInOnLoginSuccessWithTheServersUser() throws Exception {
        MainActivity a = start();
        // The static ball counter is reset so the wait below counts only the ball shown after this
        // login.
        com.welvotia.platform.SdkApiImpl.flyingBalls = 0;
        login(a);
        TestSupport.waitFor(() -> com.welvotia.platform.SdkApiImpl.flyingBalls == 1); // the platform shows its ball
        assertEquals("[onInitSuccess, onLoginSuccess]", events.toString());
        JSONObject sent = new JSONObject(ApiServerStub.requests("user/login_verify").get(0).getString("data"));
        assertFalse(sent.getString("mbUserId").isEmpty());
        // The User the game receives is the one passed to onLoginSuccess, taken from the recorded
        // arguments.
        User user = (User) args.get("onLoginSuccess")[0];
        assertEquals("100001", user.userId);
        // The user's sign is the MD5 of userId followed by timestamp.
        assertEquals(EncoderUtil.encodeByMD5(user.userId + user.timestamp), user.sign);
        Field guid = MainActivity.class.getDeclaredField("sdkGuid");
        guid.setAccessible(true);
        // The demo also keeps the logged-in user id in its static sdkGuid field.
        assertEquals("100001", guid.get(null));
    }

    @Test
    public void logoutFromAWorkerThreadReachesTheGamesOnLogout() {
        MainActivity a = start();
        login(a);
        tap(a, "退出SDK登陆");
        TestSupport.waitFor(() -> events.contains("onLogout"));
    }

    @Test
    public void payCreatesTheServerOrderThenAsksTheChannelWithIt() throws Exception {
        MainActivity a = start();
        login(a);
        tap(a, "充值1元");
        // The channel's pay params are set only after the server order exists, so waiting on them
        // waits for the whole chain.
        TestSupport.waitFor(() -> TYRSDK.getLastPayParams() != null);
        assertTrue(ShadowToast.showedToast("角色登录、切换后请发送运营统计数据！~"));
        JHOrder order = SDKManager.getInstance().mJHOrder;
        JSONObject sent = ApiServerStub.requests("order/create").get(0);
        // The server gets amount 600 while the channel below gets 6.0, a factor of 100 between the
        // two units.
        assertEquals("600", sent.getString("amount"));
        assertEquals("1202", sent.getString("cp_product_id"));
        assertEquals(order.getCpOrderId(), sent.getString("cp_order_id"));
        assertEquals("1", sent.getString("role_id"));
        assertEquals("1", sent.getString("server_id"));
        TYRPayGameParams pay = TYRSDK.getLastPayParams();
        // The channel's order number is the id the server returned for the created order, not the
        // game's cp order id.
        assertEquals(ApiServerStub.lastOrderId(), pay.getCporder_sn());
        assertEquals(6.0, pay.getAmount(), 0);
        assertEquals("1202", pay.getProduct_id());
        assertEquals("1", pay.getRoleid());
        assertEquals("1", pay.getServerId());
        assertEquals("1", pay.getVip());
        assertEquals("60元宝", pay.getProduct_des());
        shadowOf(Looper.getMainLooper()).idle();
        // Creating the order and handing it to the channel does not by itself tell the game that
        // payment succeeded.
        assertFalse(events.contains("onPaySuccess"));
    }

    @Test
    public void roleButtonsReportTheDemoRoleToServerAndChannel() {
        MainActivity a = start();
        login(a);
        tap(a, "角色等创建");
        // The create button sends both role/add and role/login, which is why role login is the
        // second role/login request.
        TestSupport.waitFor(() -> ApiServerStub.requests("role/login").size() == 1);
        tap(a, "角色登录");
        TestSupport.waitFor(() -> ApiServerStub.requests("role/login").size() == 2);
        tap(a, "角色等级变化");
        TestSupport.waitFor(() -> ApiServerStub.requests("role/level").size() == 1);
        assertEquals(1, ApiServerStub.requests("role/add").size());
        for (String path : new String[]{"role/add", "role/login", "role/level"}) {
            JSONObject role = ApiServerStub.requests(path).get(0);
            assertEquals("1", role.optString("role_id"));
            assertEquals("角色名", role.optString("role_name"));
            assertEquals("1", role.optString("server_id"));
        }
        // Role creation reports CREATE_ROLE and JOIN_SERVER to the channel, and role login a
        // second JOIN_SERVER.
        assertEquals("[CREATE_ROLE, JOIN_SERVER, JOIN_SERVER, UPGRADE]", types());
        assertEquals("角色名", TYRSDK.getReportedRoleInfos().get(0).getRolename());
    }

    @Test
    public void backKeyAsksToConfirmCancelKeepsTheGameConfirmReportsExitAndEndsTheApp() {
        MainActivity a = start();
        login(a);
        tap(a, "角色登录");
        // onKeyDown returns true, so the back key is consumed and the confirmation dialog is shown
        // instead.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出吗", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());

        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        try {
            // Confirming ends the process with status 0, which appears as TestSupport.ExitTrapped
            // thrown while the looper runs.
            shadowOf(Looper.getMainLooper()).idle();
            fail("the app did not end");
        } catch (TestSupport.ExitTrapped e) {
            assertEquals(0, e.status);
        }
        assertTrue(a.isFinishing());
        // Only the role login and the exit are reported, so the canceled first dialog reported
        // nothing.
        assertEquals("[JOIN_SERVER, EXIT]", types());
    }

    @Test
    public void switchParamsOkMakesTheFollowingRequestsUseTheNewAddressAndFromId() {
        MainActivity a = start();
        // The new base address adds a /v2/ path, so later request paths are prefixed with v2/.
        String url = "http://127.0.0.1:" + ApiServerStub.port() + "/v2/";
        AlertDialog dialog = switchDialog(a);
        List<EditText> fields = fields(dialog);
        // The dialog is prefilled with the current server address and from id 3001.
        assertEquals("http://127.0.0.1:" + ApiServerStub.port() + "/", fields.get(0).getText().toString());
        assertEquals("3001", fields.get(1).getText().toString());
        fields.get(0).setText(url);
        fields.get(1).setText("3999");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(a, "登陆");
        TestSupport.waitFor(() -> ApiServerStub.requests("v2/user/login_verify").size() == 1);
        assertEquals("3999", ApiServerStub.requests("v2/user/login_verify").get(0).optString("from_id"));
        // No request goes to the old address after OK.
        assertTrue(ApiServerStub.requests("user/login_verify").isEmpty());
    }

    @Test
    public void realNameIsNotSupportedSoTheDemoLogsIt() {
        MainActivity a = start();
        tap(a, "实名认证");
        // The unsupported feature is only logged under tag "main"; nothing reaches the channel.
        assertTrue(ShadowLog.getLogsForTag("main").stream().anyMatch(l -> l.msg.equals("==========此渠道暂不支持功能")));
    }

    @Test
    public void activityLifecycleReachesTheChannelSdkAndConfigChangeIsOnlyLogged() {
        RuntimeEnvironment.getApplication();
        // The record is cleared after the application exists, so the list below holds only calls
        // from this activity's life.
        TYRSDK.reset();
        MainActivity a = start();
        controller.pause().stop().restart().resume();
        controller.newIntent(new Intent());
        Intent pick = new Intent("com.example.PICK");
        a.startActivityForResult(pick, 5);
        // The result comes back through the activity, which forwards onActivityResult to the
        // channel.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent());
        a.onRequestPermissionsResult(7, new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{0});
        // A configuration change is not forwarded: it is missing from the expected list.
        a.onConfigurationChanged(new Configuration());
        try {
            // Destroying the activity ends the process with status 1, unlike the exit dialog's 0.
            controller.pause().stop().destroy();
            fail("the app did not end");
        } catch (TestSupport.ExitTrapped e) {
            assertEquals(1, e.status);
        }
        // the channel's onCreate comes with its init, after the server's init answer
        assertEquals(Arrays.asList("onStart", "onResume", "onCreate", "onPause", "onStop", "onRestart", "onStart",
                        "onResume", "onNewIntent", "onActivityResult", "onRequestPermissionsResult",
                        "onPause", "onStop", "onDestroy"),
                TYRSDK.getLifecycleCalls());
    }

    @Test
    public void applicationCallbacksReachTheChannelSdk() {
        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        TYRSDK.reset();
        AppApplication app = new AppApplication();
        app.attachBaseContext(base);
        // One attach and one onCreate each record two channel calls, while the configuration
        // change and terminate record one each.
        app.onCreate();
        app.onConfigurationChanged(new Configuration());
        app.onTerminate();
        assertEquals(Arrays.asList("onAppAttachBaseContext", "onAppAttachBaseContext", "onAppCreate", "onAppCreate",
                "onAppConfigurationChanged", "onTerminate"), TYRSDK.getLifecycleCalls());
    }
}
