package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.testing.StandInSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.SchoolState;
import standin.ServerStandIn;

/**
 * The address book (Navigator's home): each class with the count of its people, the teachers;
 * a pupil added on the server is among the rows after the pull's refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<Navigator> controller;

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
    public void classesCountTheirPeopleAndARefreshBringsANewPupil() throws Exception {
        controller = Robolectric.buildActivity(Navigator.class, Navigator.createHomeIntent(app)).setup();
        ListView list = find(controller.get().getWindow().getDecorView());
        List<String> rows = rows(list, "Class 1-1 (6)");
        assertTrue(rows.toString(), rows.contains("Class 1-2 (7)") && rows.contains("Wang Fang"));

        synchronized (server.state()) {
            SchoolState.Person pupil = new SchoolState.Person();
            pupil.id = "2099";
            pupil.kind = "student";
            pupil.type = "12";
            pupil.name = "Gao Lin";
            server.state().people.add(pupil);
            SchoolState.Relation member = new SchoolState.Relation();
            member.id = "5099";
            member.userId = "2099";
            member.groupId = "111";
            member.kind = "member";
            server.state().relations.add(member);
        }
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            ((ContactListFragment) fragment).onRefresh(null);
        }
        rows = rows(list, "Gao Lin");
        assertTrue(rows.toString(), rows.contains("Class 1-1 (7)"));
    }

    /** The rows' names (an organisation's with its count) once one reads as expected. */
    private static List<String> rows(ListView list, String expected) throws InterruptedException {
        List<String> rows = new ArrayList<String>();
        for (int tries = 0; tries < 400 && !rows.contains(expected); tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            rows.clear();
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof Contact) {
                    Contact contact = (Contact) adapter.getItem(i);
                    rows.add(contact.getType() == 11 ? contact.getName() + " (" + contact.getChildrenCount() + ")"
                            : contact.getName());
                }
            }
        }
        return rows;
    }

    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
