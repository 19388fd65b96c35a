package cn.rallatra.mforce.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.testing.StandInSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ServerStandIn;

/**
 * The contact sync's rules as the store's queries read them: a parent hangs on his child, an
 * activated account holds a card ("o_vcard"), a grade is type 10, the school's course and position
 * names are no contacts, and a teacher's class relation names his course.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

    private ServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
        StandInSession.syncContacts(app);
    }

    @After
    public void tearDown() {
        StandInSession.stop(app, server);
    }

    @Test
    public void parentsHangOnTheirChildAndOpenedAccountsHoldACard() {
        assertEquals(Arrays.asList("Chen Hua", "Liu Wei"), names(Contact.listByOrgAndSearch(app, "111", "1001", null, null)));
        assertEquals(Arrays.asList("Chen Hua"), names(Contact.listVcardMembers(app, "111", "1001", "13", null)));
        assertEquals(Arrays.asList("Liu Wei"), names(Contact.listWithoutVcard(app, "111", "1001", "13")));
        assertEquals("13900000002", Contact.findById(app, "3002", "1001").getMobile());
    }

    @Test
    public void gradeIsType10AndNameListsAreNoContacts() {
        assertEquals(Arrays.asList("Grade 1"), names(Contact.listOrgMembers(app, "2001", "1001")));
        assertNull(Contact.findByName(app, "Maths", 2, "100", "1001"));
        assertEquals(Arrays.asList("English"), AnswerCache.queryCourses(app, "1002", "1001"));
    }

    private static List<String> names(ArrayList<Contact> contacts) {
        List<String> names = new ArrayList<String>();
        for (Contact contact : contacts != null ? contacts : new ArrayList<Contact>()) {
            names.add(contact.getName());
        }
        return names;
    }
}
