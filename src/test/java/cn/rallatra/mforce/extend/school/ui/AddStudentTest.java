package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import cn.rallatra.mforce.logic.store.CompanyUri;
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
 * A student named in AddStudent joins the class on the server stand-in and in the store; the
 * screen closes with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class AddStudentTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<AddStudent> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        StandInSession.stop(app, server);
    }

    @Test
    public void namedStudentJoinsTheClass() throws Exception {
        Intent intent = new Intent(app, AddStudent.class).putExtra("class_id", "111")
                .putExtra("class_name", "Class 1-1");
        controller = Robolectric.buildActivity(AddStudent.class, intent).setup();
        AddStudent activity = controller.get();
        ((EditText) activity.findViewById(R.id.name)).setText("Qian Duo");

        activity.findViewById(R.id.title_right_btn).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Cursor cursor = app.getContentResolver().query(CompanyUri.CONTENT_URI, new String[] {"type"},
                "name=? AND userId=?", new String[] {"Qian Duo", "1001"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(12, cursor.getInt(0));
        cursor.close();
    }

    @Test
    public void namedTeacherJoinsTheClass() throws Exception {
        Intent intent = new Intent(app, AddTeacher.class).putExtra("organization_id", "111")
                .putExtra("organization_name", "Class 1-1").putExtra("class_id", "111").putExtra("class_name", "Class 1-1");
        ActivityController<AddTeacher> teacher = Robolectric.buildActivity(AddTeacher.class, intent).setup();
        AddTeacher activity = teacher.get();
        ((EditText) activity.findViewById(R.id.name)).setText("Feng Yu");
        ((EditText) activity.findViewById(R.id.mobile_num)).setText("13800000009");

        activity.findViewById(R.id.title_right_btn).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue(activity.isFinishing());
        synchronized (server.state()) {
            String id = null;
            for (standin.SchoolState.Person person : server.state().people) {
                id = "Feng Yu".equals(person.name) ? person.id : id;
            }
            assertEquals("111", server.state().relationsOf(id, null).get(0).groupId);
        }
        teacher.destroy();
    }
}
