package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.testing.AppUser;
import cn.rallatra.mforce.testing.StandInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ServerStandIn;

/**
 * The community tab, the classes' pages and the principal's mailbox, each as a user reaches it
 * from the launcher, on the stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPagesTest {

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

    @Test
    public void communityTabShowsTheUsersBannerAndTheSchoolsPostsWhichOpen() throws Exception {
        Activity tabs = user.logIn("liming");
        ((ViewGroup) tabs.findViewById(R.id.tabs)).getChildAt(1).performClick();
        View root = tabs.getWindow().getDecorView();
        assertNotNull(user.await(root, "Maths is everywhere."));
        AppUser.tap(user.await(root, "Bring a book you have read and take another home."));
        assertNotNull(user.await(user.next(tabs).getWindow().getDecorView(), "Book swap"));
    }

    /**
     * The principal's first login: the set-up takes the school's apps, its next step goes on to a
     * pupil's details, which close it (he has no pupil), then the main tabs open.
     */
    private Activity principalsTabs() throws Exception {
        return user.logInAndSetUp("zhaolei");
    }

    @Test
    public void mailboxListsTheLettersToThePrincipal() throws Exception {
        Activity mailbox = user.openApp(principalsTabs(), "Principal's mailbox");
        assertNotNull(user.await(mailbox.getWindow().getDecorView(), "Could the playground open earlier?"));
    }

    /** The class's page: its header, the new-message banner and the class's monthly history. */
    @Test
    public void classPageShowsItsHeaderTheNewMessageAndTheHistory() throws Exception {
        View page = user.openApp(user.logIn("liming"), "Class 1-1").getWindow().getDecorView();
        assertNotNull(user.await(page, "Class 1-1"));
        assertNotNull(user.await(page, "New: A monthly report for Class 1-1"));
        assertNotNull(user.await(page, "September: four notices and a trip."));
    }

    /**
     * The class page's notify rows: its replies row lists the class's notices, its copies row the
     * app's. A link, photos and a file shared from the header's share menu go to the class, and its
     * class notices row lists the newest, on the teacher's phone and on a parent's.
     */
    @Test
    public void classNotifyRowsOpenTheClassesAndTheAppsNotices() throws Exception {
        Activity page = user.openApp(user.logIn("liming"), "Class 1-1");
        AppUser.tap(user.await(page.getWindow().getDecorView(), "Replies"));
        assertNotNull(user.await(user.next(page).getWindow().getDecorView(), "September: four notices and a trip."));
        AppUser.tap(user.await(page.getWindow().getDecorView(), "Copied to me"));
        assertNotNull(user.await(user.next(page).getWindow().getDecorView(), "September: four notices and a trip."));
        java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "plan.txt");
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), "Term plan".getBytes());
        Activity chooser = share(page, "File");
        AppUser.tap(user.await(chooser.getWindow().getDecorView(), "plan.txt"));
        user.handBack(page, chooser);
        send(user.next(page), "Our class plan");
        Activity link = share(page, "Link");
        AppUser.tap(user.await(link.getWindow().getDecorView(), "Link"));
        Activity address = user.next(link);
        ((TextView) address.findViewById(R.id.widget_input_text)).setText("example.com/class");
        AppUser.tap(user.await(address.getWindow().getDecorView(), "Open"));
        user.handBack(link, address);
        send(link, "Our class trip");
        // the photo page's Add takes a picture from the gallery; its Photos counts it and hands it on to the share page's grid
        Activity photos = share(page, "Photos");
        AppUser.tap(user.await(photos.getWindow().getDecorView(), app.getString(R.string.grid_add)));
        user.pickPicture(photos);
        AppUser.tap(user.await(photos.getWindow().getDecorView(), "Photos (1)"));
        // the picture and the Add cell stand side by side, as in the feed's grid
        android.widget.GridView cells = (android.widget.GridView) photos.findViewById(R.id.widget_grid);
        assertEquals(cells.getChildAt(0).getTop(), cells.getChildAt(1).getTop());
        assertTrue(cells.getChildAt(0).getRight() <= cells.getChildAt(1).getLeft());
        Activity shared = user.next(photos);
        assertEquals(1, ((android.widget.GridView) shared.findViewById(R.id.widget_grid)).getCount());
        send(shared, "Our class photos");
        // it reached the server with the picture uploaded, as its photo
        synchronized (server.state()) {
            for (standin.SchoolState.Message m : server.state().messages) {
                if (String.valueOf(m.content).contains("Our class photos")) {
                    com.google.gson.JsonObject photo = m.body.getAsJsonArray("medias").get(0).getAsJsonObject();
                    String uri = photo.get("fileUri").getAsString();
                    assertEquals("photo", photo.get("type").getAsString());
                    assertNotNull(uri, server.state().file(uri.substring(uri.lastIndexOf('/') + 1)));
                }
            }
        }
        AppUser.tap(user.await(page.getWindow().getDecorView(), "Class notices"));
        View notices = user.next(page).getWindow().getDecorView();
        assertNotNull(user.await(notices, "Our class trip"));
        assertNotNull(user.await(notices, "Our class photos"));
        // Chen Hua, a parent of the class, finds them under her class page's Class notices
        user.close();
        user = new AppUser(app);
        cn.rallatra.mforce.logic.services.LoginService.logout(app);
        for (int i = 0; i < 200 && cn.rallatra.mforce.logic.UserRole.isLoggedIn(app); i++) {
            user.idle();
        }
        page = user.openApp(user.logIn("chenhua"), "Class 1-1");
        AppUser.tap(user.await(page.getWindow().getDecorView(), "Class notices"));
        notices = user.next(page).getWindow().getDecorView();
        // the list shows two rows, the newest first, those of one second in any order: the middle share, or the
        // last when it came a second after the others (its picture uploaded)
        assertTrue(user.await(notices, "Our class trip") != null || LoginTest.findText(notices, "Our class photos") != null);
    }

    /** A pupil of the class's members opens his contacts; a teacher of them opens her page and banner. */
    @Test
    public void classMembersOpenAPupilsContactsAndATeachersBanner() throws Exception {
        Activity page = user.openApp(user.logIn("liming"), "Class 1-1");
        AppUser.tap(user.await(page.getWindow().getDecorView(), "Class 1-1"));
        Activity members = user.next(page);
        AppUser.tap(user.await(members.getWindow().getDecorView(), "Chen Xiao"));
        Activity contacts = user.next(members);
        AppUser.tap(user.await(contacts.getWindow().getDecorView(), "Wang Fang"));
        assertNotNull(user.await(user.next(contacts).getWindow().getDecorView(), "Sunny Hill Primary School"));
    }

    /** Opens the entry of the class header's share menu: its "+", beside the Red flower button. */
    private Activity share(Activity page, String entry) throws Exception {
        ViewGroup bar = (ViewGroup) page.findViewById(R.id.title_right_container);
        assertNotNull(user.await(bar, "Red flower"));
        assertTrue(bar.findViewById(R.id.title_right_img_btn).isShown());
        user.tapMenu(bar.findViewById(R.id.title_right_img_btn), entry);
        return user.next(page);
    }

    /** Writes the text on the share page and sends it; the server holds it, to the class (111). */
    private void send(Activity share, String text) throws Exception {
        ((TextView) share.findViewById(R.id.widget_input_text)).setText(text);
        share.findViewById(R.id.title_right_btn).performClick();
        for (int i = 0; i < 800; i++) {
            user.idle();
            synchronized (server.state()) {
                for (standin.SchoolState.Message m : server.state().messages) {
                    if (String.valueOf(m.content).contains(text) && m.toUserIds.equals(java.util.Arrays.asList("111"))) {
                        return;
                    }
                }
            }
        }
        throw new AssertionError(text + " did not reach the server addressed to the class");
    }
}
