package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * EditStudent as a pupil's card opens it: a new name and another class, chosen in its pickers,
 * are saved on the server and in the store; his parent moves to the new class with him.
 */
@RunWith(RobolectricTestRunner.class)
public class EditStudentTest {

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
    public void newNameAndClassAreSaved() throws Exception {
        Activity screen = user.start(EditStudent.newIntent(app, "2001"));
        screen.findViewById(R.id.name_view).performClick();
        Activity name = user.next(screen);
        ((EditText) name.findViewById(R.id.edit)).setText("Chen Xiaoyu");
        name.findViewById(R.id.title_right_btn).performClick();
        user.handBack(screen, name);
        screen.findViewById(R.id.class_name_view).performClick();
        Activity classes = user.next(screen);
        AppUser.tap(user.await(classes.getWindow().getDecorView(), "Class 1-2"));
        classes.findViewById(R.id.title_right_btn).performClick();
        user.handBack(screen, classes);

        screen.findViewById(R.id.title_right_btn).performClick();
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue(screen.isFinishing());
        Contact pupil = Contact.findById(app, "2001", "1001");
        assertEquals("Chen Xiaoyu", pupil.getName());
        assertEquals("112", pupil.getOrgId());
        // his mother moves with him: among Class 1-2's parents, no longer Class 1-1's, still his
        assertTrue(parents("112").contains("Chen Hua"));
        assertFalse(parents("111").contains("Chen Hua"));
        assertTrue(parents("2001").contains("Chen Hua"));
        synchronized (server.state()) {
            assertEquals("Chen Xiaoyu", server.state().person("2001").name);
            assertEquals("112", server.state().classOf("2001").id);
            assertEquals("112", server.state().relationsOf("3001", "parent").get(0).groupId);
        }
    }

    /** The names of the stored parents under a class or pupil (the list is null when none). */
    private String parents(String groupId) {
        StringBuilder names = new StringBuilder();
        java.util.List<Contact> parents = Contact.listByParentAndType(app, groupId, "1001", 13);
        for (Contact parent : parents != null ? parents : new java.util.ArrayList<Contact>()) {
            names.append(parent.getName()).append(';');
        }
        return names.toString();
    }
}
