package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.testing.StandInSession;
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
}
