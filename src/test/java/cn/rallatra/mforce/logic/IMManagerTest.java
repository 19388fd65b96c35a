package cn.rallatra.mforce.logic;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.rallatra.mforce.logic.store.ChatMessage;
import cn.rallatra.mforce.logic.store.ChatSession;
import cn.rallatra.mforce.logic.store.DatabaseHelper;
import cn.rallatra.mforce.logic.store.ListMessageDatabaseHelper;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IMManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        UserInfo.getInstance().setUserId(null);
        DatabaseHelper.getInstance(app).close();
        ListMessageDatabaseHelper.getInstance(app).close();
    }

    /** A pushed batch (3010) stores its chat messages; a read receipt (1000) from another client marks them read. */
    @Test
    public void batchIsStoredAndReadReceiptMarksItRead() {
        UserInfo.getInstance().setUserId("1001");
        UserInfo.getInstance().setClientId("1001");
        IMManager im = IMManager.getInstance(app);
        assertTrue(im.processRemoteMessage(MqttMessage.parse("{\"type\":\"3010\",\"fromUserId\":\"1001\",\"content\":["
                + "{\"id\":\"7001\",\"appId\":515151,\"type\":\"3006\",\"parentId\":\"5001\",\"fromUserId\":\"3001\","
                + "\"content\":\"hello\",\"createTime\":\"2026-12-16 10:00:00\"}]}"), "1001"));
        assertEquals(0, ChatMessage.findByMsgContactUser(app, "7001", "Chat_5001", "1001").getStatus());
        assertTrue(im.processRemoteMessage(MqttMessage.parse("{\"type\":\"1000\",\"appId\":515151,\"fromUserId\":\"1001\","
                + "\"fromClientId\":\"pad\",\"content\":[7001]}"), "1001"));
        assertEquals(1, ChatMessage.findByMsgContactUser(app, "7001", "Chat_5001", "1001").getStatus());
    }

    /** A session (3001) that comes in a batch after its unread message counts that message as new. */
    @Test
    public void sessionFromABatchCountsItsUnreadMessage() {
        UserInfo.getInstance().setUserId("1001");
        IMManager im = IMManager.getInstance(app);
        assertTrue(im.processRemoteMessage(MqttMessage.parse("{\"type\":\"3010\",\"fromUserId\":\"3001\",\"content\":["
                + "{\"id\":\"7002\",\"appId\":515151,\"type\":\"3006\",\"parentId\":\"5002\",\"fromUserId\":\"3001\","
                + "\"content\":\"hello\",\"createTime\":\"2026-12-16 10:00:00\"},"
                + "{\"id\":\"5002\",\"appId\":515151,\"type\":\"3001\",\"fromUserId\":\"3001\","
                + "\"toUsers\":[{\"userId\":\"3001\"},{\"userId\":\"1001\"}],\"createTime\":\"2026-12-16 09:00:00\"}]}"), "1001"));
        assertEquals(1, ChatSession.sumNewMsgCount(app, "1001"));
    }
}
