package cn.rallatra.mforce.ui;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.services.LoginService;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.testing.StandInSession;

import standin.SchoolState;
import standin.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Order history for a user logged in through the login service (with the push channel): a
 * finished order that the server pushes lists in the history (the approval: AppJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {

    private ServerStandIn server;
    private Application app;
    private ServiceController<LoginService> service;
    private int logins;
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logins++;
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        // a completed order (status 5) that Zhao Lei sent to Li Ming
        SchoolState.Message order = new SchoolState.Message();
        order.id = "9100";
        order.appId = "10001";
        order.type = "3001";
        order.fromUserId = "1003";
        order.title = "Twenty chairs";
        order.content = new JsonPrimitive("For the hall");
        order.status = "5";
        order.toUserIds.add("1001");
        order.readBy.add("1003");
        order.createTime = "2024-09-02 08:00:00";
        order.body = new JsonObject();
        synchronized (server.state()) {
            server.state().messages.add(order);
        }
        service = Robolectric.buildService(LoginService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        MForceApp.registerLocalReceiver(loginReceiver, "cn.ixdevan.sxyf.action.LOGIN");
        LoginService.login(app, null, "liming", "123456", 0, "device", null);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        for (int i = 0; i < 400 && logins == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, logins);
    }

    @After
    public void tearDown() {
        MForceApp.unregisterLocalReceiver(loginReceiver);
        service.destroy();
        StandInSession.stop(app, server);
    }

    private String storedStatus() throws InterruptedException {
        AppMessage order = AppMessage.findByMsgId(app, "10001", "9100", "1001");
        return order != null ? order.getStatus() : null;
    }

    @Test
    public void aCompletedOrderListsInTheHistory() throws Exception {
        for (int i = 0; i < 1000 && storedStatus() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("5", storedStatus());

        ActivityController<OrderHistoryList> history = Robolectric.buildActivity(OrderHistoryList.class).setup();
        ListView list = (ListView) history.get().findViewById(R.id.list);
        for (int i = 0; i < 500 && list.getCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, list.getCount());
        assertEquals("Twenty chairs", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(android.R.id.text1)).getText().toString());
        history.pause().stop().destroy();
    }
}
