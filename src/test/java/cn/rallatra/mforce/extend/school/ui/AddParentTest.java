package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.testing.AppUser;
import cn.rallatra.mforce.testing.StandInSession;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SchoolState;
import standin.ServerStandIn;

/**
 * AddParent as a pupil's card opens it: its relation picker lists the relations (no id among
 * them); the new parent hangs on the pupil in that relation, on the server and in the store, as
 * the school's parents do.
 */
@RunWith(RobolectricTestRunner.class)
public class AddParentTest {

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
    public void newParentHangsOnThePupil() throws Exception {
        Activity screen = user.start(AddParent.newIntent(app, "Chen Xiao", "2001"));
        screen.findViewById(R.id.choice_item).performClick();
        Activity picker = user.next(screen);
        ListView list = (ListView) picker.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> rows = new ArrayList<Object>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(list.getItemAtPosition(i));
        }
        assertEquals(Arrays.<Object>asList("Father", "Mother", "Grandfather", "Grandmother", "Guardian"), rows);
        // a tapped relation is the pick
        AppUser.tap(user.await(picker.getWindow().getDecorView(), "Father"));
        user.handBack(screen, picker);
        ((EditText) screen.findViewById(R.id.name)).setText("Chen Gang");
        ((EditText) screen.findViewById(R.id.mobile_num)).setText("13900000011");
        screen.findViewById(R.id.title_right_btn).performClick();
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue(screen.isFinishing());
        List<String> parents = new ArrayList<String>();
        for (Contact parent : Contact.listByOrgAndSearch(app, "111", "1001", null, null)) {
            parents.add(parent.getName());
        }
        assertTrue(parents.toString(), parents.contains("Chen Gang"));
        synchronized (server.state()) {
            SchoolState st = server.state();
            String id = null;
            for (SchoolState.Person person : st.people) {
                id = "Chen Gang".equals(person.name) ? person.id : id;
            }
            assertEquals(1, st.relationsOf(id, null).size());
            assertEquals("Father", st.relationsOf(id, "parent").get(0).name);
            assertEquals("2001", st.relationsOf(id, "parent").get(0).targetId);
        }
    }
}
