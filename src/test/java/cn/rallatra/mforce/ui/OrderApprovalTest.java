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
 * OrderApproval as OrderApprovalWidget's options start it: the opinion goes as a reply to the
 * order with the operation and the order's next status.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderApprovalTest {

    private Application app;
    private ActivityController<OrderApproval> controller;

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

    /** Answers the order in the given status; the stored reply's data. */
    private String answer(String msgId, String status, boolean agree) {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(OrderApproval.class,
                OrderApproval.createIntent(app, "1001", msgId, status, agree)).setup();
        OrderApproval activity = controller.get();
        ((EditText) activity.findViewById(R.id.opinion)).setText("Checked");
        activity.findViewById(R.id.title_right_btn).performClick();
        assertTrue(activity.isFinishing());
        Cursor cursor = app.getContentResolver().query(MessageContract.CONTENT_URI,
                new String[] {"data", "preview"}, "parentMsgId=? AND appId=? AND userId=?",
                new String[] {msgId, "1001", "u1"}, null);
        try {
            assertTrue(cursor.moveToFirst());
            assertEquals("Checked", cursor.getString(1));
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    @Test
    public void approvingAnOrderPutsItIntoOperation() {
        String data = answer("m1", "1", true);
        assertTrue(data, data.contains("\"agree\"") && data.contains("\"status\":\"4\""));
    }

    @Test
    public void anOrderInOperationIsCompletedOrTerminated() {
        String done = answer("m2", "4", true);
        assertTrue(done, done.contains("\"status\":\"5\""));
        String closed = answer("m3", "4", false);
        assertTrue(closed, closed.contains("\"reject\"") && closed.contains("\"status\":\"6\""));
    }
}
