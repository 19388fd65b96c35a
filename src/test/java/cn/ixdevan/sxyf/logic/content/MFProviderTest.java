package cn.ixdevan.sxyf.logic.content;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.store.AppInfoUri;
import cn.rallatra.mforce.logic.store.AppMessageUri;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.store.AttachmentUris;
import cn.rallatra.mforce.logic.store.BusinessText;
import cn.rallatra.mforce.logic.store.ChatMessage;
import cn.rallatra.mforce.logic.store.CompanyUri;
import cn.rallatra.mforce.logic.store.DatabaseHelper;
import cn.rallatra.mforce.logic.store.ListMessageDatabaseHelper;
import cn.rallatra.mforce.logic.store.MessageRecord;
import cn.rallatra.mforce.logic.store.ProviderUris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MFProviderTest {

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

    private Uri insertContact(String contactId, String name, int type, String orgId) {
        ContentValues values = new ContentValues();
        values.put("contactId", contactId);
        values.put("name", name);
        values.put("type", type);
        values.put("orgId", orgId);
        values.put("status", "1");
        values.put("userId", "u1");
        return resolver.insert(CompanyUri.CONTENT_URI, values);
    }

    @Test
    public void draftIsSavedThenUpdatedThroughTheStore() {
        BusinessText draft = new BusinessText();
        draft.setRefBusinessId("c9");
        draft.setUserId("u1");
        draft.setTextContent("first");
        BusinessText.save(app, draft);

        BusinessText again = new BusinessText();
        again.setRefBusinessId("c9");
        again.setUserId("u1");
        again.setTextContent("second");
        BusinessText.save(app, again);

        assertEquals("second", BusinessText.findByRefAndUser(app, "c9", "u1").getTextContent());
        Cursor cursor = resolver.query(Uri.withAppendedPath(ProviderUris.CONTENT_URI, "draft"),
                null, "refBusinessId=?", new String[]{"c9"}, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void rowByIdUrisReadWriteAndDeleteOneRow() {
        AttachmentRecord record = new AttachmentRecord();
        record.setUserId("u1");
        record.setMsgId("m1");
        record.setAppId("");
        record.setType(0);
        record.setLocalUri("/nowhere/a.jpg");
        long id = ContentUris.parseId(resolver.insert(AttachmentUris.CONTENT_URI, record.toValues()));
        record.setMsgId("m2");
        resolver.insert(AttachmentUris.CONTENT_URI, record.toValues());

        assertTrue(AttachmentRecord.markViewed(app, id));
        assertEquals(2, AttachmentRecord.queryById(app, id).getViewStatus());

        Uri item = ContentUris.withAppendedId(AttachmentUris.CONTENT_URI, id);
        ContentValues values = new ContentValues();
        values.put("fileName", "b.jpg");
        assertEquals(1, resolver.update(item, values, null, null));
        assertEquals("b.jpg", AttachmentRecord.queryById(app, id).getFileName());
        assertEquals(1, resolver.delete(item, null, null));
        assertNull(AttachmentRecord.queryById(app, id));
        assertEquals(1, AttachmentRecord.queryLocalUris(app, "u1").size());
    }

    /** A record whose row id is unset (0) deletes no row. */
    @Test
    public void unsetRowIdDeletesNoRow() {
        AttachmentRecord record = new AttachmentRecord();
        record.setUserId("u1");
        record.setMsgId("m1");
        record.setAppId("");
        record.setLocalUri("/nowhere/a.jpg");
        resolver.insert(AttachmentUris.CONTENT_URI, record.toValues());
        assertEquals(0, AttachmentRecord.delete(app, 0));
        assertEquals(1, AttachmentRecord.queryLocalUris(app, "u1").size());
    }

    @Test
    public void joinedUriReadsMessageWithItsContact() {
        insertContact("c1", "Teacher Li", 1, "o1");
        ContentValues message = new ContentValues();
        message.put("msgId", "m1");
        message.put("contactId", "c1");
        message.put("textContent", "hello");
        message.put("remoteTimestamp", 10L);
        message.put("userId", "u1");
        resolver.insert(AppInfoUri.CONTENT_URI, message);

        ChatMessage found = ChatMessage.findWithContactByMsg(app, "u1", "m1");
        assertNotNull(found);
        assertEquals("Teacher Li", found.getContact().getName());
        assertNull(ChatMessage.findWithContactByMsg(app, "u1", "m2"));
    }

    @Test
    public void contactTreeCountsChildrenAndJoinsTheOrg() {
        insertContact("o1", "Class One", 11, "s1");
        insertContact("p1", "Pupil", 12, "o1");
        insertContact("p2", "Pupil Two", 12, "o1");
        for (String child : new String[]{"p1", "p2"}) {
            ContentValues relation = new ContentValues();
            relation.put("contactId", child);
            relation.put("parentContactId", "o1");
            relation.put("status", "1");
            relation.put("userId", "u1");
            resolver.insert(Uri.withAppendedPath(ProviderUris.CONTENT_URI, "cr"), relation);
        }
        Cursor cursor = resolver.query(CompanyUri.CONTACT_TREE,
                new String[]{"Contact.contactId", "childrenCount", "Org.name"},
                "Contact.contactId=? AND Contact.userId=?",
                new String[]{null, "o", "u1", "u1", "o1", "u1"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(2, cursor.getInt(1));
        cursor.close();
    }

    @Test
    public void listMessageTableLivesInTheAttachedDatabase() {
        ContentValues values = new ContentValues();
        values.put("msgId", "m1");
        values.put("appId", "a1");
        values.put("tableId", "t1");
        values.put("data", "{}");
        values.put("userId", "u1");
        resolver.insert(MessageUris.uri, values);
        values.put("tableId", "t2");
        values.put("status", "d");
        resolver.insert(MessageUris.uri, values);

        List<MessageRecord> rows = MessageRecord.queryList(app, "m1", "a1", "u1");
        assertEquals(1, rows.size());
        assertEquals("{}", MessageRecord.queryFirst(app, "m1", "a1", "u1").getData());
        Cursor cursor = DatabaseHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM Msg.AppMsgTable", null);
        cursor.moveToFirst();
        assertEquals(2, cursor.getInt(0));
        cursor.close();
    }

    @Test
    public void batchCommitsOnlyWhenEveryResultSucceeds() throws Exception {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newInsert(AppMessageUri.CONTENT_URI)
                .withValue("contactId", "c1").withValue("newMsgCount", 5).withValue("userId", "u1").build());
        operations.add(ContentProviderOperation.newInsert(AppInfoUri.CONTENT_URI)
                .withValue("contactId", "c1").withValue("msgId", "m1").withValue("status", 0)
                .withValue("remoteTimestamp", 7L).withValue("userId", "u1").build());
        operations.add(ContentProviderOperation.newUpdate(AppMessageUri.NEW_MSG_COUNT_URI)
                .withValue("contactId", "c1")
                .withSelection("contactId=? AND userId=?", new String[]{"c1", "u1", "c1", "u1"}).build());
        ContentProviderResult[] results = resolver.applyBatch("cn.ixdevan.sxyf", operations);
        assertTrue(MFProvider.isBatchSuccessful(results));
        Cursor cursor = resolver.query(AppMessageUri.CONTENT_URI, new String[]{"newMsgCount"}, null, null, null);
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(0));
        cursor.close();

        // An update URI without a selection answers -1: the batch is not committed.
        operations.clear();
        operations.add(ContentProviderOperation.newInsert(AppMessageUri.CONTENT_URI)
                .withValue("contactId", "c2").withValue("userId", "u1").build());
        operations.add(ContentProviderOperation.newUpdate(AppMessageUri.SESSION_LATEST_URI)
                .withValue("contactId", "c2").build());
        results = resolver.applyBatch("cn.ixdevan.sxyf", operations);
        assertFalse(MFProvider.isBatchSuccessful(results));
        cursor = resolver.query(AppMessageUri.CONTENT_URI, null, "contactId=?", new String[]{"c2"}, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void unknownUriIsRefused() {
        Uri unknown = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "nothing");
        try {
            resolver.query(unknown, null, null, null, null);
            fail();
        } catch (UnknownUriException expected) {
        }
        try {
            resolver.insert(unknown, new ContentValues());
            fail();
        } catch (UnknownUriException expected) {
        }
    }

    @Test
    public void listObserversHearWritesUnlessToldNotTo() {
        final int[] changes = new int[1];
        resolver.registerContentObserver(CompanyUri.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        Uri inserted = insertContact("c1", "A", 1, "o1");
        ShadowLooper.idleMainLooper();
        assertEquals(1, changes[0]);

        ContentValues values = new ContentValues();
        values.put("name", "B");
        values.put("don't notify", true);
        assertEquals(1, resolver.update(CompanyUri.CONTENT_URI, values, "contactId=?", new String[]{"c1"}));
        values.remove("don't notify");
        assertEquals(0, resolver.update(CompanyUri.CONTENT_URI, values, "contactId=?", new String[]{"none"}));
        ShadowLooper.idleMainLooper();
        assertEquals(1, changes[0]);

        assertEquals(1, resolver.delete(inserted, null, null));
        ShadowLooper.idleMainLooper();
        assertEquals(2, changes[0]);
    }
}
