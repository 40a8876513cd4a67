/*
 * Tests the advert event pools kept by BaseAdvert: events cached under a pool key, re-sent or
 * re-queried by checkCacheEvent, pruned by checkSuccessCacheAndDeleteOldEvent, and removed after
 * an inquiry. Before each test, setUp resets program state, sets up the common interface with the
 * application, starts AdvertEventUtil's thread pool and registers an observer. The observer
 * records each event as its status, a space and its data. Pool contents are read back through
 * AdvertEventUtil.loadMap, and since the work runs off the test thread the tests poll with
 * TestSupport.waitFor. Answers come from ApiServerStub or, in the last test, from a substituted
 * ApiClient.
 */
package com.welvotia.common.service.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welvotia.channel.AppApplication;
import com.welvotia.common.api.ApiClient;
import com.welvotia.common.api.ApiClientTest;
import com.welvotia.common.model.JHOrder;
import com.welvotia.common.service.SDKManager;
import com.welvotia.common.service.advert.impl.AdvertEventUtil;
import com.welvotia.common.service.advert.impl.AdvertStatusEnum;
import com.welvotia.common.service.advert.impl.BaseAdvert;
import com.welvotia.common.service.pay.OrderTest;
import com.welvotia.stub.server.ApiServerStub;
import com.welvotia.testsupport.TestSupport;
import com.welvotia.utils.callback.Callback1;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class AdvertPoolsTest {
    /**
     * JUnit creates a fresh test instance per method, so these fields start empty for each test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the observer may append while the test thread polls and reads.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        TestSupport.freshProgram();
        // Called for its side effect of setting up the SDK with this context; the returned object
        // is not used.
        SDKManager.getInstance().getCommonInterfaceImpl(app);
        // The advert thread pool is started before any pool check is made.
        AdvertEventUtil.initThreadPool();
        AdvertSdkObserverImpl.getInstance(app).registerAdvert((c, status, data) -> events.add(status + " " + data));
    }

    /**
     * Creates a 600-amount order through the real ApiClient against the stub, blocking in
     * ApiClientTest.call, and returns order_id from the response data; data without order_id makes
     * getString throw JSONException.
     */
    private String newOrder() throws Exception {
        JHOrder order = new JHOrder();
        order.setAmount(600);
        return new JSONObject(ApiClientTest.call(cb -> ApiClient.getInstance(app).orderCreate(order, null, cb)).data)
                .getString("order_id");
    }

    @Test
    public void doneEventsAreRemovedAndOldOnesDropped() throws Exception {
        // Seconds since the epoch, the unit of the time field stored in each event.
        long now = System.currentTimeMillis() / 1000;
        // 'old' is 3*24*3600 + 60 = 259260 seconds old, just past three days, which pruning is
        // expected to drop; 'new' is one hour old and must stay.
        BaseAdvert.setCacheEvent(app, "old", new JSONObject().put("time", now - 3 * 24 * 3600 - 60).toString(), BaseAdvert.SUCCESS_REPORTED_PAY);
        BaseAdvert.setCacheEvent(app, "new", new JSONObject().put("time", now - 3600).toString(), BaseAdvert.SUCCESS_REPORTED_PAY);
        // The same key also goes into the pay-query pool, so the inquiry below can show it leaves
        // that pool.
        BaseAdvert.setCacheEvent(app, "new", "{}", BaseAdvert.READY_TO_QUERY_PAY);
        BaseAdvert.checkSuccessCacheAndDeleteOldEvent(app, BaseAdvert.SUCCESS_REPORTED_PAY);
        TestSupport.waitFor(() -> !AdvertEventUtil.loadMap(app, BaseAdvert.SUCCESS_REPORTED_PAY).containsKey("old"));
        assertTrue(AdvertEventUtil.loadMap(app, BaseAdvert.SUCCESS_REPORTED_PAY).containsKey("new"));

        // The sentinel "none" tells "not called yet" apart from a callback that passes null.
        Object[] answer = {"none"};
        // 'new' is already in the reported-success pool, so the inquiry is expected to answer null
        // and drop 'new' from the query pool.
        new BaseAdvert().apiPayInqueryRequest(app, new JSONObject().put("order_id", "new"), d -> answer[0] = d);
        TestSupport.waitFor(() -> answer[0] == null);
        assertFalse(AdvertEventUtil.loadMap(app, BaseAdvert.READY_TO_QUERY_PAY).containsKey("new"));
    }

    @Test
    public void pendingEventsAreReportedAgainOrAskedAgain() throws Exception {
        BaseAdvert.setCacheEvent(app, "u1", new JSONObject().put("register_uuid", "u1").toString(), BaseAdvert.READY_TO_QUERY_REGISTER);
        BaseAdvert.checkCacheEvent(app, BaseAdvert.READY_TO_QUERY_REGISTER);
        TestSupport.waitFor(() -> !events.isEmpty());
        // A re-reported register event carries its cached JSON with isRepeat true appended after
        // register_uuid.
        assertEquals(AdvertStatusEnum.SDK_REGISTER + " {\"register_uuid\":\"u1\",\"isRepeat\":true}", events.get(0));

        ApiClientTest.login(app, "acc21", "tk21");
        String paid = newOrder();
        String unpaid = newOrder();
        // Only one order is marked paid, but both ids are put into the pay-query pool.
        ApiServerStub.markPaid(paid);
        for (String id : new String[]{paid, unpaid}) {
            BaseAdvert.setCacheEvent(app, id, new JSONObject().put("order_id", id).toString(), BaseAdvert.READY_TO_QUERY_PAY);
        }
        // Cleared so only events from the pay check are compared.
        events.clear();
        BaseAdvert.checkCacheEvent(app, BaseAdvert.READY_TO_QUERY_PAY);
        TestSupport.waitFor(() -> ApiServerStub.requests("order/query").size() == 2);
        TestSupport.waitFor(() -> !events.isEmpty());
        // Both orders were queried, yet the list must hold exactly one entry, the paid order's
        // SDK_PAY_FINISH with isRepeat true; an event for the unpaid order would make it fail.
        assertEquals(List.of(AdvertStatusEnum.SDK_PAY_FINISH + " {\"order_id\":\"" + paid + "\",\"isRepeat\":true}"), events);
    }

    @Test
    public void unpaidOrderLeavesThePayPoolAndAQueryAnsweredWithoutDataKeepsIt() throws Exception {
        ApiClientTest.login(app, "acc22", "tk22");
        String unpaid = newOrder();
        BaseAdvert.setCacheEvent(app, unpaid, new JSONObject().put("order_id", unpaid).toString(), BaseAdvert.READY_TO_QUERY_PAY);
        // The stub refuses order/query with a message, so the answer reaching the SDK has no data.
        ApiServerStub.settings().put("refuse", new JSONObject().put("order/query", "服务繁忙"));
        BaseAdvert.checkCacheEvent(app, BaseAdvert.READY_TO_QUERY_PAY);
        TestSupport.waitFor(() -> ApiServerStub.requests("order/query").size() == 1);
        OrderTest.settle(); // the refusal, with no data, reaches the callback
        // A refusal without data leaves the event in the pool for a later check.
        assertTrue(AdvertEventUtil.loadMap(app, BaseAdvert.READY_TO_QUERY_PAY).containsKey(unpaid));
        ApiServerStub.settings().remove("refuse");
        BaseAdvert.checkCacheEvent(app, BaseAdvert.READY_TO_QUERY_PAY);
        // With the refusal removed, the next check reaches the stub, which knows the order as
        // unpaid, and the event leaves the pool.
        TestSupport.waitFor(() -> !AdvertEventUtil.loadMap(app, BaseAdvert.READY_TO_QUERY_PAY).containsKey(unpaid));
    }

    @Test
    public void inquiryWithoutAnAnswerCallsBackNullAndIsAskedAgain() throws Exception {
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        // The static appClient field is replaced by reflection, so ApiClient.getInstance returns
        // the subclass below.
        java.lang.reflect.Field client = ApiClient.class.getDeclaredField("appClient");
        client.setAccessible(true);
        client.set(null, new ApiClient(app) { // the ad server answers an error without data, then no JSON
            @Override
            public void apiAdConvertInqueryRequest(String type, HashMap<String, Object> data, Callback1<String> callback) {
                asked.add(type);
                // The answer alternates by call count after the add: calls 1 and 3 get an error
                // JSON without data, calls 2 and 4 get a body that is not JSON.
                callback.onCallBack(asked.size() % 2 == 1 ? "{\"code\":500,\"msg\":\"busy\"}" : "Bad Gateway");
            }
        });
        List<Object> answers = Collections.synchronizedList(new ArrayList<>());
        // Calls 0 and 1 ask about a register event and calls 2 and 3 about an order; each call
        // waits for its own answer before the next starts, so the alternation lines up with the
        // loop.
        for (int i = 0; i < 4; i++) {
            JSONObject event = i < 2 ? new JSONObject().put("register_uuid", "u9") : new JSONObject().put("order_id", "o9");
            if (i < 2) {
                new BaseAdvert().apiRegisterInqueryRequest(app, event, answers::add);
            } else {
                new BaseAdvert().apiPayInqueryRequest(app, event, answers::add);
            }
            // Copied into an effectively final local so the lambda can capture it.
            int n = i + 1;
            TestSupport.waitFor(() -> answers.size() == n);
        }
        assertEquals(List.of("register", "register", "pay", "pay"), asked);
        // Both kinds of answer, the error without data and the unparsable body, must reach the
        // callback as null.
        assertEquals(Collections.nCopies(4, null), answers);
    }
}
