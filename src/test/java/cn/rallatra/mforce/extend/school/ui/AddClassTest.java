package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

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
 * AddClass: a grade added from its grade picker becomes a grade (type 10) and is chosen; the new
 * class goes into it, on the server and in the store.
 */
@RunWith(RobolectricTestRunner.class)
public class AddClassTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<AddClass> controller;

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
    public void newGradeThenNewClassInIt() throws Exception {
        controller = Robolectric.buildActivity(AddClass.class, AddClass.newIntent(app)).setup();
        AddClass screen = controller.get();
        screen.findViewById(R.id.choice_item).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        ActivityController<SelectEntityList> picker = Robolectric.buildActivity(SelectEntityList.class, pick).setup();
        picker.get().findViewById(R.id.add).performClick();
        Intent add = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        Intent added = run(add, "Grade 2");
        shadowOf(picker.get()).receiveResult(add, Activity.RESULT_OK, added);
        assertTrue(picker.get().isFinishing());
        Intent chosen = shadowOf(picker.get()).getResultIntent();
        String gradeId = chosen.getStringExtra("selected_id");
        assertEquals(10, Contact.findById(app, gradeId, "1001").getType());
        picker.destroy();

        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, chosen);
        ((EditText) screen.findViewById(R.id.name)).setText("Class 2-1");
        screen.findViewById(R.id.title_right_btn).performClick();
        wait(screen);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String classId = shadowOf(screen).getResultIntent().getStringExtra("selected_id");
        assertEquals(gradeId, Contact.findById(app, classId, "1001").getOrgId());
        synchronized (server.state()) {
            assertEquals("grade", server.state().org(gradeId).kind);
            assertEquals(gradeId, server.state().org(classId).parentId);
        }
    }

    /** Runs the editor with the text; its result. */
    private Intent run(Intent intent, String text) throws InterruptedException {
        Class<? extends Activity> screen;
        try {
            screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<? extends Activity> editor = Robolectric.buildActivity(screen, intent).setup();
        ((EditText) editor.get().findViewById(R.id.edit)).setText(text);
        editor.get().findViewById(R.id.title_right_btn).performClick();
        wait(editor.get());
        Intent result = shadowOf(editor.get()).getResultIntent();
        editor.destroy();
        return result;
    }

    private static void wait(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(activity.isFinishing());
    }
}
