package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.store.GroupMember;
import cn.rallatra.mforce.testing.StandInSession;
import cn.rallatra.mforce.utils.ContactPickListener;
import cn.rallatra.mforce.utils.RequestManager;
import cn.rallatra.mforce.widget.base.grid.MFContactGrid;
import cn.ixdevan.sxyf.R;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ServerStandIn;

/**
 * The card of a chat's contact, opened by the chat's title button (SessionInfo): his synced
 * mobile with its call and SMS actions.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionInfoTest {

    private ServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
        final CountDownLatch synced = new CountDownLatch(1);
        new AnswerCache(app).refresh(true, new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                synced.countDown();
            }
        }, "1001");
        assertTrue(synced.await(10, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        StandInSession.stop(app, server);
    }

    /** The props row whose value is the text, or null. */
    static View row(SessionInfo card, String text) {
        ViewGroup props = (ViewGroup) card.findViewById(R.id.props);
        for (int i = 0; i < props.getChildCount(); i++) {
            TextView summary = (TextView) props.getChildAt(i).findViewById(R.id.summary);
            if (summary != null && text.equals(summary.getText().toString())) {
                return props.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void chatTitleOpensTheCardWithTheMobilesActions() {
        Chat chat = Robolectric.buildActivity(Chat.class, Chat.newIntent(app, "1002")).setup().get();
        chat.findViewById(R.id.title_right_img_btn).performClick();
        Intent opened = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(SessionInfo.class.getName(), opened.getComponent().getClassName());
        SessionInfo card = Robolectric.buildActivity(SessionInfo.class, opened).setup().get();
        assertEquals("Wang Fang", ((TextView) card.findViewById(R.id.name)).getText().toString());

        View mobile = row(card, "13800000002");
        assertNotNull(mobile);
        mobile.performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(card).getNextStartedActivity().getAction());
        mobile.findViewById(R.id.sms).performClick();
        Intent sms = shadowOf(card).getNextStartedActivity();
        assertTrue(sms.toString(), sms.getDataString().contains("13800000002"));
    }
    private void sync() throws InterruptedException {
        final CountDownLatch synced = new CountDownLatch(1);
        new AnswerCache(app).refresh(true, new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                synced.countDown();
            }
        }, "1001");
        assertTrue(synced.await(10, TimeUnit.SECONDS));
    }

    /** A discussion made as SelectChatTargetFragment makes it: its chat's title shows the members, each opening his page. */
    @Test
    public void discussionTitleShowsItsMembers() throws Exception {
        final String[] answer = new String[1];
        Bundle parameters = new Bundle();
        parameters.putString("user_id", "1001");
        parameters.putString("pim_info", "{\"users\":[{\"name\":\"Sports day\",\"type\":\"7\"},{\"userId\":1002},{\"userId\":3001}]}");
        new RequestManager(app, null, new ContactPickListener() {
            @Override
            public void handleQueryResult(String result) {
                answer[0] = result;
            }
        }).request(784, parameters, null, true, true);
        assertTrue(ChatTest.await(new ChatTest.Condition() {
            public boolean holds() {
                return answer[0] != null;
            }
        }));
        String groupId = answer[0].replaceAll("(?s).*\"value\":\"?(\\d+).*", "$1");
        sync();

        Chat chat = Robolectric.buildActivity(Chat.class, Chat.newIntent(app, groupId)).setup().get();
        chat.findViewById(R.id.title_right_img_btn).performClick();
        Intent opened = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(7, opened.getIntExtra("contact_type", -1));
        SessionInfo info = Robolectric.buildActivity(SessionInfo.class, opened).setup().get();
        MFContactGrid members = (MFContactGrid) info.findViewById(R.id.members);
        java.util.List<String> names = new java.util.ArrayList<String>();
        int wang = -1;
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            GroupMember member = (GroupMember) members.getAdapter().getItem(i);
            names.add(member.getName());
            if ("Wang Fang".equals(member.getName())) {
                wang = i;
            }
        }
        assertTrue(names.toString(), names.contains("Li Ming") && names.contains("Chen Hua") && wang >= 0);
        members.performItemClick(null, wang, 0);
        Intent page = shadowOf(info).getNextStartedActivity();
        assertEquals(ContactInfo.class.getName(), page.getComponent().getClassName());
        assertEquals("1002", page.getStringExtra("contact_id"));
    }
}
