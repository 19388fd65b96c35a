package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.rallatra.mforce.testing.StandInSession;
import cn.rallatra.mforce.ui.SingleTextEditor;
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
 * ClassDetail of Class 1-1 as the class header opens it: its name, grade and opened counts; its
 * name and its place edited through SingleTextEditor reach the server; an empty one is not sent.
 * The chat's class info (ClassInfoManage) shows its teachers, parents and pupils.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassDetailTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<ClassDetail> controller;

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
    public void showsTheClassAndSavesItsNameAndPlace() throws Exception {
        controller = Robolectric.buildActivity(ClassDetail.class, ClassDetail.newIntent(app, "10001", "b1", "111")).setup();
        ClassDetail detail = controller.get();
        TextView persons = (TextView) detail.findViewById(R.id.active_person_name);
        for (int i = 0; i < 200 && persons.getText().length() == 0; i++) {
            idle();
        }
        assertEquals("Class 1-1", text(detail, R.id.class_name));
        assertEquals("Grade 1", text(detail, R.id.grade_name));
        // Li Ming and Chen Hua of the six have activated
        assertEquals("2 of 6 opened", persons.getText().toString());

        detail.findViewById(R.id.class_name_item).performClick();
        assertEquals("Class One", edit(shadowOf(detail).getNextStartedActivityForResult().intent, "Class One"));
        detail.findViewById(R.id.class_position_item).performClick();
        assertEquals("Room 101", edit(shadowOf(detail).getNextStartedActivityForResult().intent, "Room 101"));
        detail.findViewById(R.id.class_name_item).performClick();
        assertEquals(null, edit(shadowOf(detail).getNextStartedActivityForResult().intent, " "));
        synchronized (server.state()) {
            assertEquals("Class One", server.state().org("111").name);
            assertEquals("Room 101", server.state().org("111").position);
        }
    }

    @Test
    public void chatOpensTheClassInfoWithItsPeople() throws Exception {
        ActivityController<ClassInfoManage> info = Robolectric.buildActivity(ClassInfoManage.class,
                ClassInfoManage.newClassInfoIntent(app, 11, "111", "Class 1-1")).setup();
        idle();
        StringBuilder names = new StringBuilder();
        for (int id : new int[] {R.id.member_grid, R.id.relation_grid, R.id.person_grid}) {
            android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) info.get().findViewById(id);
            for (int i = 0; i < grid.getCount(); i++) {
                if (grid.getItemAtPosition(i) instanceof cn.rallatra.mforce.logic.store.Contact) {
                    names.append(((cn.rallatra.mforce.logic.store.Contact) grid.getItemAtPosition(i)).getName()).append(", ");
                }
            }
        }
        info.destroy();
        assertEquals("Li Ming, Wang Fang, Chen Hua, Liu Wei, Chen Xiao, Liu Yang, ", names.toString());
    }

    /** Runs the editor that the intent opens with the text; what it returns, null if it stays. */
    private String edit(Intent intent, String text) throws InterruptedException {
        ActivityController<SingleTextEditor> editor = Robolectric.buildActivity(SingleTextEditor.class, intent).setup();
        ((EditText) editor.get().findViewById(R.id.edit)).setText(text);
        editor.get().findViewById(R.id.title_right_btn).performClick();
        for (int i = 0; i < (text.trim().isEmpty() ? 5 : 200) && !editor.get().isFinishing(); i++) {
            idle();
        }
        String result = editor.get().isFinishing() && shadowOf(editor.get()).getResultCode() == Activity.RESULT_OK
                ? shadowOf(editor.get()).getResultIntent().getStringExtra("selected_text") : null;
        assertFalse(result == null && editor.get().isFinishing());
        editor.destroy();
        return result;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }
}
