package cn.rallatra.mforce.logic.loader;

import android.app.Application;
import android.content.ContentValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.store.CategoryContract;
import cn.rallatra.mforce.logic.store.DatabaseHelper;
import cn.rallatra.mforce.logic.store.ListMessageDatabaseHelper;
import cn.rallatra.mforce.logic.store.MessageContract;
import cn.rallatra.mforce.widget.common.itemgrouplist.ItemGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ItemGroupLoaderTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        DatabaseHelper.getInstance(app).close();
        ListMessageDatabaseHelper.getInstance(app).close();
    }

    private void insertMessage(String msgId, String parentMsgId, String cgId, long created, int localStatus) {
        ContentValues values = new ContentValues();
        values.put("msgId", msgId);
        values.put("appId", "a1");
        values.put("parentMsgId", parentMsgId);
        values.put("type", "3006");
        values.put("summary", "summary " + msgId);
        values.put("cgId", cgId);
        values.put("createTimestamp", created);
        values.put("localStatus", localStatus);
        values.put("status", "1");
        values.put("userId", "u1");
        app.getContentResolver().insert(MessageContract.CONTENT_URI, values);
    }

    private void insertCategory(String cgId, String name, String created) {
        ContentValues values = new ContentValues();
        values.put("cgId", cgId);
        values.put("name", name);
        values.put("appId", "a1");
        values.put("userId", "u1");
        values.put("status", "1");
        values.put("cTime", created);
        app.getContentResolver().insert(CategoryContract.CONTENT_URI, values);
    }

    @Test
    public void childrenAreGroupedByCategoryWithTheUncategorizedFirst() {
        insertCategory("c2", "Later", "2");
        insertCategory("c1", "Earlier", "1");
        insertCategory("c3", "Empty", "3");
        insertMessage("p", null, null, 1, 0);
        insertMessage("m3", "p", "c2", 30, 0);
        insertMessage("m1", "p", "c1", 10, 0);
        insertMessage("m2", "p", "unknown", 20, 0);
        insertMessage("m4", "p", "c1", 40, 0);
        insertMessage("hidden", "p", "c1", 50, -13);
        insertMessage("other", "q", "c1", 60, 0);

        List<ItemGroup> groups = new ItemGroupLoader(app, "a1", "p", "u1").loadInBackground();

        assertEquals(3, groups.size());
        assertNull(groups.get(0).getTitle());
        assertEquals("m2", ((AppMessage) groups.get(0).getItems().get(0)).getMsgId());
        assertEquals("Earlier", groups.get(1).getTitle());
        assertEquals(2, groups.get(1).getItems().size());
        assertEquals("m1", ((AppMessage) groups.get(1).getItems().get(0)).getMsgId());
        assertEquals("m4", ((AppMessage) groups.get(1).getItems().get(1)).getMsgId());
        assertEquals("Later", groups.get(2).getTitle());
        assertEquals("m3", ((AppMessage) groups.get(2).getItems().get(0)).getMsgId());
    }
}
