/*
 * Drives the demo app under Robolectric and checks which advert status events the SDK delivers to
 * a registered observer, in what first-seen order and with what data. Before each test, setUp
 * resets program state and gives the stub server an empty init_notice setting. The public static
 * helpers advanceUntil, startDemoLoggedIn and tap are also used by OrderTest to start the demo,
 * log in and press its buttons. The single test registers the observer before applicationOnCreate
 * so the application-init event is captured. It then logs in, taps three buttons, waits for the
 * order event and tears the activity down to collect lifecycle events.
 */
package com.welvotia.common.service.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.welvotia.channel.AppApplication;
import com.welvotia.common.JHSDK;
import com.welvotia.common.model.JHOrder;
import com.welvotia.common.model.JHRoleData;
import com.welvotia.common.model.User;
import com.welvotia.common.service.advert.impl.AdvertStatusEnum;
import com.welvotia.demo.MainActivity;
import com.welvotia.stub.server.ApiServerStub;
import com.welvotia.testsupport.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class AdvertObserverTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProgram();
        // An empty init_notice object is set on the stub before any SDK call reaches it.
        ApiServerStub.settings().put("init_notice", new JSONObject());
    }

    /** Like TestSupport.waitFor, but moves the clock too (the SDK retries login each second until its channel is up). */
    public static void advanceUntil(BooleanSupplier condition) {
        TestSupport.waitFor(() -> {
            // Each poll first moves the main looper's clock by 500 ms and runs whatever became
            // due, then checks the condition, so at least one step of clock always passes even if
            // the condition already holds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    /** The demo app started, and its login button tapped until the platform user is known. */
    public static ActivityController<MainActivity> startDemoLoggedIn() {
        // setup() moves the activity through create, start and resume before the login tap.
        ActivityController<MainActivity> demo = Robolectric.buildActivity(MainActivity.class).setup();
        tap(demo.get(), 0);
        // Login counts as done only when the user id is non-null and all digits and the stub has
        // recorded at least one login_verify request; an empty or non-numeric id keeps the loop
        // stepping.
        advanceUntil(() -> User.getInstance().userId != null && User.getInstance().userId.matches("\\d+")
                && !ApiServerStub.requests("user/login_verify").isEmpty());
        return demo;
    }

    /**
     * Runs everything already queued on the main looper without moving the clock, so work posted
     * by the click is done before the caller checks state; an unknown id makes findViewById return
     * null and the click throws NullPointerException.
     */
    public static void tap(MainActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void observerReceivesTheSdkEventsWithTheirData() {
        // The observer appends while the test polls with a stream, so the list is synchronized in
        // case those run on different threads.
        List<Object[]> events = Collections.synchronizedList(new ArrayList<>());
        Application app = RuntimeEnvironment.getApplication();
        // Registered before applicationOnCreate so the APPLICATION_INIT event, whose data must be
        // this very Application, is not missed.
        AdvertSdkObserverImpl.getInstance(app).registerAdvert((c, status, data) -> events.add(new Object[]{status, data}));
        JHSDK.getInstance().applicationOnCreate(app);
        ActivityController<MainActivity> demo = startDemoLoggedIn();
        // The assertion below expects role creation, level update and order creation events after
        // login in exactly this order, so the tap order matters.
        tap(demo.get(), 7);
        tap(demo.get(), 9);
        tap(demo.get(), 3);
        advanceUntil(() -> events.stream().anyMatch(e -> e[0] == AdvertStatusEnum.SDK_CREATE_ORDER));
        // Pausing and stopping before destroy gives ON_PAUSE ahead of ON_DESTROY; only ExitTrapped
        // is caught, so any other exception still fails the test.
        demo.pause().stop();
        try {
            demo.destroy();
        } catch (TestSupport.ExitTrapped expected) {
            // the demo ends its process when it is destroyed
        }
        // Keeps the first occurrence of each status in arrival order, so repeats do not disturb
        // the comparison; for example INIT, RESUME, RESUME, LOGIN becomes INIT, RESUME, LOGIN.
        List<AdvertStatusEnum> seen = new ArrayList<>();
        for (Object[] e : events) {
            if (!seen.contains(e[0])) {
                seen.add((AdvertStatusEnum) e[0]);
            }
        }
        assertEquals(List.of(AdvertStatusEnum.APPLICATION_INIT, AdvertStatusEnum.SDK_INIT, AdvertStatusEnum.ON_RESUME,
                AdvertStatusEnum.SDK_LOGIN, AdvertStatusEnum.SDK_USER_ID, AdvertStatusEnum.GAME_CREATE_ROLE,
                AdvertStatusEnum.GAME_UPDATE_LEVEL, AdvertStatusEnum.SDK_CREATE_ORDER, AdvertStatusEnum.ON_PAUSE,
                AdvertStatusEnum.ON_DESTROY), seen);
        // assertSame checks identity: the observer must receive the exact Application instance.
        assertSame(app, data(events, AdvertStatusEnum.APPLICATION_INIT));
        assertEquals(User.getInstance().userId, data(events, AdvertStatusEnum.SDK_LOGIN));
        assertEquals("1", ((JHRoleData) data(events, AdvertStatusEnum.GAME_CREATE_ROLE)).getRoleId());
        // The order the observer saw must carry the id the stub issued last.
        assertEquals(ApiServerStub.lastOrderId(), ((JHOrder) data(events, AdvertStatusEnum.SDK_CREATE_ORDER)).getOrderId());
    }

    /**
     * Returns the data of the first event with this status, comparing the enum by identity, or
     * null if none matched; the casts above pass null through, and their getters would then throw
     * NullPointerException.
     */
    private static Object data(List<Object[]> events, AdvertStatusEnum status) {
        for (Object[] e : events) {
            if (e[0] == status) {
                return e[1];
            }
        }
        return null;
    }
}
