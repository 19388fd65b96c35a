package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.testing.AppUser;
import cn.rallatra.mforce.testing.StandInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SchoolState;
import standin.ServerStandIn;

/**
 * The chat and contact jobs as a user reaches them: the launcher, the login, the Apps tab's class
 * row and the class's people, the address book, the cards, the chat, the status bar's notice, a notice's replies,
 * the Me tab, on the stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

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

    /** Taps what shows the text on the screen and gives the screen that it opens. */
    private Activity open(Activity screen, String text) throws Exception {
        View shown = user.await(screen.getWindow().getDecorView(), text);
        assertNotNull(text, shown);
        AppUser.tap(shown);
        return user.next(screen);
    }

    /** Runs the app until done says so, for at most forty seconds. */
    private boolean await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 800; i++) {
            user.idle();
            if (done.call()) {
                return true;
            }
        }
        return false;
    }

    /** The status bar's notices of chat messages (a tap opens a chat), not those of the apps. */
    private java.util.List<android.app.Notification> chatNotices() {
        java.util.List<android.app.Notification> found = new java.util.ArrayList<android.app.Notification>();
        for (android.app.Notification shown : shadowOf((android.app.NotificationManager)
                app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (shown.contentIntent != null
                    && Chat.class.getName().equals(shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName())) {
                found.add(shown);
            }
        }
        return found;
    }

    /** Runs until the server holds a message from the user (under the parent, if given) that says the text. */
    private boolean held(final String fromUserId, final String parentId, final String text) throws Exception {
        return await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return holds(fromUserId, parentId, text);
            }
        });
    }

    private boolean holds(String fromUserId, String parentId, String text) {
        synchronized (server.state()) {
            for (SchoolState.Message m : server.state().messages) {
                if (fromUserId.equals(m.fromUserId) && (parentId == null || parentId.equals(m.parentId))
                        && (String.valueOf(m.body) + m.content).contains(text)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static void write(Activity screen, String text) {
        ((android.widget.TextView) screen.findViewById(R.id.im_edit_text)).setText(text);
        screen.findViewById(R.id.im_send_btn).performClick();
    }

    /** The class page (OrganizationInfoFragment) as the class's people open it: the Apps tab's class row, then its title button. */
    private Activity classPage() throws Exception {
        Activity home = user.openApp(user.logIn("liming"), "Class 1-1");
        user.await(home.getWindow().getDecorView(), "Class 1-1");
        home.findViewById(R.id.name).performClick();
        Activity members = user.next(home);
        members.findViewById(R.id.title_right_btn).performClick();
        return members;
    }

    /** liming's chat with Chen Hua as his card starts it: the Apps tab's class row, the class's people, the class page's parents. */
    private Activity chatWithChenHua() throws Exception {
        Activity card = open(classPage(), "Chen Hua");
        return open(card, app.getString(R.string.person_info_action_chat));
    }

    /** A chat starts from a parent's card (Chen Hua's, on the class page). */
    @Test
    public void aChatStartsFromAParentsCard() throws Exception {
        Activity chat = chatWithChenHua();
        write(chat, "see you at the gate");
        assertTrue(held("1001", null, "see you at the gate"));
        synchronized (server.state()) {
            for (SchoolState.Message m : server.state().messages) {
                if (String.valueOf(m.content).contains("see you at the gate")) {
                    assertTrue(m.toUserIds.toString(), m.toUserIds.contains("3001"));
                }
            }
        }
    }

    /** liming's chat with the pupil Chen Xiao as the address book starts it: Contacts, his card, Send a message. */
    private Activity chatWithChenXiao() throws Exception {
        Activity card = open(user.openApp(user.logIn("liming"), "Contacts"), "Chen Xiao");
        return open(card, app.getString(R.string.person_info_action_chat));
    }

    /**
     * A chat with a pupil, whom no account reads, reaches his parent chenhua, whose answer comes back into it; the first
     * message (sent before the chat had its session) and the one written at once after it keep the server's times, in order.
     */
    @Test
    public void aChatWithAPupilReachesHisParent() throws Exception {
        final StandInSession.Client chenhua = new StandInSession.Client(server, "chenhua");
        try {
            Activity chat = chatWithChenXiao();
            assertNotNull(user.await(chat.getWindow().getDecorView(), app.getString(R.string.student_parent, "Chen Xiao")));
            write(chat, "Chen Xiao read well today");
            write(chat, "and sang too");
            final android.widget.ListView rows = (android.widget.ListView) chat.findViewById(R.id.listview_immsg);
            // both sent (status 4), each in one row
            assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
                public Boolean call() {
                    return rows.getCount() == 3 && ((android.database.Cursor) rows.getItemAtPosition(1)).getInt(6) == 4
                            && ((android.database.Cursor) rows.getItemAtPosition(2)).getInt(6) == 4;
                }
            }));
            android.database.Cursor first = (android.database.Cursor) rows.getItemAtPosition(1);
            assertEquals("Chen Xiao read well today", first.getString(5));
            synchronized (server.state()) {
                for (SchoolState.Message m : server.state().messages) {
                    if (String.valueOf(m.content).contains("Chen Xiao read well today")) {
                        assertEquals(cn.rallatra.mforce.utils.DateUtils.parseTime(m.createTime), first.getLong(8));
                    }
                }
            }
            assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
                public Boolean call() {
                    return chenhua.pushes.toString().contains("Chen Xiao read well today");
                }
            }));
            String session = null;
            synchronized (server.state()) {
                for (SchoolState.Message m : server.state().messages) {
                    if (String.valueOf(m.content).contains("Chen Xiao read well today")) {
                        session = m.parentId;
                    }
                }
            }
            chenhua.post("/rest/message/send.json", "{\"appId\":515151,\"type\":\"3006\",\"fromUserId\":\"3001\","
                    + "\"parentId\":\"" + session + "\",\"content\":\"thank you, teacher\"}");
            assertNotNull(user.await(chat.getWindow().getDecorView(), "thank you, teacher"));
        } finally {
            chenhua.close();
        }
    }

    /** The title of a pupil's chat lists his parents. */
    @Test
    public void aPupilsChatTitleListsHisParents() throws Exception {
        Activity chat = chatWithChenXiao();
        chat.findViewById(R.id.title_right_img_btn).performClick();
        assertNotNull(user.await(user.next(chat).getWindow().getDecorView(), "Chen Hua"));
    }

    /**
     * liming sits in Chen Hua's chat: Zhao Lei writes to him, and the status bar's notice opens the chat with Zhao Lei,
     * which shows it; Chen Hua's message, read in her open chat, adds nothing to the notice and does not take it away.
     */
    @Test
    public void theNoticeOfANewMessageOpensItsChat() throws Exception {
        Activity open = chatWithChenHua();
        StandInSession.Client chenhua = new StandInSession.Client(server, "chenhua");
        StandInSession.Client zhaolei = new StandInSession.Client(server, "zhaolei");
        try {
            zhaolei.post("/rest/message/send.json", "{\"appId\":515151,\"type\":\"3006\",\"fromUserId\":\"1003\","
                    + "\"toUsers\":[{\"id\":\"1001\"}],\"content\":\"the bus leaves at eight\"}");
            assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
                public Boolean call() {
                    return !chatNotices().isEmpty();
                }
            }));
            chenhua.post("/rest/message/send.json", "{\"appId\":515151,\"type\":\"3006\",\"fromUserId\":\"3001\","
                    + "\"toUsers\":[{\"id\":\"1001\"}],\"content\":\"is the trip still on?\"}");
            assertNotNull(user.await(open.getWindow().getDecorView(), "is the trip still on?"));
        } finally {
            chenhua.close();
            zhaolei.close();
        }
        // read in the open chat: the server has it so, and its read comes back to the phone
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                synchronized (server.state()) {
                    for (SchoolState.Message m : server.state().messages) {
                        if (String.valueOf(m.content).contains("is the trip still on?") && m.readBy.contains("1001")) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }));
        for (int i = 0; i < 40; i++) {
            user.idle();
        }
        assertEquals(1, chatNotices().size());
        assertEquals(1, chatNotices().get(0).number);
        android.app.PendingIntent tap = chatNotices().get(0).contentIntent;
        assertNotNull(tap);
        Activity chat = user.start(shadowOf(tap).getSavedIntent());
        assertTrue(chat instanceof Chat);
        assertNotNull(user.await(chat.getWindow().getDecorView(), "the bus leaves at eight"));
    }

    /** liming wrote to Chen Xiao while chenhua was away: the notice of the messages that come at the login (one batch) opens Chen Xiao's chat, which shows it. */
    @Test
    public void theNoticeOfMessagesThatCameWhileAwayOpensTheirChat() throws Exception {
        StandInSession.Client liming = new StandInSession.Client(server, "liming");
        try {
            liming.post("/rest/message/send.json", "{\"appId\":515151,\"type\":\"3006\",\"fromUserId\":\"1001\","
                    + "\"toUsers\":[{\"id\":\"2001\"}],\"content\":\"is Chen Xiao in tomorrow?\"}");
        } finally {
            liming.close();
        }
        user.logIn("chenhua");
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return !chatNotices().isEmpty();
            }
        }));
        android.content.Intent tap = shadowOf(chatNotices().get(0).contentIntent).getSavedIntent();
        assertEquals("2001", tap.getStringExtra("contact_id"));
        assertNotNull(user.await(user.start(tap).getWindow().getDecorView(), "is Chen Xiao in tomorrow?"));
    }

    /** A reply to the staff meeting's notice written while the server is down reaches it once the connection is back. */
    @Test
    public void aReplyWrittenWhileTheServerIsDownReachesItLater() throws Exception {
        Activity notices = user.openApp(user.logIn("liming"), "Notices");
        Activity notice = open(notices, "The staff meet in the hall on Wednesday at four.");
        user.await(notice.getWindow().getDecorView(), "The staff meet in the hall on Wednesday at four.");
        System.setProperty(cn.rallatra.mforce.AppConfig.SERVER_PROPERTY, "http://127.0.0.1:1");
        write(notice, "Count me in.");
        for (int i = 0; i < 100; i++) {
            user.idle();
        }
        assertFalse(holds("1001", "6004", "Count me in."));
        // the server is back, and the phone's connection with it
        System.setProperty(cn.rallatra.mforce.AppConfig.SERVER_PROPERTY, server.baseUrl());
        app.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(held("1001", "6004", "Count me in."));
    }

    /** Me -> My details -> Edit: the new name that his editor saves shows on the Me tab and in My details. */
    @Test
    public void theEditedNameShowsOnTheMeTab() throws Exception {
        Activity tabs = user.logIn("liming");
        android.view.ViewGroup bar = (android.view.ViewGroup) tabs.findViewById(R.id.tabs);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        assertNotNull(user.await(tabs.getWindow().getDecorView(), "Li Ming"));
        tabs.findViewById(R.id.edit_icon).performClick();
        Activity details = user.next(tabs);
        details.findViewById(R.id.title_right_btn).performClick();
        Activity own = user.next(details);
        user.await(own.getWindow().getDecorView(), "Li Ming");
        // his own page's Edit, as it shows
        final Activity editor = open(own, app.getString(R.string.edit));
        ((android.widget.EditText) editor.findViewById(R.id.name)).setText("Li Min");
        editor.findViewById(R.id.title_right_btn).performClick();
        assertNotNull(user.await(tabs.getWindow().getDecorView(), "Li Min"));
        tabs.findViewById(R.id.edit_icon).performClick();
        assertNotNull(user.await(user.next(tabs).getWindow().getDecorView(), "Li Min"));
    }

    /** A message of the chat is forwarded to a class's teacher: the picker's school level lists the class, the class its people. */
    @Test
    public void aMessageIsForwardedToAClassTeacher() throws Exception {
        final Activity chat = chatWithChenHua();
        write(chat, "sports day friday");
        final android.widget.ListView rows = (android.widget.ListView) chat.findViewById(R.id.listview_immsg);
        // sent (status 4)
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return rows.getCount() > 1 && ((android.database.Cursor) rows.getItemAtPosition(rows.getCount() - 1)).getInt(6) == 4;
            }
        }));
        user.await(chat.getWindow().getDecorView(), "sports day friday");
        rows.getChildAt(rows.getChildCount() - 1).performLongClick();
        AppUser.tap(user.await(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Forward"));
        Activity picker = user.next(chat);
        Activity school = pick(picker, "Sunny Hill Primary School");
        Activity klass = pick(school, "Class 1-1");
        assertNull(pick(klass, "Wang Fang"));
        user.handBack(school, klass);
        user.handBack(picker, school);
        user.handBack(chat, picker);
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                synchronized (server.state()) {
                    for (SchoolState.Message m : server.state().messages) {
                        if (m.toUserIds.contains("1002") && String.valueOf(m.content).contains("sports day friday")) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }));
    }

    /** Taps the picker's row of that name once its list is loaded: the level that a school or class opens, or null once a person is picked. */
    private Activity pick(Activity picker, final String name) throws Exception {
        final android.widget.ListView rows = ChatTest.findList(picker.getWindow().getDecorView());
        assertTrue("no row " + name, await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return row(rows, name) >= 0;
            }
        }));
        rows.performItemClick(null, row(rows, name), 0);
        user.idle();
        return picker.isFinishing() ? null : user.next(picker);
    }

    /** The class page's Add imports two of the phone's contacts: OK asks for a tick first; the ticked ones reach BatchAddPerson and the server. */
    @Test
    public void twoPhoneContactsAreImportedIntoTheClass() throws Exception {
        // the Add of the class's last grid, its parents'
        Activity page = classPage();
        user.await(page.getWindow().getDecorView(), "Chen Hua");
        java.util.List<View> adds = new java.util.ArrayList<View>();
        texts(page.getWindow().getDecorView(), app.getString(R.string.grid_add), adds);
        AppUser.tap(adds.get(adds.size() - 1));
        Activity batch = importTwoPhoneContacts(user.next(page));
        batch.findViewById(R.id.title_right_btn).performClick();
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                synchronized (server.state()) {
                    int found = 0;
                    for (SchoolState.Person person : server.state().people) {
                        if ("Qian Duo".equals(person.name) || "Wu Kong".equals(person.name)) {
                            found++;
                        }
                    }
                    return found == 2;
                }
            }
        }));
    }

    /**
     * Contacts -> Manage -> Add a teacher -> import: the new teachers' organisation, which nothing
     * gave, is chosen on BatchAddPerson (Submit asks for it first), and they join it.
     */
    @Test
    public void phoneContactsImportedAsTeachersJoinTheChosenOrganisation() throws Exception {
        Activity contacts = user.openApp(user.logInAndSetUp("zhaolei"), "Contacts");
        contacts.findViewById(R.id.title_right_btn).performClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        AppUser.tap(user.await(menu, app.getString(R.string.school_contact_list_menu_add_teacher)));
        Activity batch = importTwoPhoneContacts(user.next(contacts));
        batch.findViewById(R.id.title_right_btn).performClick();
        assertEquals(app.getString(R.string.batch_add_person_no_org), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Activity classes = open(batch, app.getString(R.string.add_person_organization));
        AppUser.tap(user.await(classes.getWindow().getDecorView(), "Class 1-2"));
        classes.findViewById(R.id.title_right_btn).performClick();
        user.handBack(batch, classes);
        assertNotNull(user.await(batch.getWindow().getDecorView(), "Class 1-2"));
        batch.findViewById(R.id.title_right_btn).performClick();
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                synchronized (server.state()) {
                    int found = 0;
                    for (SchoolState.Person person : server.state().people) {
                        if (("Qian Duo".equals(person.name) || "Wu Kong".equals(person.name)) && "1".equals(person.type)
                                && "112".equals(server.state().relationsOf(person.id, null).get(0).groupId)) {
                            found++;
                        }
                    }
                    return found == 2;
                }
            }
        }));
    }

    /** The add screen's import from the phone's contacts (the test's address book): OK asks for a tick first; two ticked reach BatchAddPerson, which it gives. */
    private Activity importTwoPhoneContacts(final Activity add) throws Exception {
        org.robolectric.Robolectric.setupContentProvider(SelectLocalContactListTest.PhoneContacts.class,
                android.provider.ContactsContract.AUTHORITY);
        AppUser.tap(user.await(add.getWindow().getDecorView(), app.getString(R.string.import_from_local_contacts)));
        // the picker of the phone's contacts, over the list of its groups (it has none)
        final android.widget.ListView[] list = new android.widget.ListView[1];
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                list[0] = lastList(add.getWindow().getDecorView());
                return row(list[0], "Wu Kong") >= 0;
            }
        }));
        View ok = user.await(add.getWindow().getDecorView(), "OK");
        ok.performClick();
        assertEquals(app.getString(R.string.batch_add_person_none), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        list[0].performItemClick(null, row(list[0], "Qian Duo"), 0);
        list[0].performItemClick(null, row(list[0], "Wu Kong"), 0);
        ok.performClick();
        Activity batch = user.next(add);
        assertTrue(batch instanceof BatchAddPerson);
        return batch;
    }

    /**
     * A discussion group that the sync brings is listed under the address book's Temporary groups;
     * its card lists its members and opens its chat.
     */
    @Test
    public void aDiscussionGroupIsListedUnderTemporaryGroups() throws Exception {
        StandInSession.Client other = new StandInSession.Client(server, "chenhua");
        try {
            other.post("/rest/chat/group.json", "{\"userId\":\"3001\",\"pimInfo\":{\"users\":[{\"name\":\"Trip helpers\",\"type\":7},{\"userId\":\"1001\"}]}}");
        } finally {
            other.close();
        }
        Activity contacts = user.openApp(user.logIn("liming"), "Contacts");
        final android.widget.ListView home = ChatTest.findList(contacts.getWindow().getDecorView());
        final String entry = app.getString(R.string.contact_list_item_interim_group);
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return row(home, entry) >= 0;
            }
        }));
        home.performItemClick(null, row(home, entry), 0);
        Activity groups = user.next(contacts);
        Activity card = open(groups, "Trip helpers");
        assertNotNull(user.await(card.getWindow().getDecorView(), "Chen Hua"));
        assertNotNull(user.await(card.getWindow().getDecorView(), "Li Ming"));
        Activity chat = open(card, app.getString(R.string.organization_info_action_chat));
        assertTrue(chat instanceof Chat);
        assertNotNull(user.await(chat.getWindow().getDecorView(), "Trip helpers"));
    }

    /** chenhua writes into their discussion group: liming's phone files it in the group's chat, which its notice opens. */
    @Test
    public void aGroupMessageIsFiledInTheGroupsChat() throws Exception {
        StandInSession.Client chenhua = new StandInSession.Client(server, "chenhua");
        try {
            String group = chenhua.post("/rest/chat/group.json", "{\"userId\":\"3001\",\"pimInfo\":{\"users\":"
                    + "[{\"name\":\"Trip helpers\",\"type\":7},{\"userId\":\"1001\"}]}}").replaceAll("(?s).*\"value\":\"(\\d+)\".*", "$1");
            user.logIn("liming");
            // the login's pull went (its batch would bring the message with a notice of its own)
            assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
                public Boolean call() {
                    return "1".equals(cn.rallatra.mforce.logic.KeyValueStore.getString(app, "is_user_init", "1001"));
                }
            }));
            chenhua.post("/rest/message/send.json", "{\"appId\":515151,\"type\":\"3006\",\"fromUserId\":\"3001\","
                    + "\"toUsers\":[{\"id\":\"" + group + "\"}],\"content\":\"who brings the water?\"}");
            assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
                public Boolean call() {
                    return !chatNotices().isEmpty();
                }
            }));
            android.content.Intent tap = shadowOf(chatNotices().get(0).contentIntent).getSavedIntent();
            assertEquals(group, tap.getStringExtra("contact_id"));
            Activity chat = user.start(tap);
            assertNotNull(user.await(chat.getWindow().getDecorView(), "Trip helpers"));
            assertNotNull(user.await(chat.getWindow().getDecorView(), "who brings the water?"));
            // the writer, a parent, is named by his pupil and relation
            assertNotNull(user.await(chat.getWindow().getDecorView(), "Chen Xiao's Mother"));
        } finally {
            chenhua.close();
        }
    }

    private static int row(android.widget.ListView list, String name) {
        for (int i = 0; list != null && i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof cn.rallatra.mforce.logic.store.Contact && name.equals(((cn.rallatra.mforce.logic.store.Contact) item).getName())) {
                return i;
            }
        }
        return -1;
    }

    private static void texts(View view, String text, java.util.List<View> found) {
        if (view instanceof android.widget.TextView && view.isShown() && text.equals(((android.widget.TextView) view).getText().toString())) {
            found.add(view);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            texts(((android.view.ViewGroup) view).getChildAt(i), text, found);
        }
    }

    private static android.widget.ListView lastList(View view) {
        android.widget.ListView found = view instanceof android.widget.ListView ? (android.widget.ListView) view : null;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView inner = lastList(((android.view.ViewGroup) view).getChildAt(i));
            found = inner != null ? inner : found;
        }
        return found;
    }
}
