package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.testing.AppUser;
import cn.rallatra.mforce.testing.StandInSession;
import cn.rallatra.mforce.ui.fragment.SchoolSetupFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.SchoolState;
import standin.ServerStandIn;

/**
 * The school's people and the set-up as a user reaches them from the launcher: the class page
 * (Apps tab, a class, its members, Manage) adds a pupil, a teacher's card edits or deletes her, the Contacts'
 * Manage menu adds a teacher to a class, the class moves to a grade made on the way, and a parent's
 * first login goes on to her pupil's details.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolPeopleTest {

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

    /** Liming's Class 1-1 members (Apps tab, the class's page, its header). */
    private Activity members() throws Exception {
        Activity page = user.openApp(user.logIn("liming"), "Class 1-1");
        AppUser.tap(user.await(page.getWindow().getDecorView(), "Class 1-1"));
        return user.next(page);
    }

    /** The first login's set-up, past the school's apps (taken as they are), at its next step. */
    private Activity setUpsSchoolStep(String account) throws Exception {
        Activity setUp = user.logIn(account);
        for (int i = 0; i < 200 && !setUp.findViewById(R.id.list).isShown(); i++) {
            user.idle();
        }
        setUp.findViewById(R.id.title_right_btn).performClick();
        for (int i = 0; i < 200 && !(((FragmentActivity) setUp).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof SchoolSetupFragment); i++) {
            user.idle();
        }
        return setUp;
    }

    /** Types into the shown form and taps its title's right button; true once it closes. */
    private boolean save(Activity form, int id, String text) throws Exception {
        ((EditText) form.findViewById(id)).setText(text);
        form.findViewById(R.id.title_right_btn).performClick();
        for (int i = 0; i < 200 && !form.isFinishing(); i++) {
            user.idle();
        }
        return form.isFinishing();
    }

    private View shown(Activity activity, String text) throws Exception {
        View view = user.await(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        return view;
    }

    @Test
    public void teacherCardEditsTheTeacher() throws Exception {
        Activity members = members();
        AppUser.tap(shown(members, "Wang Fang"));
        Activity card = user.next(members);
        shown(card, app.getString(R.string.edit)).performClick();
        Activity edit = user.next(card);
        // the Organisation row picks one of the school's classes
        edit.findViewById(R.id.organization_item).performClick();
        Activity classes = user.next(edit);
        shown(classes, "Class 1-1");
        AppUser.tap(shown(classes, "Class 1-2"));
        classes.findViewById(R.id.title_right_btn).performClick();
        user.handBack(edit, classes);
        assertEquals("Class 1-2", ((TextView) edit.findViewById(R.id.organization_name)).getText().toString());
        assertTrue(save(edit, R.id.name, "Wang Fei"));
        user.handBack(card, edit);
        assertNotNull(user.await(card.getWindow().getDecorView(), "Wang Fei"));
        synchronized (server.state()) {
            assertEquals("Wang Fei", server.state().person("1002").name);
        }
    }

    /** Delete on her card's editor takes her out of the school: the card closes too, on the members, which no longer list her. */
    @Test
    public void teacherDeletedFromHerCardClosesTheCard() throws Exception {
        Activity members = members();
        AppUser.tap(shown(members, "Wang Fang"));
        Activity card = user.next(members);
        shown(card, app.getString(R.string.edit)).performClick();
        Activity edit = user.next(card);
        edit.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 200 && !edit.isFinishing(); i++) {
            user.idle();
        }
        user.handBack(card, edit);
        assertTrue(card.isFinishing());
        // the members behind it no longer hold her
        for (int i = 0; i < 200 && LoginTest.findText(members.getWindow().getDecorView(), "Wang Fang") != null; i++) {
            user.idle();
        }
        assertNull(LoginTest.findText(members.getWindow().getDecorView(), "Wang Fang"));
    }

    /** A class's card (Contacts -> Class 1-1) edits no teacher: it has no Edit. */
    @Test
    public void classCardHasNoEdit() throws Exception {
        Activity contacts = user.openApp(user.logIn("liming"), "Contacts");
        AppUser.tap(shown(contacts, "Class 1-1"));
        Activity card = user.next(contacts);
        assertTrue(card instanceof ContactInfo);
        shown(card, "Class 1-1");
        assertEquals(View.GONE, card.findViewById(R.id.title_right_btn).getVisibility());
    }

    @Test
    public void pupilAddedFromTheClassPageShowsInClassMember() throws Exception {
        Activity members = members();
        // the title button says what it opens
        assertEquals(app.getString(R.string.organization_info_title),
                ((TextView) members.findViewById(R.id.title_right_btn)).getText().toString());
        members.findViewById(R.id.title_right_btn).performClick();
        shown(members, app.getString(R.string.class_info_action_dismiss));
        AppUser.tap(user.await(members.findViewById(R.id.person_grid), app.getString(R.string.grid_add)));
        Activity add = user.next(members);
        AppUser.tap(shown(add, app.getString(R.string.add_person_new_student)));
        Activity form = user.next(add);
        assertTrue(save(form, R.id.name, "Qian Duo"));
        members.onBackPressed();
        assertNotNull(user.await(members.getWindow().getDecorView(), "Qian Duo"));
    }

    @Test
    public void parentAddedFromTheClassPageBelongsToHerPupil() throws Exception {
        Activity members = members();
        members.findViewById(R.id.title_right_btn).performClick();
        shown(members, app.getString(R.string.class_info_action_dismiss));
        AppUser.tap(user.await(members.findViewById(R.id.relation_grid), app.getString(R.string.grid_add)));
        Activity add = user.next(members);
        AppUser.tap(shown(add, "New parent of Liu Yang"));
        Activity form = user.next(add);
        form.findViewById(R.id.choice_item).performClick();
        Activity relations = user.next(form);
        AppUser.tap(shown(relations, "Mother"));
        relations.findViewById(R.id.title_right_btn).performClick();
        user.handBack(form, relations);
        ((EditText) form.findViewById(R.id.mobile_num)).setText("13900000012");
        assertTrue(save(form, R.id.name, "Liu Fang"));
        user.handBack(add, form);
        user.handBack(members, add);
        assertNotNull(user.await(members.findViewById(R.id.relation_grid), "Liu Fang"));
        synchronized (server.state()) {
            SchoolState st = server.state();
            String id = null;
            for (SchoolState.Person person : st.people) {
                id = "Liu Fang".equals(person.name) ? person.id : id;
            }
            assertEquals("2002", st.relationsOf(id, "parent").get(0).targetId);
        }
    }

    @Test
    public void regradeToAGradeMadeOnTheWay() throws Exception {
        Activity members = members();
        members.findViewById(R.id.title_right_btn).performClick();
        AppUser.tap(shown(members, "Grade 1"));
        Activity grades = user.next(members);
        AppUser.tap(shown(grades, app.getString(R.string.select_grade_action_add)));
        Activity editor = user.next(grades);
        assertTrue(save(editor, R.id.edit, "Grade 2"));
        user.handBack(grades, editor);
        for (int i = 0; i < 200 && !grades.isFinishing(); i++) {
            user.idle();
        }
        user.handBack(members, grades);
        assertNotNull(user.await(members.getWindow().getDecorView(), "Grade 2"));
        synchronized (server.state()) {
            SchoolState st = server.state();
            assertEquals("Grade 2", st.org(st.org("111").parentId).name);
        }
    }

    @Test
    public void teacherAddedToAClassFromTheContactsMenu() throws Exception {
        Activity contacts = user.openApp(user.logInAndSetUp("zhaolei"), "Contacts");
        contacts.findViewById(R.id.title_right_btn).performClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        AppUser.tap(user.await(menu, app.getString(R.string.school_contact_list_menu_add_teacher)));
        Activity add = user.next(contacts);
        AppUser.tap(shown(add, app.getString(R.string.add_person_new_teacher)));
        Activity form = user.next(add);
        form.findViewById(R.id.choice_item).performClick();
        Activity classes = user.next(form);
        AppUser.tap(shown(classes, "Class 1-2"));
        classes.findViewById(R.id.title_right_btn).performClick();
        user.handBack(form, classes);
        assertEquals("Class 1-2", ((TextView) form.findViewById(R.id.summary)).getText().toString());
        ((EditText) form.findViewById(R.id.mobile_num)).setText("13800000009");
        assertTrue(save(form, R.id.name, "Feng Yu"));
        synchronized (server.state()) {
            String id = null;
            for (SchoolState.Person person : server.state().people) {
                id = "Feng Yu".equals(person.name) ? person.id : id;
            }
            assertEquals("112", server.state().relationsOf(id, null).get(0).groupId);
        }
    }

    /** Leaving the set-up before the apps were sent leaves it to do: nothing opens. */
    @Test
    public void setUpLeftBeforeTheAppsStaysToDo() throws Exception {
        Activity setUp = user.logIn("sunli");
        setUp.onBackPressed();
        assertTrue(setUp.isFinishing());
        assertNull(shadowOf(setUp).getNextStartedActivity());
    }

    /**
     * The pupil's details of the set-up (a picture of the step's, the name typed with spaces
     * around it) reach the server, so that the main tabs' contact sync keeps them.
     */
    @Test
    public void parentsFirstLoginSavesHerPupilsDetails() throws Exception {
        Activity setUp = setUpsSchoolStep("sunli");
        assertEquals(app.getString(R.string.next_step), ((TextView) setUp.findViewById(R.id.title_right_btn)).getText());
        setUp.findViewById(R.id.title_right_btn).performClick();
        shown(setUp, app.getString(R.string.complete_student_info_title));
        ((android.widget.GridView) setUp.findViewById(R.id.avatar_grid)).performItemClick(null, 2, 2);
        assertTrue(save(setUp, R.id.name_input, " Sun Meimei "));
        assertEquals("Sun Meimei", Contact.findById(app, "2003", "3003").getName());
        final long row = pupilsRow();
        Activity again = user.next(setUp);
        assertTrue(again instanceof Login);
        assertTrue(user.next(again) instanceof TabIndex);
        // the sync stores the school's rows anew
        for (int i = 0; i < 400 && pupilsRow() == row; i++) {
            user.idle();
        }
        assertTrue(pupilsRow() != row);
        Contact pupil = Contact.findById(app, "2003", "3003");
        assertEquals("Sun Meimei", pupil.getName());
        assertEquals("def_12_3", pupil.getAvatar());
        synchronized (server.state()) {
            assertEquals("Sun Meimei", server.state().person("2003").name);
            assertEquals("def_12_3", server.state().person("2003").avatar);
        }
    }

    /** Pupil's details that the server refuses (no name) keep the set-up at its step, with the server's reason. */
    @Test
    public void pupilsDetailsThatTheServerRefusesKeepTheStep() throws Exception {
        Activity setUp = setUpsSchoolStep("sunli");
        setUp.findViewById(R.id.title_right_btn).performClick();
        shown(setUp, app.getString(R.string.complete_student_info_title));
        assertFalse(save(setUp, R.id.name_input, ""));
        assertEquals("a name can't be empty", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The row id of Sun Li's stored pupil. */
    private long pupilsRow() {
        android.database.Cursor cursor = app.getContentResolver().query(cn.rallatra.mforce.logic.store.CompanyUri.CONTENT_URI,
                new String[] {"_id"}, "contactId=? AND userId=?", new String[] {"2003", "3003"}, null);
        long id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        cursor.close();
        return id;
    }
}
