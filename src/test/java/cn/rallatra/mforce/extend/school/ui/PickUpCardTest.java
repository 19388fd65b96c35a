package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import cn.rallatra.mforce.testing.AppUser;
import cn.rallatra.mforce.testing.StandInSession;
import cn.ixdevan.sxyf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    private AppUser user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
        user = new AppUser(app);
    }

    @After
    public void tearDown() {
        user.close();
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
        Activity form = user.start(AddPickUpCard.newIntent(app, "2001"));
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.mobile_num)).setText(mobile);
        form.findViewById(R.id.choice_item).performClick();
        Activity relations = user.next(form);
        AppUser.tap(user.await(relations.getWindow().getDecorView(), "Father"));
        user.handBack(form, relations);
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
