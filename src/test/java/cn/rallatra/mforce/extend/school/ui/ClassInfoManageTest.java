package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.rallatra.mforce.extend.school.ui.fragment.ClassBasicInfoFragment;
import cn.rallatra.mforce.extend.school.ui.fragment.MemberDeleteClickForwarder;
import cn.rallatra.mforce.extend.school.ui.fragment.MemberRemoveClickForwarder;
import cn.rallatra.mforce.extend.school.ui.fragment.MemberTransferClickForwarder;
import cn.rallatra.mforce.logic.store.Contact;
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
import org.robolectric.shadows.ShadowDialog;

import standin.SchoolState;
import standin.ServerStandIn;

/**
 * ClassInfoManage's default screen (OrganizationInfoFragment) of Class 1-1: its grids' remove
 * actions take a teacher, a parent and a pupil out of the class; the class is renamed, moved to
 * another grade and dismissed; each on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassInfoManageTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<ClassInfoManage> controller;
    private ClassInfoManage screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        synchronized (server.state()) {
            SchoolState.Org grade = new SchoolState.Org();
            grade.id = "113";
            grade.kind = "grade";
            grade.type = "10";
            grade.name = "Grade 2";
            grade.parentId = "100";
            server.state().orgs.add(grade);
        }
        StandInSession.logIn(app);
        StandInSession.syncContacts(app);
        Intent intent = new Intent(app, ClassInfoManage.class).putExtra("contact_type", 11).putExtra("contact_id", "111")
                .putExtra("contact_name", "Class 1-1").putExtra("read_only", false).putExtra("show_dismiss_btn", true);
        controller = Robolectric.buildActivity(ClassInfoManage.class, intent).setup();
        screen = controller.get();
        idle(10);
    }

    @After
    public void tearDown() {
        controller.destroy();
        StandInSession.stop(app, server);
    }

    @Test
    public void removeActionsTakePeopleOutOfTheClass() throws Exception {
        ClassBasicInfoFragment fragment = (ClassBasicInfoFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        AdapterView<?> teachers = (AdapterView<?>) screen.findViewById(R.id.member_grid);
        assertEquals("Wang Fang", ((Contact) teachers.getItemAtPosition(1)).getName());
        new MemberRemoveClickForwarder(fragment).onItemRemove(teachers, teachers.getChildAt(1), 1);
        idle(40);
        AdapterView<?> parents = (AdapterView<?>) screen.findViewById(R.id.relation_grid);
        assertEquals("Liu Wei", ((Contact) parents.getItemAtPosition(1)).getName());
        new MemberTransferClickForwarder(fragment).onItemRemove(parents, parents.getChildAt(1), 1);
        idle(40);
        AdapterView<?> pupils = (AdapterView<?>) screen.findViewById(R.id.person_grid);
        assertEquals("Liu Yang", ((Contact) pupils.getItemAtPosition(1)).getName());
        new MemberDeleteClickForwarder(fragment).onItemRemove(pupils, pupils.getChildAt(1), 1);
        confirm();

        synchronized (server.state()) {
            SchoolState st = server.state();
            assertTrue(st.relationsOf("1002", null).toString(), none(st, "1002"));
            assertTrue(none(st, "3002"));
            assertNull(st.person("2002"));
        }
        assertNull(Contact.findById(app, "2002", "1001"));
    }

    @Test
    public void classIsRenamedMovedAndDismissed() throws Exception {
        screen.findViewById(R.id.parent_name_item).performClick();
        Intent rename = shadowOf(screen).getNextStartedActivityForResult().intent;
        ActivityController<SingleTextEditor> editor = Robolectric.buildActivity(SingleTextEditor.class, rename).setup();
        ((EditText) editor.get().findViewById(R.id.edit)).setText("Class A");
        editor.get().findViewById(R.id.title_right_btn).performClick();
        for (int i = 0; i < 200 && !editor.get().isFinishing(); i++) {
            idle(1);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(editor.get()).getResultCode());
        editor.destroy();

        screen.findViewById(R.id.name_item).performClick();
        Intent regrade = shadowOf(screen).getNextStartedActivityForResult().intent;
        ActivityController<SelectEntityList> picker = Robolectric.buildActivity(SelectEntityList.class, regrade).setup();
        idle(5);
        AdapterView<?> grades = (AdapterView<?>) picker.get().findViewById(R.id.list);
        for (int i = 0; i < grades.getCount(); i++) {
            Object item = grades.getItemAtPosition(i);
            if (item instanceof Contact && "Grade 2".equals(((Contact) item).getName())) {
                grades.performItemClick(grades.getChildAt(i), i, i);
            }
        }
        for (int i = 0; i < 200 && !picker.get().isFinishing(); i++) {
            idle(1);
        }
        picker.destroy();
        assertEquals("113", Contact.findById(app, "111", "1001").getOrgId());
        synchronized (server.state()) {
            assertEquals("Class A", server.state().org("111").name);
            assertEquals("113", server.state().org("111").parentId);
        }

        screen.findViewById(-12).performClick();
        confirm();
        synchronized (server.state()) {
            assertNull(server.state().org("111"));
        }
    }

    private static boolean none(SchoolState st, String personId) {
        for (SchoolState.Relation relation : st.relationsOf(personId, null)) {
            if ("111".equals(relation.groupId)) {
                return false;
            }
        }
        return true;
    }

    private void confirm() throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(40);
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
