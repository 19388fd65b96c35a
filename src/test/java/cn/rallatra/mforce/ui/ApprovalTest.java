package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.widget.EditText;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.DatabaseHelper;
import cn.rallatra.mforce.logic.store.ListMessageDatabaseHelper;
import cn.rallatra.mforce.logic.store.MessageContract;
import cn.ixdevan.sxyf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The approval screen sends the opinion as a reply to the message, with the button's action as
 * its operation; an empty opinion sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalTest {

    private Application app;
    private ActivityController<Approval> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        UserInfo.getInstance().setUserId("u1");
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

    @Test
    public void submitSendsTheOpinionAsAReply() {
        controller = Robolectric.buildActivity(Approval.class,
                Approval.create(app, "1001", "m1", "agree", "0")).setup();
        Approval activity = controller.get();

        activity.findViewById(R.id.title_right_btn).performClick();
        Cursor none = replies();
        assertEquals(0, none.getCount());
        none.close();

        ((EditText) activity.findViewById(R.id.opinion)).setText("Fine by me");
        activity.findViewById(R.id.title_right_btn).performClick();
        assertTrue(activity.isFinishing());
        Cursor cursor = replies();
        try {
            assertTrue(cursor.moveToFirst());
            assertEquals("Fine by me", cursor.getString(0));
            assertEquals(-14, cursor.getInt(1));
            assertTrue(cursor.getString(2).contains("agree"));
        } finally {
            cursor.close();
        }
    }

    private Cursor replies() {
        return app.getContentResolver().query(MessageContract.CONTENT_URI,
                new String[] {"preview", "localStatus", "data"}, "parentMsgId=? AND appId=? AND userId=?",
                new String[] {"m1", "1001", "u1"}, null);
    }
}
