package cn.rallatra.mforce.extend.school.loader;

import android.app.Application;
import android.content.ContentValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import cn.rallatra.mforce.extend.school.logic.loader.ActivityCountLoader;
import cn.rallatra.mforce.extend.school.logic.loader.TagCountLoader;
import cn.rallatra.mforce.logic.loader.AppMsgCountLoader;
import cn.rallatra.mforce.logic.store.DatabaseHelper;
import cn.rallatra.mforce.logic.store.ListMessageDatabaseHelper;
import cn.rallatra.mforce.logic.store.MessageContract;

import static org.junit.Assert.assertEquals;

/** The badge counts of the widgets read the stored app messages the way they are written. */
@RunWith(RobolectricTestRunner.class)
public class CountLoadersTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // unread roots: two of tag 9 (one "cc"), one of tag 10 in category g1; read root; deleted root
        message("m1", null, "1", -10, "9", "cc", null, "x");
        message("m2", null, "1", -10, "9", "to", null, "x");
        message("m3", null, "1", -10, "10", "cc", "g1", "x");
        message("m4", null, "1", 0, "9", "cc", null, "x");
        message("m5", null, "d", -10, "9", "cc", null, "x");
        // unread comments: one by someone else, one by the user; a read one
        message("c1", "m1", "1", -10, null, null, null, "other");
        message("c2", "m1", "1", -10, null, null, null, "u1");
        message("c3", "m1", "1", 0, null, null, null, "other");
    }

    @After
    public void tearDown() {
        DatabaseHelper.getInstance(app).close();
        ListMessageDatabaseHelper.getInstance(app).close();
    }

    private void message(String msgId, String parentMsgId, String status, int localStatus, String tag,
                         String msgType, String cgId, String fromUserId) {
        ContentValues values = new ContentValues();
        values.put("msgId", msgId);
        values.put("appId", "a1");
        values.put("userId", "u1");
        values.put("parentMsgId", parentMsgId);
        values.put("status", status);
        values.put("localStatus", localStatus);
        values.put("extensionType", tag);
        values.put("msgType", msgType);
        values.put("cgId", cgId);
        values.put("fromUserId", fromUserId);
        app.getContentResolver().insert(MessageContract.CONTENT_URI, values);
    }

    @Test
    public void unreadCountsOnlyTheUnreadRootsThatStand() {
        assertEquals(Integer.valueOf(3), new UnreadCountLoader(app, "a1", "u1").loadInBackground());
        assertEquals(Integer.valueOf(0), new UnreadCountLoader(app, "a2", "u1").loadInBackground());
    }

    @Test
    public void appMessageCountFiltersTheTypeAndTheCategoryWhenGiven() {
        assertEquals(Integer.valueOf(2), new AppMsgCountLoader(app, "a1", null, "cc", "u1").loadInBackground());
        assertEquals(Integer.valueOf(1), new AppMsgCountLoader(app, "a1", "g1", "cc", "u1").loadInBackground());
    }

    @Test
    public void tagCountsGroupTheUnreadRootsByTag() {
        HashMap<String, Integer> counts = new TagCountLoader(app, "a1", "u1").loadInBackground();
        assertEquals(2, counts.size());
        assertEquals(Integer.valueOf(2), counts.get("9"));
        assertEquals(Integer.valueOf(1), counts.get("10"));
    }

    @Test
    public void activityCountLeavesOutTheUsersOwnComments() {
        assertEquals(Integer.valueOf(1), new ActivityCountLoader(app, "a1", "u1", "u1").loadInBackground());
    }
}
