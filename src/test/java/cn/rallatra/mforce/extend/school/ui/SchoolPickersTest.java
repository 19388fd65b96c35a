package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.testing.StandInSession;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
 * The school's pickers as their callers open them: the course-teacher picker lists a course's
 * teachers, the course-class picker the user's classes, the organisation picker no course or
 * position names, the class-parent picker the class's parents (its search those that a sync
 * brings too), SetSelfOrganization each class of a teacher once.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolPickersTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<? extends Activity> controller;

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
    public void courseTeacherAndCourseClassPickersList() throws Exception {
        assertEquals(Arrays.asList("Li Ming"), rows(SelectEntityList.newCourseTeacherIntent(app, "Maths"), "Li Ming"));
        assertEquals(Arrays.asList("Class 1-1", "Class 1-2"),
                rows(SelectEntityList.buildCourseClassIntent(app, "111", "2_1", "Class", true, true), "Class 1-2"));
    }

    @Test
    public void organisationPickerListsNoCourseOrPosition() throws Exception {
        List<String> rows = rows(SelectMultiOrg.newSelectIntent(app, new String[0], "Organisations"),
                "Sunny Hill Primary School");
        assertTrue(rows.toString(), rows.contains("Sunny Hill Primary School") && !rows.contains("Maths")
                && !rows.contains("Head teacher") && !rows.contains("Mother"));
    }

    @Test
    public void organisationPickerListsAgainAfterComingBackFromTheBackStack() throws Exception {
        rows(SelectMultiOrg.newSelectIntent(app, new String[0], "Organisations"), "Sunny Hill Primary School");
        android.support.v4.app.FragmentManager fm =
                ((android.support.v4.app.FragmentActivity) controller.get()).getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.content_frame, new android.support.v4.app.Fragment())
                .addToBackStack(null).commit();
        fm.executePendingTransactions();
        fm.popBackStackImmediate();
        assertTrue(shown("Sunny Hill Primary School").contains("Sunny Hill Primary School"));
    }

    @Test
    public void classParentSearchTakesInAParentThatTheSyncBrings() throws Exception {
        rows(SelectClassParent.newIntent(app, "111", "Class 1-1", null, null), "Liu Wei");
        ((android.widget.TextView) controller.get().findViewById(R.id.search_keyword)).setText("Li");
        assertEquals(Arrays.asList("Liu Wei"), shown("Liu Wei"));
        StandInSession.Client principal = new StandInSession.Client(server, "zhaolei");
        principal.post("/rest/org/add.json", "{\"pimInfo\":{\"users\":[{\"name\":\"Li Na\",\"type\":\"13\","
                + "\"classId\":\"111\",\"belongId\":\"2001\",\"relationType\":\"Father\"}]}}");
        principal.close();
        StandInSession.syncContacts(app);
        assertEquals(Arrays.asList("Liu Wei", "Li Na"), shown("Li Na"));
    }

    @Test
    public void classParentPickerListsTheClassParents() throws Exception {
        assertEquals(Arrays.asList("Chen Hua", "Liu Wei"),
                rows(SelectClassParent.newIntent(app, "111", "Class 1-1", null, null), "Liu Wei"));
    }

    @Test
    public void selfOrganizationListsEachClassOnce() throws Exception {
        ArrayList<Integer> types = new ArrayList<Integer>(Arrays.asList(11, 2));
        Intent intent = SetSelfOrganization.newSelfOrgIntent(app, AnswerCache.queryPerson(app, "1002", "1001", types));
        assertEquals(2, rows(intent, "Class 1-1").size());
    }

    /** The names of the list's rows (not its header and footer) once one reads as expected. */
    List<String> rows(Intent intent, String expected) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(screen, intent).setup();
        return shown(expected);
    }

    /** The names of the rows the screen's list shows now, once one reads as expected. */
    List<String> shown(String expected) throws Exception {
        ListView list = (ListView) controller.get().findViewById(R.id.list);
        List<String> rows = new ArrayList<String>();
        for (int tries = 0; tries < 100 && !rows.contains(expected); tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            rows.clear();
            for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
                Object item = list.getItemAtPosition(i);
                rows.add(item instanceof Contact ? ((Contact) item).getName()
                        : item instanceof cn.rallatra.mforce.logic.model.RelationInfo
                                ? ((cn.rallatra.mforce.logic.model.RelationInfo) item).getName() : String.valueOf(item));
            }
        }
        return rows;
    }
}
