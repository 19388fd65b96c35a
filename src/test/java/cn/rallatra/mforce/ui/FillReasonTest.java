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
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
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
 * The fill-reason screen stores the message with the reason as its content in format "7"; with no
 * push service running the message waits, marked failed, for a resend.
 */
@RunWith(RobolectricTestRunner.class)
public class FillReasonTest {

    private Application app;
    private ActivityController<FillReason> controller;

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
    public void submitStoresTheReasonAsAReplyUnderTheMessage() {
        MqttMessage message = new MqttMessage();
        message.setId("m1");
        message.setAppId("1001");
        message.setFormat("7");
        controller = Robolectric.buildActivity(FillReason.class,
                FillReason.createIntent(app, message.toJson(), "Late")).setup();
        FillReason activity = controller.get();

        activity.findViewById(R.id.title_right_btn).performClick();
        assertEquals(0, count());

        ((EditText) activity.findViewById(R.id.reason)).setText("Bus was late");
        activity.findViewById(R.id.title_right_btn).performClick();
        assertTrue(activity.isFinishing());
        Cursor cursor = app.getContentResolver().query(MessageContract.CONTENT_URI,
                new String[] {"preview", "localStatus", "data"}, "parentMsgId=? AND appId=? AND userId=?",
                new String[] {"m1", "1001", "u1"}, null);
        try {
            assertTrue(cursor.moveToFirst());
            assertEquals("Bus was late", cursor.getString(0));
            assertEquals(-14, cursor.getInt(1));
            assertEquals("7", MqttMessage.parse(cursor.getString(2)).getFormat());
        } finally {
            cursor.close();
        }
    }

    private int count() {
        Cursor cursor = app.getContentResolver().query(MessageContract.CONTENT_URI, null,
                "msgId=? OR parentMsgId=?", new String[] {"m1", "m1"}, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
