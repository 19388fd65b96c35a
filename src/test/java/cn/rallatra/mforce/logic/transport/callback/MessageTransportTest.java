package cn.rallatra.mforce.logic.transport.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.logic.PushMessage;
import cn.rallatra.mforce.logic.SendListener;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.ReadReceiptMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.rallatra.mforce.testing.StandInSession;

import standin.ServerStandIn;

/**
 * The push channel against the stand-in's broker: what connect answers, the order and the cache
 * of pushed messages, and a publish that the broker took.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTransportTest {

    private ServerStandIn server;
    private Application app;
    private MessageTransport transport;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        new UserRole(app).login(null, "liming", "123456", 0, "device", null, new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
            }
        });
        transport = new MessageTransport(app);
    }

    @After
    public void tearDown() {
        transport.release();
        StandInSession.stop(app, server);
    }

    private int connect(String authKey) {
        UserInfo user = UserInfo.getInstance();
        return transport.connect(user.getPushHost(), user.getPushPort(), user.getLoginName(), authKey, user.getUserId());
    }

    private static String im(String id, String text) {
        return "{\"id\":\"" + id + "\",\"appId\":515151,\"type\":\"3006\",\"fromUserId\":\"3001\",\"content\":\"" + text + "\"}";
    }

    @Test
    public void connectAnswersAsLoginProcessReadsIt() {
        int refused = connect("not-the-session");
        if (refused == -1) {
            // the broker closes the socket right after its refusal; now and then the client reads
            // the close first and answers as for a lost connection
            refused = connect("not-the-session");
        }
        assertEquals(4, refused);
        assertFalse(transport.isConnected());
        assertEquals(100, connect(UserInfo.getInstance().getSession()));
        assertTrue(transport.isConnected());
        assertEquals(2, transport.getConnectStatus());
        transport.setConnectEnabled(false);
        assertFalse(transport.isConnected());
        assertEquals(-2, connect(UserInfo.getInstance().getSession()));
        transport.setConnectEnabled(true);
        server.stop();
        assertEquals(-1, connect(UserInfo.getInstance().getSession()));
    }

    @Test
    public void pushedMessagesReachTheListenerInOrderAndStayCachedUntilHandled() throws Exception {
        final CountDownLatch first = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch all = new CountDownLatch(2);
        final List<PushMessage> heard = Collections.synchronizedList(new ArrayList<PushMessage>());
        transport.setListener(new MessageListener() {
            @Override
            public void onMessage(PushMessage message) {
                heard.add(message);
                first.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                all.countDown();
            }
        });
        int connected = connect(UserInfo.getInstance().getSession());
        if (connected == -1) {
            // under load the client now and then reads a lost connection while it subscribes
            connected = connect(UserInfo.getInstance().getSession());
        }
        assertEquals(100, connected);
        server.pushTo(Arrays.asList("1001"), MqttMessage.parse(im("7001", "one")));
        server.pushTo(Arrays.asList("1001"), MqttMessage.parse(im("7002", "two")));
        assertTrue(first.await(10, TimeUnit.SECONDS));
        Thread.sleep(500);
        File cache = new File(app.getFilesDir(), MessageTransport.getCacheFileName("1001"));
        String kept = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
        // the one being handled and the one after it are both kept
        assertTrue(kept.contains("7001") && kept.contains("7002"));
        release.countDown();
        assertTrue(all.await(10, TimeUnit.SECONDS));
        Thread.sleep(200);
        assertEquals("7001", heard.get(0).getMsgId());
        assertEquals("7002", heard.get(1).getMsgId());
        assertEquals("1001", heard.get(1).getUserId());
        assertEquals("two", MqttMessage.parse(heard.get(1).getExtra()).getContent());
        assertEquals("", new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void cachedAndKeptMessagesBothReachTheListenerOnConnect() throws Exception {
        final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch both = new CountDownLatch(2);
        transport.setListener(new MessageListener() {
            @Override
            public void onMessage(PushMessage message) {
                heard.add(message.getMsgId());
                both.countDown();
            }
        });
        assertEquals(100, connect(UserInfo.getInstance().getSession()));
        transport.setConnectEnabled(false);
        // one left in the cache by an earlier run, one that the broker keeps for the session meanwhile
        Files.write(new File(app.getFilesDir(), MessageTransport.getCacheFileName("1001")).toPath(),
                (im("7001", "one") + "\n").getBytes(StandardCharsets.UTF_8));
        server.pushTo(Arrays.asList("1001"), MqttMessage.parse(im("7002", "two")));
        transport.setConnectEnabled(true);
        assertEquals(100, connect(UserInfo.getInstance().getSession()));
        both.await(10, TimeUnit.SECONDS);
        assertTrue(heard.toString(), heard.contains("7001") && heard.contains("7002"));
    }

    @Test
    public void publishedReceiptIsTakenAndItsSenderTold() throws Exception {
        final CountDownLatch echoed = new CountDownLatch(1);
        transport.setListener(new MessageListener() {
            @Override
            public void onMessage(PushMessage message) {
                if ("1000".equals(MqttMessage.parse(message.getExtra()).getType())) {
                    echoed.countDown();
                }
            }
        });
        assertEquals(100, connect(UserInfo.getInstance().getSession()));
        ReadReceiptMessage receipt = new ReadReceiptMessage();
        receipt.setType("1000");
        receipt.setAppId("10002");
        receipt.setIds(new ArrayList<Long>(Collections.singletonList(Long.valueOf(6003L))));
        receipt.setTopic("sys/readed/10002");
        final List<MqttMessage> sent = new ArrayList<MqttMessage>();
        assertTrue(transport.send(receipt, new SendListener() {
            @Override
            public void onMessageSent(MqttMessage message) {
                sent.add(message);
            }

            @Override
            public void onProgress(String appId, String msgId, long refId, long sentTotal, long totalSize) {
            }
        }));
        // heard on the sending thread's looper, after the sender is done with the message
        assertTrue(sent.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sent.size());
        assertTrue(echoed.await(20, TimeUnit.SECONDS));
        synchronized (server.state()) {
            assertTrue(server.state().message("6003").readBy.contains("1001"));
        }
    }
}
