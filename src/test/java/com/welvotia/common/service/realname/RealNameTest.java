/*
 * Tests the real-name verification flow that SDKManager.showRealNameActivity starts from the
 * logged-in demo: the mode 2 server check, the DalvotorRealNameActivity form it opens, submission
 * with mode 1, the already-verified answer, a server refusal and empty input. Before each test the
 * demo's button 0 is clicked and the clock is advanced in 500 ms steps until a user id is known.
 * The shared callBack stores the first argument of each success or failure in results. Successes
 * are therefore compared as JSON answers, and failures as message text. Forms are built by
 * Robolectric from the intent the demo recorded as started.
 */
package com.welvotia.common.service.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.welvotia.channel.AppApplication;
import com.welvotia.common.JHExtend;
import com.welvotia.common.model.User;
import com.welvotia.common.service.SDKManager;
import com.welvotia.common.service.realname.impl.DalvotorRealNameActivity;
import com.welvotia.demo.MainActivity;
import com.welvotia.stub.server.ApiServerStub;
import com.welvotia.testsupport.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class RealNameTest {
    private MainActivity main;
    private final List<Object> results = new ArrayList<>();
    private final JHExtend.ExtendCallBack callBack = new JHExtend.ExtendCallBack() {
        @Override
        public void onSuccess(Object... objects) {
            // Only the first argument is kept; a call with no arguments would throw
            // ArrayIndexOutOfBoundsException.
            results.add(objects[0]);
        }

        @Override
        public void onFailed(Object... params) {
            results.add(params[0]);
        }
    };

    @Before
    public void logIn() throws Exception {
        TestSupport.freshProgram();
        ApiServerStub.settings().put("init_notice", new JSONObject());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(0).performClick(); // 登陆
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Any non-empty user id ends the wait; unlike AdvertObserverTest's helper, this does
            // not require digits or a login_verify request.
            return User.getInstance().userId != null && !User.getInstance().userId.isEmpty();
        });
    }

    /** Asks the server (mode 2); unless already real-named, the form opens: returns it. */
    private DalvotorRealNameActivity openForm() {
        SDKManager.getInstance().showRealNameActivity(main, callBack);
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can then
        // take it.
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent form = shadowOf(main).getNextStartedActivity();
        // The form is built from that intent, so it receives whatever extras the SDK put there.
        return Robolectric.buildActivity(DalvotorRealNameActivity.class, form).setup().get();
    }

    private void fillAndSubmit(Activity form, String name, String idCard) {
        // The form's root layout is the first child of the content frame; the fields are found by
        // position (child 1 name, child 2 id card, child 3 submit), so a change in layout order
        // breaks this helper.
        ViewGroup root = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(1)).setText(name);
        ((EditText) root.getChildAt(2)).setText(idCard);
        ((Button) root.getChildAt(3)).performClick();
    }

    @Test
    public void formSubmitsAndAlreadyRealNamedAnswersAtOnce() throws Exception {
        DalvotorRealNameActivity form = openForm();
        // The first realname request, sent when the form is opened, carries mode 2.
        assertEquals("2", ApiServerStub.requests("user/realname").get(0).getString("mode"));
        fillAndSubmit(form, "张三", "110101199001011234");
        TestSupport.waitFor(() -> !results.isEmpty());
        // The second request is the submission, with mode 1, the typed name and the logged-in user
        // id; success answers code 0 and finishes the form.
        JSONObject sent = ApiServerStub.requests("user/realname").get(1);
        assertEquals("1", sent.getString("mode"));
        assertEquals("张三", sent.getString("real_name"));
        assertEquals(User.getInstance().userId, sent.getString("user_id"));
        assertEquals(0, ((JSONObject) results.get(0)).getInt("code"));
        assertTrue(form.isFinishing());

        // Asking again answers at once with a message and starts no new form, so the next started
        // activity is null.
        SDKManager.getInstance().showRealNameActivity(main, callBack);
        TestSupport.waitFor(() -> results.size() == 2);
        assertEquals("已经进行过实名认证，无需多次认证", ((JSONObject) results.get(1)).getString("msg"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void refusalReportsTheServersMessageAndKeepsTheForm() {
        DalvotorRealNameActivity form = openForm();
        ApiServerStub.resetState(); // the server no longer knows the user
        fillAndSubmit(form, "张三", "110101199001011234");
        TestSupport.waitFor(() -> !results.isEmpty());
        // The server's refusal message goes both to the callback and to a toast, and the form
        // stays open.
        assertEquals("用户不存在", results.get(0));
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void emptyFieldShowsToastAndSendsNothing() {
        DalvotorRealNameActivity form = openForm();
        // An id of a single space counts as empty: a toast asks for both fields, no request beyond
        // the opening one is sent and the callback is not called.
        fillAndSubmit(form, "张三", " ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请填写真实姓名和身份证号码", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ApiServerStub.requests("user/realname").size());
        assertTrue(results.isEmpty());
    }
}
