package cn.rallatra.mforce.ui;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.testing.AppUser;
import cn.rallatra.mforce.testing.StandInSession;
import standin.ServerStandIn;

import static org.junit.Assert.assertFalse;

/**
 * The metaList's rule for an app without areas (MoreAppJobsTest picks an area from the notice
 * form's Areas row once the areas came): where the server gives the app none, the row stays off.
 */
@RunWith(RobolectricTestRunner.class)
public class NodeListTest {

    private Application app;
    private ServerStandIn server;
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

    @Test
    public void withoutAreasTheNoticeFormsAreasRowIsNotOffered() throws Exception {
        synchronized (server.state()) {
            server.state().nodes.clear();
        }
        Activity list = user.openApp(user.logIn("liming"), "Notices");
        list.findViewById(R.id.title_right_btn).performClick();
        Activity form = user.next(list);
        View row = (View) user.await(form.getWindow().getDecorView(), "Areas").getParent();
        for (int i = 0; i < 60; i++) {
            user.idle();
        }
        assertFalse(row.isEnabled());
        assertFalse(row.hasOnClickListeners());
    }
}
