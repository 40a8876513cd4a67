/*
 * Checks the heartbeat that a role login starts when the init answer turns it on. A RecordingTimer
 * is placed in HeartbeatApi's static timer field by reflection and records each scheduled task and
 * delay instead of waiting. The test then runs a task by hand to check the next beat, and destroys
 * the activity to check the timer is cancelled. Other cases cover open_heartbeat 0, which sends
 * nothing, and a role without a server id, which beats under the app label. signIn is shared with
 * ExtendFunctionsTest.
 */
package com.welvotia.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;

import com.welvotia.channel.AppApplication;
import com.welvotia.common.JHSDK;
import com.welvotia.common.model.JHRoleData;
import com.welvotia.common.model.User;
import com.welvotia.common.service.heartbeat.HeartbeatApi;
import com.welvotia.demo.MainActivity;
import com.welvotia.stub.server.ApiServerStub;
import com.welvotia.testsupport.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/** The heartbeat a role login starts when the init answer turns it on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class HeartbeatTest {

    /** Takes the heartbeat Timer's place: keeps what is scheduled instead of waiting for minutes. */
    static class RecordingTimer extends Timer {
        /**
         * CopyOnWriteArrayList lets the polling test thread read these while the scheduling thread
         * adds to them.
         */
        final List<Long> delays = new CopyOnWriteArrayList<>();
        final List<TimerTask> tasks = new CopyOnWriteArrayList<>();
        boolean cancelled;

        RecordingTimer() {
            // A daemon Timer thread does not keep the JVM alive. Nothing runs on it, since the
            // delayed schedule overload is overridden.
            super(true);
        }

        @Override
        public void schedule(TimerTask task, long delay) {
            tasks.add(task);
            delays.add(delay);
        }

        @Override
        public void cancel() {
            cancelled = true;
            super.cancel();
        }
    }

    @Before
    public void setUp() {
        TestSupport.freshProgram();
        // realPi is static and would carry over between tests; the last test expects no real_pi in
        // the beat.
        HeartbeatApi.realPi = "";
        ApiServerStub.settings().remove("init_notice");
    }

    /** Taps 登陆 and waits for the verified user; login re-posts itself each second until the channel is ready. */
    static MainActivity signIn(ActivityController<MainActivity> c) {
        MainActivity a = c.setup().get();
        // View id 0 is the login button.
        a.findViewById(0).performClick();
        TestSupport.waitFor(() -> {
            // Each poll advances the main looper one second so the self-re-posting login can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !TextUtils.isEmpty(User.getInstance().sign); // the server's answer, not the channel's
        });
        return a;
    }

    @Test
    public void roleLoginBeatsAndReschedulesUntilDestroy() throws Exception {
        // real_pi in the init answer must appear in the heartbeat body.
        ApiServerStub.settings().put("real_pi", "pi-7");
        RecordingTimer timer = new RecordingTimer();
        Field f = HeartbeatApi.class.getDeclaredField("timer");
        f.setAccessible(true);
        // The field is static, so null is passed as the target.
        f.set(null, timer);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        signIn(c).findViewById(8).performClick();
        TestSupport.waitFor(() -> timer.delays.size() == 1);
        // The first beat is rescheduled after 5 × 60 × 1000 = 300000 ms, five minutes.
        assertEquals(5 * 60 * 1000L, (long) timer.delays.get(0));
        JSONObject beat = ApiServerStub.requests("user/heartbeat").get(0);
        User u = User.getInstance();
        assertEquals(u.userId, beat.getString("user_id"));
        // guid is sent as the user id itself.
        assertEquals(u.userId, beat.getString("guid"));
        assertEquals("1", beat.getString("server_id"));
        assertEquals(u.timestamp, beat.getString("login_time"));
        assertEquals("pi-7", beat.getString("real_pi"));

        // Running the recorded task stands in for the timer firing. It must send a second beat
        // with the same login_time and schedule again.
        timer.tasks.get(0).run();
        TestSupport.waitFor(() -> timer.delays.size() == 2);
        assertEquals(u.timestamp, ApiServerStub.requests("user/heartbeat").get(1).getString("login_time"));
        try {
            c.destroy();
        } catch (TestSupport.ExitTrapped e) {
            // onDestroy ends the app
        }
        assertTrue(timer.cancelled);
    }

    @Test
    public void heartbeatOffSendsNothing() throws Exception {
        ApiServerStub.settings().put("open_heartbeat", 0);
        signIn(Robolectric.buildActivity(MainActivity.class)).findViewById(8).performClick();
        TestSupport.waitFor(() -> !ApiServerStub.requests("role/login").isEmpty());
        assertTrue(ApiServerStub.requests("user/heartbeat").isEmpty());
    }

    @Test
    public void roleWithoutServerIdBeatsUnderAppLabel() throws Exception {
        // An interval of 0 here keeps the schedule from using a real Timer.
        ApiServerStub.settings().put("heartbeat_interval", 0); // no real Timer left behind
        MainActivity a = signIn(Robolectric.buildActivity(MainActivity.class));
        JHRoleData role = new JHRoleData();
        role.setRoleId("2");
        role.setVipLevel("0");
        role.setUserMoney("0");
        // This role sets no server id.
        JHSDK.getInstance().roleLogin(a, role);
        TestSupport.waitFor(() -> !ApiServerStub.requests("user/heartbeat").isEmpty());
        JSONObject beat = ApiServerStub.requests("user/heartbeat").get(0);
        // Without a server id, the beat uses the app label "SDK Demo" as server_id.
        assertEquals("SDK Demo", beat.getString("server_id"));
        // real_pi stays out of the beat because it was reset to empty in setUp.
        assertFalse(beat.has("real_pi"));
    }
}
