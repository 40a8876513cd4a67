/*
 * Starts the demo MainActivity against the stub server and checks three things. Activation is sent
 * once per install, remembered under the "activate" key in SpUtils, until clearActivate removes
 * it. JHExtend function 3 calls back at once when consent is stored and otherwise opens
 * SecretActivity. Function 201 opens the customer service link only after a role has been
 * reported. setUp removes init_notice so no notice dialog interferes.
 */
package com.welvotia.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.welvotia.channel.AppApplication;
import com.welvotia.common.JHExtend;
import com.welvotia.common.model.QxClientInfo;
import com.welvotia.common.model.User;
import com.welvotia.common.service.secret.SecretActivity;
import com.welvotia.demo.MainActivity;
import com.welvotia.stub.server.ApiServerStub;
import com.welvotia.testsupport.TestSupport;
import com.welvotia.utils.encode.EncoderUtil;
import com.welvotia.utils.encode.EncryptionUtil;
import com.welvotia.utils.storage.SpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Activation, and the SDK's JHExtend functions: user agreement (3) and customer service (201). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class ExtendFunctionsTest {

    /**
     * agreed records whether onSuccess ran; onFailed is ignored, so a failure leaves it false.
     */
    private final boolean[] agreed = new boolean[1];
    private final JHExtend.ExtendCallBack callback = new JHExtend.ExtendCallBack() {
        @Override
        public void onSuccess(Object... params) {
            agreed[0] = true;
        }

        @Override
        public void onFailed(Object... params) {
        }
    };

    @Before
    public void setUp() {
        TestSupport.freshProgram();
        ApiServerStub.settings().remove("init_notice");
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void activationOncePerInstallUntilCleared() {
        MainActivity a = start();
        // The first start stores "true" under "activate" once activation succeeds.
        TestSupport.waitFor(() -> "true".equals(SpUtils.getStringValue(a, "activate")));
        start();
        // After the second start's init has been recorded, the active count must still be one.
        TestSupport.waitFor(() -> ApiServerStub.requests("sdk/init").size() == 2);
        assertEquals(1, ApiServerStub.requests("sdk/active").size());

        // Clearing the flag makes the third start send sdk/active again, for a total of 2.
        SDKManager.getInstance().clearActivate(a);
        start();
        TestSupport.waitFor(() -> ApiServerStub.requests("sdk/active").size() == 2);
    }

    @Test
    public void agreementMissingOpensSecretScreen() {
        MainActivity a = start();
        // No consent is stored, so function 3 opens the secret screen and does not call back.
        JHExtend.getInstance().callFunctionWithParamsCallBack(a, 3, callback);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SecretActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(agreed[0]);
    }

    @Test
    public void agreementGivenCallsBackAtOnce() {
        MainActivity a = start();
        QxClientInfo.setAgreeSecret(a, true);
        JHExtend.getInstance().callFunctionWithParamsCallBack(a, 3, callback);
        assertTrue(agreed[0]);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void customerServiceOpensLinkWithRoleData() throws Exception {
        // signIn logs in, and the view with id 8 reports the role that function 201 needs.
        MainActivity a = HeartbeatTest.signIn(Robolectric.buildActivity(MainActivity.class));
        a.findViewById(8).performClick();
        JHExtend.getInstance().callFunctionWithParamsCallBack(a, 201, null);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        Uri link = open.getData();
        assertEquals("h5api.sdkhost.example", link.getHost());
        assertEquals("/lebian/index", link.getPath());
        // The key is taken from the MD5 of the link's ts value, written twice and passed through
        // getEvenStr; p is decrypted with that key into the sent role data.
        String md5 = EncoderUtil.encodeByMD5(link.getQueryParameter("ts"));
        JSONObject sent = new JSONObject(EncryptionUtil.decrypt(link.getQueryParameter("p"), EncoderUtil.getEvenStr(md5 + md5)));
        assertEquals("1", sent.getString("role_id"));
        assertEquals("角色名", sent.getString("role_name"));
        assertEquals("1", sent.getString("server_id"));
        assertEquals(User.getInstance().userId, sent.getString("user_id"));
    }

    @Test
    public void customerServiceWithoutRoleDataAsksForIt() {
        MainActivity a = start();
        // No role has been reported, so function 201 only shows a toast and opens nothing.
        JHExtend.getInstance().callFunctionWithParamsCallBack(a, 201, null);
        assertEquals("请先上报角色登录信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
