package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.testing.StandInSession;
import cn.ixdevan.sxyf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ServerStandIn;

/**
 * ActivatedInfo of Class 1-1, as ClassDetail opens it: its teachers who haven't activated their
 * account (Wang Fang; Li Ming has), whom its right button texts an invitation.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivatedInfoTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<ActivatedInfo> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
        StandInSession.syncContacts(app);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        StandInSession.stop(app, server);
    }

    @Test
    public void listsTheTeachersNotActivatedAndTextsThem() throws Exception {
        controller = Robolectric.buildActivity(ActivatedInfo.class, ActivatedInfo.newIntent(app, "111")).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.list);
        for (int i = 0; i < 200 && list.getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // the message header, then the one teacher
        assertEquals(2, list.getCount());
        assertEquals("Wang Fang", ((Contact) list.getItemAtPosition(1)).getName());

        controller.get().findViewById(R.id.title_right_btn).performClick();
        Intent sms = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("smsto:13800000002", sms.getDataString());
    }
}
