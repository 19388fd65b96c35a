package cn.rallatra.mforce.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.logic.IMManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.MessageListItem;
import cn.rallatra.mforce.logic.store.DatabaseHelper;
import cn.rallatra.mforce.logic.store.ListMessageDatabaseHelper;

/**
 * The message tab lists a conversation as soon as a chat message is written in it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    private ActivityController<FragmentActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        UserInfo.getInstance().setUserId(null);
        Context app = RuntimeEnvironment.getApplication();
        DatabaseHelper.getInstance(app).close();
        ListMessageDatabaseHelper.getInstance(app).close();
    }

    @Test
    public void writtenChatMessageShowsItsConversation() {
        UserInfo.getInstance().setUserId("1001");
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(R.id.content_frame);
        activity.setContentView(frame);
        MessageFragment fragment = MessageFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        assertEquals(0, list.getCount());

        IMManager.getInstance(activity.getApplicationContext()).saveLocalMsgDefault("see you at 8", "3001", null, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
        MessageListItem item = (MessageListItem) list.getItemAtPosition(0);
        assertEquals("3001", item.getContactId());
        assertEquals("see you at 8", item.getContent());
    }
}
