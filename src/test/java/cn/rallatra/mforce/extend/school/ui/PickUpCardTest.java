package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.rallatra.mforce.testing.StandInSession;
import cn.rallatra.mforce.ui.LoginTest;
import cn.ixdevan.sxyf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.SchoolState;
import standin.ServerStandIn;

/**
 * Pick-up cards issued on AddPickUpCard, opened as the title bar's add button opens it: each is
 * saved on the server stand-in, and the screen closes with the saved card.
 */
@RunWith(RobolectricTestRunner.class)
public class PickUpCardTest {

    private ServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
    }

    @After
    public void tearDown() {
        StandInSession.stop(app, server);
    }

    private static void idleUntil(Activity activity, boolean finishing) throws InterruptedException {
        for (int i = 0; i < 200 && activity.isFinishing() != finishing; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Fills the form for a collector, picks the first relation and saves. */
    private Activity issue(String name, String mobile) throws Exception {
        Activity form = Robolectric.buildActivity(AddPickUpCard.class, AddPickUpCard.newIntent(app, "2001")).setup().get();
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.mobile_num)).setText(mobile);
        form.findViewById(R.id.choice_item).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        Activity relations = Robolectric.buildActivity(Activity.class.forName(pick.intent.getComponent().getClassName())
                .asSubclass(Activity.class), pick.intent).setup().get();
        ListView list = (ListView) relations.findViewById(R.id.list);
        View father = null;
        for (int i = 0; i < 200 && father == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            list.layout(0, 0, 480, 2000);
            father = LoginTest.findText(list, "Father");
        }
        shadowOf(list).performItemClick(list.getPositionForView(father));
        shadowOf(form).receiveResult(pick.intent, shadowOf(relations).getResultCode(), shadowOf(relations).getResultIntent());
        form.findViewById(R.id.title_right_btn).performClick();
        idleUntil(form, true);
        return form;
    }

    @Test
    public void twoCollectorsOfOnePupilGetTwoCards() throws Exception {
        Activity first = issue("Wu Gang", "13600000001");
        assertTrue(first.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        assertTrue(shadowOf(first).getResultIntent().getStringExtra("data").contains("13600000001"));
        assertTrue(issue("Zheng He", "13600000002").isFinishing());
        int issued = 0;
        synchronized (server.state()) {
            for (SchoolState.Card card : server.state().cards) {
                if ("2001".equals(card.studentId) && "1001".equals(card.personId)) {
                    issued++;
                }
            }
        }
        assertEquals(2, issued);
    }
}
