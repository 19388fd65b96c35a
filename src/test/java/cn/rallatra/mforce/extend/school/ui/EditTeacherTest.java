package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.testing.StandInSession;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ServerStandIn;

/**
 * EditTeacher as the teacher's card opens it (the stored person with his classes): a new name
 * and mobile number go to the server and into the store; Delete takes her out of the school.
 */
@RunWith(RobolectricTestRunner.class)
public class EditTeacherTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<EditTeacher> controller;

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
    public void newNameAndMobileAreSaved() throws Exception {
        controller = Robolectric.buildActivity(EditTeacher.class, EditTeacher.newIntent(app,
                AnswerCache.queryPerson(app, "1002", "1001", new ArrayList<Integer>(Arrays.asList(11, 2))))).setup();
        EditTeacher screen = controller.get();
        EditText name = (EditText) screen.findViewById(R.id.name);
        assertEquals("Wang Fang", name.getText().toString());
        name.setText("Wang Fei");
        ((EditText) screen.findViewById(R.id.mobile_num)).setText("13800000022");
        // the title bar's icon button says its word
        assertEquals(app.getString(R.string.ok), ((android.widget.Button) screen.findViewById(R.id.title_right_btn)).getText().toString());
        screen.findViewById(R.id.title_right_btn).performClick();
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue(screen.isFinishing());
        assertEquals("Wang Fei", Contact.findById(app, "1002", "1001").getName());
        synchronized (server.state()) {
            assertEquals("Wang Fei", server.state().person("1002").name);
            assertEquals("13800000022", server.state().person("1002").mobile);
            // her classes and courses stay
            assertEquals(3, server.state().relationsOf("1002", null).size());
        }
    }

    @Test
    public void confirmedDeleteTakesTheTeacherOutOfTheSchool() throws Exception {
        controller = Robolectric.buildActivity(EditTeacher.class, EditTeacher.newIntent(app,
                AnswerCache.queryPerson(app, "1002", "1001", new ArrayList<Integer>(Arrays.asList(11, 2))))).setup();
        EditTeacher screen = controller.get();
        screen.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue(screen.isFinishing());
        assertNull(Contact.findById(app, "1002", "1001"));
        synchronized (server.state()) {
            assertNull(server.state().person("1002"));
            assertEquals(0, server.state().relationsOf("1002", null).size());
        }
    }
}
