/*
 * Tests payment flows against the stub server: the result query for a saved order, a charge-info
 * failure, the SDK order-state query, channel pay notices, the resend loop for failed notices and
 * the 30-second polling of advert orders. listen() installs a dynamic proxy as SDKManager's game
 * listener; it records each callback name with its arguments in heard and keeps the order passed
 * to onPaySuccess. activity() builds a plain activity, sets up the SDK with it and logs in;
 * newOrder() creates a 600-amount order on the stub. Time is driven by moving the main looper's
 * clock. settle() waits until ThreadManager's request pool is idle, then runs what those requests
 * posted to the main thread.
 */
package com.welvotia.common.service.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.welvotia.channel.AppApplication;
import com.welvotia.channel.api.ChannelApi;
import com.welvotia.common.JHSDK;
import com.welvotia.common.api.ApiClient;
import com.welvotia.common.api.ApiClientTest;
import com.welvotia.common.model.JHOrder;
import com.welvotia.common.model.User;
import com.welvotia.common.service.SDKManager;
import com.welvotia.common.service.advert.AdvertObserverTest;
import com.welvotia.common.service.advert.AdvertSdkObserverImpl;
import com.welvotia.common.service.advert.impl.AdvertEventUtil;
import com.welvotia.common.service.advert.impl.AdvertStatusEnum;
import com.welvotia.common.service.advert.impl.BaseAdvert;
import com.welvotia.common.service.distribute.impl.PlatformCallbackImpl;
import com.welvotia.common.service.pay.order.OrderManager;
import com.welvotia.common.service.pay.order.OrderManagerChannel;
import com.welvotia.demo.MainActivity;
import com.welvotia.stub.server.ApiServerStub;
import com.welvotia.testsupport.TestSupport;
import com.welvotia.utils.ConfigJsonCatchUtil;
import com.welvotia.utils.encode.DataEnCoderUtil;
import com.welvotia.utils.threadpool.ThreadManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class OrderTest {
    /**
     * Each entry is a callback name followed by Arrays.toString of its arguments, for example
     * onPayFailed[-1, message]; a call without arguments is recorded as the bare name.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Set only when onPaySuccess is called.
     */
    private JHOrder paidOrder;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProgram();
        ApiServerStub.settings().put("init_notice", new JSONObject());
    }

    /** The game's listener, as the SDK calls it. */
    private void listen() {
        // Assigned straight to the public mQxsdkListener field; every listener method is answered
        // with null.
        SDKManager.getInstance().mQxsdkListener = (JHSDK.onSDKListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{JHSDK.onSDKListener.class}, (p, m, a) -> {
                    if (m.getName().equals("onPaySuccess")) {
                        paidOrder = (JHOrder) a[0];
                    }
                    // For a method without parameters the proxy receives null arguments, hence the
                    // check.
                    heard.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
                    return null;
                });
    }

    private Activity activity() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Sets up the SDK's common interface with this activity, then logs in with a fixed account
        // so orders can be created.
        SDKManager.getInstance().getCommonInterfaceImpl(a);
        ApiClientTest.login(a, "acc31", "tk31");
        return a;
    }

    private String newOrder(Context c) throws Exception {
        JHOrder order = new JHOrder();
        order.setAmount(600);
        return new JSONObject(ApiClientTest.call(cb -> ApiClient.getInstance(c).orderCreate(order, null, cb)).data)
                .getString("order_id");
    }

    @Test
    public void queryOrderResultAsksTheServerForTheSavedOrder() {
        MainActivity demo = AdvertObserverTest.startDemoLoggedIn().get();
        AdvertObserverTest.tap(demo, 3);
        // Button 3 places an order; the test waits until the stub has issued an order id.
        AdvertObserverTest.advanceUntil(() -> ApiServerStub.lastOrderId() != null);
        String id = ApiServerStub.lastOrderId();
        // queryOrderResult asks about the order saved in the READY_TO_QUERY_PAY pool, so the test
        // waits until the SDK has stored it there.
        TestSupport.waitFor(() -> AdvertEventUtil.loadMap(demo, BaseAdvert.READY_TO_QUERY_PAY).containsKey(id));
        // Installed only now, so heard holds only callbacks caused by queryOrderResult.
        listen();
        Object[] result = new Object[1];
        OrderApi.queryOrderResult(demo, r -> result[0] = r);
        TestSupport.waitFor(() -> result[0] != null);
        // Unpaid order: the result is false and the first callback is onPayFailed with code -1.
        assertEquals(List.of(false, "onPayFailed[-1, 支付失败]"), List.of(result[0], heard.get(0)));

        // Once the stub marks the order paid, the same query answers true and onPaySuccess
        // receives the order with its product name and amount 600.
        ApiServerStub.markPaid(id);
        result[0] = null;
        OrderApi.queryOrderResult(demo, r -> result[0] = r);
        TestSupport.waitFor(() -> result[0] != null);
        assertEquals(true, result[0]);
        assertEquals(List.of(id, "元宝", 600), List.of(paidOrder.getOrderId(), paidOrder.getProductName(), paidOrder.getAmount()));

        heard.clear();
        // sdkPayListener(true) reports success with the stored paid order, and false reports a
        // failure whose message differs from the query's.
        OrderApi.sdkPayListener(true);
        OrderApi.sdkPayListener(false);
        OrderApi.queryCancel(demo, r -> heard.add("cancel " + r));
        // queryCancel passes 0 to its callback before the listener hears another onPayFailed, as
        // the order of this list shows.
        assertEquals(List.of("onPaySuccess[" + paidOrder + "]", "onPayFailed[-1, 未支付]", "cancel 0", "onPayFailed[-1, 未支付]"), heard);
    }

    @Test
    public void orderWithoutAnAnswerFailsWithAToast() throws Exception {
        Activity a = activity();
        JHOrder order = new JHOrder();
        // State is set true first, so the assertion proves that deChargeInfoResult with no answer
        // (null) sets it false and shows the failure toast.
        order.setState(true);
        SDKManager.getInstance().deChargeInfoResult(a, order, null);
        assertEquals(List.of(false, "获取充值信息失败，请稍后再试"), List.of(order.isState(), ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sdkOrderQueryAsksAsDalvotor() throws Exception {
        Activity a = activity();
        JHOrder order = new JHOrder();
        order.setOrderId(newOrder(a));
        order.setUid(User.getInstance().userId);
        OrderManager.getInstance(a).querySdkOrder(order);
        TestSupport.waitFor(() -> ApiServerStub.requests("order/state").size() == 1);
        JSONObject sent = ApiServerStub.requests("order/state").get(0);
        // The order-state request must carry the order id and the channel value "dalvotor".
        assertEquals(List.of(order.getOrderId(), "dalvotor"), List.of(sent.getString("order_id"), sent.getString("channel")));
    }

    @Test
    public void channelOrderNoticeReachesTheServer() throws Exception {
        Activity a = activity();
        // Starts at a value different from the 0 that the second channel's callback must deliver.
        int[] back = {-9};
        for (String channel : new String[]{"yyb", "huawei"}) {
            PlatformCallbackImpl callback = new PlatformCallbackImpl(a, null, new ChannelApi() {
                @Override
                public String getPlatformName() {
                    return channel;
                }
            }, null);
            JSONObject order = new JSONObject().put("order_id", "o-" + channel).put("amount", "600");
            // The first channel uses the one-argument noticeOrder, the second the overload with a
            // result callback; each must post to pay/notice/ followed by its channel name.
            if (channel.equals("yyb")) {
                callback.noticeOrder(order);
            } else {
                callback.noticeOrder(order, r -> back[0] = r);
            }
            TestSupport.waitFor(() -> ApiServerStub.requests("pay/notice/" + channel).size() == 1);
            assertEquals("o-" + channel, ApiServerStub.requests("pay/notice/" + channel).get(0).getString("order_id"));
        }
        TestSupport.waitFor(() -> back[0] == 0);
    }

    @Test
    public void failedNoticeIsResentFiveTimesThreeSecondsApartAndStopsOnSuccess() throws Exception {
        Activity a = activity();
        AtomicInteger count = new AtomicInteger();
        // A local server on the stub's port plus 100 counts requests: n is the zero-based request
        // index, so count holds the number received; only the third request (n == 2) answers code
        // 0, every other one code 1.
        HttpServer server = TestSupport.localServer(ApiServerStub.port() + 100, n -> {
            count.set(n + 1);
            return n == 2 ? "{\"code\":0,\"msg\":\"ok\"}" : "{\"code\":1,\"msg\":\"fail\"}";
        });
        try {
            // api_url is pointed at that server so the notices go there instead of the stub.
            ConfigJsonCatchUtil.setConfigValue("api_url", "http://127.0.0.1:" + (ApiServerStub.port() + 100) + "/");
            OrderManagerChannel.sendOrder(a, "yyb", new JSONObject().put("order_id", "o1"));
            TestSupport.waitFor(() -> count.get() == 2); // the notice, then OrderCircularImpl's first send
            resendsUntil(3, count); // the third answers 0: no more
            // The second notice brings the count from 3 to 5; since no later request gets code 0,
            // resends go from 5 to 10, five of them, and then stop.
            OrderManagerChannel.sendOrder(a, "yyb", new JSONObject().put("order_id", "o2"));
            TestSupport.waitFor(() -> count.get() == 5);
            resendsUntil(10, count);
        } finally {
            // Stopped even when an assertion fails, freeing the port.
            server.stop(0);
        }
    }

    /**
     * For each expected resend, the helper settles, lets 2900 ms of clock pass with no new
     * request, then 100 ms more must bring exactly one, so resends are 3000 ms apart. Once the
     * count reaches last, 10 more seconds must bring nothing.
     */
    private static void resendsUntil(int last, AtomicInteger count) throws Exception {
        while (count.get() < last) {
            int before = count.get();
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
            assertEquals(before, count.get());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TestSupport.waitFor(() -> count.get() == before + 1);
        }
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        settle();
        assertEquals(last, count.get());
    }

    /** Lets the answer to the request just received reach the SDK's callback: no request running, then what they posted run. */
    public static void settle() throws Exception {
        // The private executor of the ThreadManager singleton is read by reflection.
        Field f = ThreadManager.class.getDeclaredField("executor");
        f.setAccessible(true);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) f.get(ThreadManager.getInstance());
        TestSupport.waitFor(() -> requests.getActiveCount() == 0);
        // idle() runs only tasks already due; delayed tasks still wait for the clock to move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void advertOrderIsAskedAfter30sAgainAndFromHistoryUntilPaid() throws Exception {
        Activity a = activity();
        List<Object[]> events = new ArrayList<>();
        AdvertSdkObserverImpl advert = AdvertSdkObserverImpl.getInstance(a);
        advert.registerAdvert((c, s, d) -> events.add(new Object[]{s, d}));
        JHOrder order = new JHOrder();
        order.setOrderId(newOrder(a));
        order.setUid(User.getInstance().userId);
        // checkOrder stores the order under the channel key of the "advert" preferences in encoded
        // form; decoding must show the order id.
        new OrderManagerChannel().checkOrder(a, "yyb", order, advert);
        assertTrue(DataEnCoderUtil.decode(a.getSharedPreferences("advert", 0).getString("yyb", "")).contains(order.getOrderId()));
        // Each 30 seconds of clock must bring exactly one more order/state request for the unpaid
        // order; settling lets each answer come back before the clock moves again.
        for (int asked = 1; asked <= 2; asked++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            int n = asked;
            TestSupport.waitFor(() -> ApiServerStub.requests("order/state").size() == n);
            settle();
        }
        ApiServerStub.markPaid(order.getOrderId());
        // Once the order is paid, checkHistoryAdvertOrder reads the saved orders, and after
        // another 30 seconds the query finds it paid.
        OrderManagerChannel.checkHistoryAdvertOrder(a, "yyb", advert);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestSupport.waitFor(() -> !events.isEmpty());
        assertEquals(AdvertStatusEnum.SDK_PAY_FINISH, events.get(0)[0]);
        assertEquals(order.getOrderId(), ((JSONObject) events.get(0)[1]).getString("order_id"));
        // The channel's saved entry becomes an empty string rather than being removed; a removed
        // key would return the null default.
        assertEquals("", a.getSharedPreferences("advert", 0).getString("yyb", null));
    }
}
