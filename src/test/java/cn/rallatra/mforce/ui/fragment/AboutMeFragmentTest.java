package cn.rallatra.mforce.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.rallatra.mforce.testing.AppUser;
import cn.rallatra.mforce.testing.StandInSession;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.ui.Chat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SchoolState;
import standin.ServerStandIn;

/** The Me tab's "Questions and answers" opens a chat with the help desk that the contact sync gives. */
@RunWith(RobolectricTestRunner.class)
public class AboutMeFragmentTest {

    private ServerStandIn server;
    private Application app;
    private AppUser user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        user = new AppUser(app);
    }

    @After
    public void tearDown() {
        user.close();
        StandInSession.stop(app, server);
    }

    /** Me -> Operations: the page of the school's figures ranks its classes by activated accounts (Class 1-2 has none). */
    @Test
    public void operationsRankTheSchoolsClasses() throws Exception {
        Activity tabs = user.logIn("liming");
        ViewGroup bar = (ViewGroup) tabs.findViewById(R.id.tabs);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        AppUser.tap(user.await(tabs.getWindow().getDecorView(), "Operations"));
        android.view.View page = user.next(tabs).getWindow().getDecorView();
        org.junit.Assert.assertNotNull(user.await(page, "1. Class 1-1"));
        org.junit.Assert.assertNotNull(user.await(page, "Activated 2 (active 6)"));
    }

    @Test
    public void questionsGoToTheHelpDesk() throws Exception {
        Activity tabs = user.logIn("liming");
        ViewGroup bar = (ViewGroup) tabs.findViewById(R.id.tabs);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        android.view.View row = user.await(tabs.getWindow().getDecorView(), tabs.getString(R.string.about_me_qa));
        while (row.getId() != R.id.item) {
            row = (android.view.View) row.getParent();
        }
        Activity chat = null;
        // the main tabs' contact sync brings the help desk in
        for (int i = 0; i < 400 && chat == null; i++) {
            row.performClick();
            user.idle();
            if (org.robolectric.Shadows.shadowOf(tabs).peekNextStartedActivity() != null) {
                chat = user.next(tabs);
            }
        }
        assertTrue(chat instanceof Chat);
        assertEquals("Questions and answers", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
        ((EditText) chat.findViewById(R.id.im_edit_text)).setText("how do I add a pupil");
        chat.findViewById(R.id.im_send_btn).performClick();
        for (int i = 0; i < 400; i++) {
            synchronized (server.state()) {
                for (SchoolState.Message m : server.state().messages) {
                    if (m.body != null && m.body.toString().contains("how do I add a pupil")) {
                        return;
                    }
                }
            }
            user.idle();
        }
        throw new AssertionError("the question did not reach the server");
    }
}
