package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.DatabaseHelper;
import cn.rallatra.mforce.logic.store.ListMessageDatabaseHelper;
import cn.rallatra.mforce.logic.store.MsgMemberUri;
import cn.ixdevan.sxyf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The member screen of a message lists that message's members of the signed-in user, less the
 * sender it is opened for, and opens a member's contact page on a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgMemberTest {

    private Application app;
    private ActivityController<MsgMember> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        UserInfo.getInstance().setUserId("u1");
        member("m1", "a1", "s1", "Sender", "u1");
        member("m1", "a1", "r1", "Receiver one", "u1");
        member("m1", "a1", "r2", "Receiver two", "u1");
        member("m2", "a1", "r3", "Other message", "u1");
        member("m1", "a1", "r4", "Other user's copy", "u2");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        UserInfo.getInstance().setUserId(null);
        DatabaseHelper.getInstance(app).close();
        ListMessageDatabaseHelper.getInstance(app).close();
    }

    private void member(String msgId, String appId, String memberUserId, String name, String userId) {
        ContentValues values = new ContentValues();
        values.put("msgId", msgId);
        values.put("appId", appId);
        values.put("memberUserId", memberUserId);
        values.put("memberType", "to");
        values.put("userName", name);
        values.put("userType", 1);
        values.put("userId", userId);
        app.getContentResolver().insert(MsgMemberUri.CONTENT_URI, values);
    }

    @Test
    public void listsTheMessagesMembersButTheSender() throws Exception {
        controller = Robolectric.buildActivity(MsgMember.class,
                MsgMember.createIntent(app, "a1", "m1", "s1")).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.list);
        for (int i = 0; i < 50 && list.getCount() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, list.getCount());
        assertEquals("Receiver one", ((Cursor) list.getItemAtPosition(0)).getString(2));
        assertEquals("Receiver two", ((Cursor) list.getItemAtPosition(1)).getString(2));

        list.performItemClick(null, 1, 0);
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ContactInfo.class.getName(), opened.getComponent().getClassName());
        assertEquals("r2", opened.getStringExtra("contact_id"));
    }
}
