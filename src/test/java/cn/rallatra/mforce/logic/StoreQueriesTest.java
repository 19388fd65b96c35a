package cn.rallatra.mforce.logic;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import cn.rallatra.mforce.logic.store.CompanyProperties;
import cn.rallatra.mforce.logic.store.CompanyUri;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactCheckContract;
import cn.rallatra.mforce.logic.store.ContactQuery;
import cn.rallatra.mforce.logic.store.ContactQuery2;
import cn.rallatra.mforce.logic.store.ContactTable;
import cn.rallatra.mforce.logic.store.ContactsUri;
import cn.rallatra.mforce.logic.store.DatabaseHelper;
import cn.rallatra.mforce.logic.store.ListMessageDatabaseHelper;
import cn.rallatra.mforce.logic.store.MessageContract;
import cn.rallatra.mforce.logic.store.MsgMemberUri;
import cn.rallatra.mforce.logic.store.TimeEventMessage;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreQueriesTest {

    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    @After
    public void tearDown() {
        DatabaseHelper.getInstance(app).close();
        ListMessageDatabaseHelper.getInstance(app).close();
    }

    private void message(String msgId, String parentMsgId, String status, int localStatus, long created) {
        ContentValues values = new ContentValues();
        values.put("msgId", msgId);
        values.put("appId", "a1");
        values.put("userId", "u1");
        values.put("parentMsgId", parentMsgId);
        values.put("type", "3001");
        values.put("status", status);
        values.put("localStatus", localStatus);
        values.put("createTimestamp", created);
        values.put("lastModifyTimestamp", created);
        resolver.insert(MessageContract.CONTENT_URI, values);
    }

    private void member(String msgId, String memberUserId, String memberType) {
        ContentValues values = new ContentValues();
        values.put("msgId", msgId);
        values.put("appId", "a1");
        values.put("userId", "u1");
        values.put("memberUserId", memberUserId);
        values.put("memberType", memberType);
        values.put("status", "1");
        resolver.insert(MsgMemberUri.CONTENT_URI, values);
    }

    @Test
    public void listsCountUnreadRepliesAndKeepFinishedApart() {
        message("m1", null, "1", 0, 100);
        message("r1", "m1", "1", -10, 110);
        message("r2", "m1", "1", -10, 120);
        message("r3", "m1", "d", -10, 130);
        message("m2", null, "7", 0, 200);
        message("m3", null, "d", 0, 300);

        Cursor current = MessageQuery.queryCurrent(app, new String[]{"AppMsg.msgId", "Statictics.unreadCount"},
                "a1", "u1", null, "AppMsg.createTimestamp DESC");
        assertEquals(1, current.getCount());
        current.moveToFirst();
        assertEquals("m1", current.getString(0));
        assertEquals(2, current.getInt(1));
        current.close();

        Cursor history = MessageQuery.queryHistory(app, new String[]{"AppMsg.msgId"}, "a1", "u1", null, null);
        history.moveToFirst();
        assertEquals("m2", history.getString(0));
        assertEquals(1, history.getCount());
        history.close();

        Cursor page = MessageQuery.queryReplies(app, new String[]{"AppMsg.msgId"}, "a1", "m1", "u1",
                "AppMsg.createTimestamp DESC", 125, 1);
        assertEquals(1, page.getCount());
        page.moveToFirst();
        assertEquals("r2", page.getString(0));
        page.close();

        assertTrue(MessageQuery.isReplyEnabled(app, "m1", "a1", "u1"));
        assertFalse(MessageQuery.isReplyEnabled(app, "m2", "a1", "u1"));
    }

    @Test
    public void memberQueriesFollowTheMemberRows() {
        message("m1", null, "1", 0, 100);
        message("m2", null, "7", 0, 200);
        message("m3", null, "1", 0, 300);
        member("m1", "t1", "to");
        member("m2", "t1", "to");
        member("m3", "t1", "creator");
        member("m3", "u1", "to");

        assertEquals(1, MessageQuery.countMessages(app, "a1", "t1", "to", true, "u1"));
        assertEquals(1, MessageQuery.countMessages(app, "a1", "t1", "to", false, "u1"));
        Cursor both = MessageQuery.queryByContact(app, new String[]{"AppMsg.msgId"}, "a1", "t1", "u1", null);
        both.moveToFirst();
        assertEquals("m3", both.getString(0));
        assertEquals(1, both.getCount());
        both.close();
    }

    @Test
    public void pickedContactsAreReplacedInOneBatch() throws Exception {
        for (String station : new String[]{"s1", "s2"}) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            operations.add(ContentProviderOperation.newDelete(ContactTable.CONTENT_URI)
                    .withSelection("appId=? AND contactType=? AND userId=?", new String[]{"a1", "3", "u1"}).build());
            ContactQuery picked = new ContactQuery();
            picked.setAppId("a1");
            picked.setContactId(station);
            picked.setUserId("u1");
            picked.setContactType(3);
            ContentValues values = new ContentValues();
            picked.toValues(values);
            operations.add(ContentProviderOperation.newInsert(ContactTable.CONTENT_URI).withValues(values).build());
            resolver.applyBatch("cn.ixdevan.sxyf", operations);
        }
        assertArrayEquals(new String[]{"s2"}, ContactQuery.queryIds(app, "a1", "u1", 3, null, null));
        assertNull(ContactQuery.queryIds(app, "a1", "u1", 2, null, null));
    }

    @Test
    public void propertiesMapCoversTheContactAndThoseUnderIt() {
        String[][] contacts = {{"c1", "s1"}, {"p1", "c1"}, {"x1", "s9"}};
        for (String[] contact : contacts) {
            ContentValues values = new ContentValues();
            values.put("contactId", contact[0]);
            values.put("orgId", contact[1]);
            values.put("userId", "u1");
            resolver.insert(CompanyUri.CONTENT_URI, values);
            ContentValues property = new ContentValues();
            property.put("contactId", contact[0]);
            property.put("key", "o_vcard");
            property.put("value", "v-" + contact[0]);
            property.put("userId", "u1");
            resolver.insert(ContactsUri.CONTENT_URI, property);
        }
        HashMap<String, String> under = CompanyProperties.queryProperties(app, "u1", "c1", "o_vcard");
        assertEquals(2, under.size());
        assertEquals("v-p1", under.get("p1"));
        assertEquals(3, CompanyProperties.queryProperties(app, "u1", null, "o_vcard").size());
        assertEquals("v-x1", CompanyProperties.getValue(app, "x1", "o_vcard", "u1"));
    }

    private void contact(String contactId, int type, String orgId) {
        ContentValues values = new ContentValues();
        values.put("contactId", contactId);
        values.put("type", type);
        values.put("orgId", orgId);
        values.put("status", "1");
        values.put("userId", "u1");
        resolver.insert(CompanyUri.CONTENT_URI, values);
    }

    private void relation(String contactId, String parentContactId) {
        ContentValues values = new ContentValues();
        values.put("contactId", contactId);
        values.put("parentContactId", parentContactId);
        values.put("status", "1");
        values.put("userId", "u1");
        resolver.insert(ContactCheckContract.CONTENT_URI, values);
    }

    @Test
    public void contactsAreFoundByOrgAndByRelation() {
        contact("k1", 11, "s1");
        contact("p1", 12, "k1");
        contact("p2", 12, "k1");
        contact("f1", 13, null);
        relation("f1", "p1");
        relation("t1", "k1");

        HashMap<String, ArrayList<String>> classes = ContactQuery2.getChildIdsByParent(app, "u1", "11", "12");
        assertEquals(2, classes.get("k1").size());
        HashMap<String, ArrayList<String>> students = ContactQuery2.getChildIdsByParent(app, "u1", "12", "13");
        assertEquals("f1", students.get("p1").get(0));

        ArrayList<Contact> children = ContactQuery2.queryContacts(app, "f1", 12, "u1");
        assertEquals(1, children.size());
        assertEquals("p1", children.get(0).getContactId());
        assertEquals("f1", ContactQuery2.queryContacts(app, "p1", 13, "u1").get(0).getContactId());
        assertTrue(ContactQuery2.canSendMessage(app, "t1", "k1", "u1"));
        assertFalse(ContactQuery2.canSendMessage(app, "f1", "k1", "u1"));
    }

    private static ContactItem item(String userId, String name) {
        ContactItem item = new ContactItem();
        item.setUserId(userId);
        item.setName(name);
        item.setType("1");
        return item;
    }

    @Test
    public void sessionMembersAreStoredAndReplaced() throws Exception {
        MqttMessage session = new MqttMessage();
        ArrayList<ContactItem> items = new ArrayList<ContactItem>();
        items.add(item("t1", "Teacher"));
        items.add(item("f1", "Parent"));
        session.setItems(items);
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        MessageUris.buildMessageOps(app, operations, session, "s1", "u1", true, "to", false, true);
        resolver.applyBatch("cn.ixdevan.sxyf", operations);

        items.remove(1);
        operations.clear();
        MessageUris.buildMessageOps(app, operations, session, "s1", "u1", true, "to", false, true);
        resolver.applyBatch("cn.ixdevan.sxyf", operations);

        Cursor members = resolver.query(MsgMemberUri.CONTENT_URI, new String[]{"memberUserId", "userName"},
                "msgId=? AND appId='515151' AND memberType='to' AND userId=?", new String[]{"s1", "u1"}, null);
        assertEquals(1, members.getCount());
        members.moveToFirst();
        assertEquals("Teacher", members.getString(1));
        members.close();
    }

    /** A stored message's times (DateWidget writes them) become its MsgTime rows, read by the time rows and lists. */
    @Test
    public void storedMessageKeepsItsTimes() {
        UserInfo.getInstance().setUserId("u1");
        try {
            MqttMessage message = MqttMessage.parse("{\"appId\":\"77\",\"type\":\"3001\",\"title\":\"Trip\","
                    + "\"times\":[{\"type\":\"end\",\"value\":\"2026-12-20\"}]}");
            String msgId = MessageManager.getInstance(app).buildMessage(message, null);
            TimeEventMessage end = TimeEventMessage.findLatestByType(app, "77", msgId, "u1", "end");
            assertEquals("2026-12-20", end.getTime());
            assertNull(TimeEventMessage.findLatestByType(app, "77", msgId, "u1", "start"));
        } finally {
            UserInfo.getInstance().setUserId(null);
        }
    }

    /**
     * The app's own message (it has no status) lists; pushed root notices (status "1") count on
     * the app's badge unless the server says they were read (readed "1"); their receivers are "to"
     * members; the lists read the data and the end time.
     */
    @Test
    public void ownMessagesListAndPushedNoticesCountUnread() {
        UserInfo.getInstance().setUserId("u1");
        try {
            MessageManager manager = MessageManager.getInstance(app);
            String own = manager.buildMessage(MqttMessage.parse("{\"appId\":\"77\",\"type\":\"3001\",\"title\":\"Mine\"}"), null);
            for (String id : new String[] {"n1", "n2", "n3"}) {
                manager.receive(MqttMessage.parse("{\"id\":\"" + id + "\",\"appId\":77,\"type\":\"3005\",\"status\":\"1\","
                        + ("n3".equals(id) ? "\"readed\":\"1\"," : "")
                        + "\"fromUserId\":\"u2\",\"title\":\"Notice\",\"toUsers\":[{\"id\":\"c1\"},{\"userId\":\"u1\"}]}"), "u1");
            }
            Cursor list = MessageQuery.queryCurrent(app, new String[] {"AppMsg.msgId", "AppMsgData.data"}, "77", "u1",
                    null, "AppMsg._id");
            assertEquals(4, list.getCount());
            list.moveToFirst();
            assertEquals(own, list.getString(0));
            assertTrue(list.getString(1).contains("Mine"));
            list.close();
            Cursor count = resolver.query(android.net.Uri.withAppendedPath(cn.rallatra.mforce.logic.store.ProviderUris.CONTENT_URI,
                    "unreadCountByAppId"), new String[] {"unreadCount"}, null, new String[] {"u1", "77"}, null);
            count.moveToFirst();
            assertEquals(2, count.getInt(0));
            count.close();
            assertEquals(2, MessageQuery.queryToUsers(app, "n1", "77", "u1").size());
            // he takes part in the notices as a member and in his own message as its sender (the mailbox's letters)
            Cursor mine = MessageQuery.queryByContact(app, new String[] {"AppMsg.msgId", "MsgTime.time"}, "77", "u1", "u1",
                    "MsgTime.time ASC");
            assertEquals(4, mine.getCount());
            mine.close();
        } finally {
            UserInfo.getInstance().setUserId(null);
        }
    }
}
