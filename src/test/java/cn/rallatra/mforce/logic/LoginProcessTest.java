package cn.rallatra.mforce.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.services.LoginService;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.store.ChatMessage;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.UserInfo2;
import cn.rallatra.mforce.testing.LocalServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import cn.rallatra.mforce.testing.StandInSession;

import standin.ServerStandIn;

/**
 * The session as the program runs it: the LoginService (started as MForceApp starts it) logs in
 * through LoginProcess against the server stand-in and keeps the push channel to its broker.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginProcessTest {

    private ServerStandIn server;
    private Application app;
    private ServiceController<LoginService> controller;
    private LoginService service;
    private final List<Intent> logins = new ArrayList<Intent>();
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logins.add(intent);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        // MForceApp.onCreate asked for the service; Android creates it so
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LoginService.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildService(LoginService.class, started).create().startCommand(0, 1);
        service = controller.get();
        MForceApp.registerLocalReceiver(loginReceiver, "cn.ixdevan.sxyf.action.LOGIN");
        MForceApp.registerLocalReceiver(loginReceiver, "cn.ixdevan.sxyf.action.EXPERIENCE_LOGIN");
    }

    @After
    public void tearDown() {
        MForceApp.unregisterLocalReceiver(loginReceiver);
        controller.destroy();
        StandInSession.stop(app, server);
    }

    /** Hands the service the command that a screen's call started. */
    private void deliverCommand() {
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
    }

    private void login(String loginName, String password) {
        LoginService.login(app, null, loginName, password, 0, "device", null);
        deliverCommand();
    }

    /** Runs the main looper until the condition holds (or 40 seconds pass: the push connection can be slow on a loaded machine). */
    private boolean await(Condition condition) throws InterruptedException {
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private interface Condition {
        boolean holds();
    }

    private final Condition loggedIn = new Condition() {
        @Override
        public boolean holds() {
            return !logins.isEmpty();
        }
    };

    private final Condition pushConnected = new Condition() {
        @Override
        public boolean holds() {
            return service.getTransport().isConnected();
        }
    };

    @Test
    public void goodLoginBroadcastsTheUserAndConnectsThePushChannel() throws Exception {
        login("liming", "123456");
        assertTrue(await(loggedIn));
        Intent intent = logins.get(0);
        assertEquals(1, intent.getIntExtra("result_code", -1));
        assertEquals("1001", intent.getStringExtra("login_user_id"));
        UserInfo2 user = LoginProcess.getUserInfo(intent);
        assertNotNull(user);
        assertTrue(await(pushConnected));
        assertEquals("1001", UserInfo.getInstance().getUserId());
    }

    @Test
    public void experienceLoginEntersADemoAccountOfTheServer() throws Exception {
        LoginService.experienceLogin(app, "chenhua", "school", "123456", System.currentTimeMillis() + 3600000L, null);
        deliverCommand();
        assertTrue(await(loggedIn));
        Intent intent = logins.get(0);
        assertEquals("cn.ixdevan.sxyf.action.EXPERIENCE_LOGIN", intent.getAction());
        assertEquals(1, intent.getIntExtra("result_code", -1));
        assertEquals("3001", intent.getStringExtra("login_user_id"));
        assertTrue(await(pushConnected));
    }

    @Test
    public void expiredTrialIsRefused() throws Exception {
        LoginService.experienceLogin(app, "chenhua", "school", "123456", System.currentTimeMillis() - 1000L, null);
        deliverCommand();
        assertTrue(await(loggedIn));
        assertEquals(0, logins.get(0).getIntExtra("result_code", -1));
        assertFalse(UserRole.isLoggedIn(app));
        assertFalse(service.getTransport().isConnected());
    }

    @Test
    public void refusedPushLogsInAgainAtMostTwice() throws Exception {
        // a server whose sessions the broker does not know: every connect is refused (4)
        LocalServer http = new LocalServer();
        try {
            http.answer(200, "{\"resultCode\":1,\"userData\":{\"id\":\"1001\",\"tokenId\":\"unknown\","
                    + "\"userInfo\":{\"userId\":1001,\"loginName\":\"liming\",\"initialized\":true},"
                    + "\"channelServer\":{\"uri\":\"tcp://" + server.pushHost() + ":" + server.pushPort() + "\"}}}");
            login("liming", "123456");
            assertTrue(await(new Condition() {
                @Override
                public boolean holds() {
                    return logins.size() >= 3;
                }
            }));
            Thread.sleep(2000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, logins.size());
            assertEquals(3, http.requests.size());
            assertFalse(service.getTransport().isConnected());
        } finally {
            http.stop();
        }
    }

    @Test
    public void sessionThatTheServerEndedIsLoggedInAgain() throws Exception {
        login("liming", "123456");
        assertTrue(await(pushConnected));
        final String token = UserInfo.getInstance().getSession();
        // the server restarts on its ports and knows no session: the reconnect is refused (4)
        int http = server.httpPort();
        int push = server.pushPort();
        server.stop();
        server = new ServerStandIn();
        server.start("stubs/server/school.json", http, push);
        assertTrue(await(new Condition() {
            @Override
            public boolean holds() {
                String now = UserInfo.getInstance().getSession();
                return service.getTransport().isConnected() && now != null && !now.equals(token);
            }
        }));
        synchronized (server.state()) {
            assertNotNull(server.state().session(UserInfo.getInstance().getSession()));
        }
    }

    @Test
    public void writtenMessageGoesToTheServerAndIsKeptUnderItsId() throws Exception {
        login("liming", "123456");
        assertTrue(await(pushConnected));
        MqttMessage notice = new MqttMessage();
        notice.setAppId("10002");
        notice.setType("3001");
        notice.setTitle("Sports day");
        final String localId = MessageManager.getInstance(app).buildMessage(notice, null);
        assertEquals(-12, AppMessage.queryLocalStatus(app, "10002", localId, "1001"));
        assertTrue(cn.rallatra.mforce.utils.ChatSender.send("10002", localId));
        final String[] stored = new String[1];
        assertTrue(await(new Condition() {
            @Override
            public boolean holds() {
                synchronized (server.state()) {
                    for (standin.SchoolState.Message m : server.state().messages) {
                        if ("Sports day".equals(m.title) && "1001".equals(m.fromUserId)) {
                            stored[0] = m.id;
                        }
                    }
                }
                // the copy kept while sending gave way to the server's
                return stored[0] != null && AppMessage.queryLocalStatus(app, "10002", stored[0], "1001") == -11
                        && AppMessage.queryLocalStatus(app, "10002", localId, "1001") == 0;
            }
        }));
    }

    @Test
    public void pushedMessagesReachTheStoreAndLogoutEndsTheSession() throws Exception {
        login("liming", "123456");
        assertTrue(await(pushConnected));
        String token = UserInfo.getInstance().getSession();
        server.pushTo(Arrays.asList("1001"), MqttMessage.parse(
                "{\"id\":\"7001\",\"appId\":515151,\"type\":\"3006\",\"parentId\":\"5001\",\"fromUserId\":\"3001\",\"content\":\"hello\"}"));
        server.pushTo(Arrays.asList("1001"), MqttMessage.parse(
                "{\"id\":\"7002\",\"appId\":10002,\"type\":\"3001\",\"fromUserId\":\"3001\",\"title\":\"Notice\"}"));
        assertTrue(await(new Condition() {
            @Override
            public boolean holds() {
                return ChatMessage.findByMsgAndUser(app, "7001", "1001") != null
                        && AppMessage.queryLocalStatus(app, "10002", "7002", "1001") == -10;
            }
        }));
        assertEquals(0, ChatMessage.findByMsgAndUser(app, "7001", "1001").getStatus());
        // read on another client: the receipt marks the notice read here
        server.pushTo(Arrays.asList("1001"), MqttMessage.parse(
                "{\"type\":\"1000\",\"appId\":10002,\"fromUserId\":\"1001\",\"content\":[7002]}"));
        assertTrue(await(new Condition() {
            @Override
            public boolean holds() {
                return AppMessage.queryLocalStatus(app, "10002", "7002", "1001") == -11;
            }
        }));

        final List<Intent> logouts = new ArrayList<Intent>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logouts.add(intent);
            }
        }, new android.content.IntentFilter("cn.ixdevan.sxyf.action.USER_LOGOUT_SENT"));
        LoginService.logout(app);
        deliverCommand();
        assertTrue(await(new Condition() {
            @Override
            public boolean holds() {
                return !logouts.isEmpty() && !UserRole.isLoggedIn(app);
            }
        }));
        assertFalse(service.getTransport().isConnected());
        Thread.sleep(300);
        synchronized (server.state()) {
            assertNull(server.state().session(token));
        }
    }
    /** A comment written while no sender runs is kept as a draft, and goes out whole once the push channel is back. */
    @Test
    public void unsentCommentIsADraftResentWholeOnConnect() throws Exception {
        login("liming", "123456");
        assertTrue(await(pushConnected));
        controller.destroy();
        MqttMessage comment = new MqttMessage();
        comment.setAppId("10002");
        comment.setType("3001");
        comment.setTitle("Bring a hat");
        MessageManager manager = MessageManager.getInstance(app);
        String localId = manager.buildMessage(comment, null);
        try {
            cn.rallatra.mforce.utils.ChatSender.send("10002", localId);
            fail();
        } catch (IllegalStateException e) {
            // as ContactFeedFragment keeps a comment that can't be sent
            manager.saveOffline("10002", localId, "1001");
        }
        controller = Robolectric.buildService(LoginService.class).create().startCommand(0, 3);
        service = controller.get();
        login("liming", "123456");
        assertTrue(await(new Condition() {
            @Override
            public boolean holds() {
                synchronized (server.state()) {
                    for (standin.SchoolState.Message m : server.state().messages) {
                        if ("Bring a hat".equals(m.title) && "1001".equals(m.fromUserId) && "3001".equals(m.type)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }));
    }
}
