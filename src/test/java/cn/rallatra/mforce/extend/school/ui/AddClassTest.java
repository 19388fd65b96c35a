package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.testing.AppUser;
import cn.rallatra.mforce.testing.StandInSession;
import cn.ixdevan.sxyf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ServerStandIn;

/**
 * AddClass: a grade added from its grade picker becomes a grade (type 10) and is chosen; the new
 * class goes into it, on the server and in the store.
 */
@RunWith(RobolectricTestRunner.class)
public class AddClassTest {

    private ServerStandIn server;
    private Application app;
    private AppUser user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
        StandInSession.syncContacts(app);
        user = new AppUser(app);
    }

    @After
    public void tearDown() {
        user.close();
        StandInSession.stop(app, server);
    }

    @Test
    public void newGradeThenNewClassInIt() throws Exception {
        Activity screen = user.start(AddClass.newIntent(app));
        screen.findViewById(R.id.choice_item).performClick();
        Activity picker = user.next(screen);
        picker.findViewById(R.id.add).performClick();
        Activity editor = user.next(picker);
        ((EditText) editor.findViewById(R.id.edit)).setText("Grade 2");
        editor.findViewById(R.id.title_right_btn).performClick();
        wait(editor);
        user.handBack(picker, editor);
        assertTrue(picker.isFinishing());
        String gradeId = shadowOf(picker).getResultIntent().getStringExtra("selected_id");
        assertEquals(10, Contact.findById(app, gradeId, "1001").getType());
        user.handBack(screen, picker);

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

    private static void wait(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(activity.isFinishing());
    }
}
