package cn.rallatra.mforce.ui;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.rallatra.mforce.testing.AppUser;
import cn.rallatra.mforce.testing.StandInSession;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The jobs of Growth, Rewards, Red flowers, Booking, the order pages, the pick-up cards and the
 * official accounts' reviews as a user reaches them: the launcher, the login, the Apps tab, an
 * app's page, on the stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreAppJobsTest {

    private ServerStandIn server;
    private Application app;
    private AppUser user;
    /** What the app's threads threw. */
    private final List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        user = new AppUser(app);
        handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                thrown.add(e);
            }
        });
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
        user.close();
        StandInSession.stop(app, server);
    }

    /** Runs the main thread for up to forty seconds, until done says so. */
    private boolean await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 800; i++) {
            user.idle();
            if (done.call()) {
                return true;
            }
        }
        return false;
    }

    /** Growth: a parent's page lists his child's posts. */
    @Test
    public void aParentsGrowthListsHisChildsPosts() throws Exception {
        Activity growth = user.openApp(user.logIn("chenhua"), "Growth");
        assertNotNull(user.await(growth.getWindow().getDecorView(), "Chen Xiao drew our house."));
        assertEquals(thrown.toString(), 0, thrown.size());
    }

    /** Growth: a parent's albums hold the pictures of the posts about his child (his own photo post; the teacher's post has none). */
    @Test
    public void aParentsAlbumsHoldHisChildsPictures() throws Exception {
        Activity growth = user.openApp(user.logIn("chenhua"), "Growth");
        assertNotNull(user.await(growth.getWindow().getDecorView(), "Chen Xiao drew our house."));
        growth.findViewById(cn.ixdevan.sxyf.R.id.foot_photos_view).performClick();
        assertNotNull(user.await(user.next(growth).getWindow().getDecorView(), "Chen Hua (1)"));
    }

    /** Growth: the feed's footer ("Load more", or "No more" once the server had nothing older) refreshes the feed: it asks the server again, and nothing throws. */
    @Test
    public void theGrowthFeedsFooterRefreshesIt() throws Exception {
        Activity growth = user.openApp(user.logIn("chenhua"), "Growth");
        assertNotNull(user.await(growth.getWindow().getDecorView(), "Chen Xiao drew our house."));
        android.widget.ListView feed = (android.widget.ListView) growth.findViewById(cn.ixdevan.sxyf.R.id.widget_pull_list);
        android.widget.TextView footer = (android.widget.TextView) feed.getAdapter().getView(feed.getAdapter().getCount() - 1, null, feed);
        AppUser.tap(footer);
        assertEquals(app.getString(cn.ixdevan.sxyf.R.string.widget_pull_list_loading), footer.getText().toString());
        assertEquals(thrown.toString(), 0, thrown.size());
    }

    /** Growth: a teacher, who has no child, gets the page open and empty, and nothing throws. */
    @Test
    public void aTeachersGrowthOpensEmpty() throws Exception {
        Activity growth = user.openApp(user.logIn("liming"), "Growth");
        for (int i = 0; i < 60; i++) {
            user.idle();
        }
        assertFalse(growth.isFinishing());
        assertEquals(thrown.toString(), 0, thrown.size());
        assertTrue(LoginTest.findText(growth.getWindow().getDecorView(), "Chen Xiao drew our house.") == null);
    }

    /** Growth: the principal, in no class, has no organisation to sync; his page stays open. */
    @Test
    public void thePrincipalsGrowthStaysOpen() throws Exception {
        Activity growth = user.openApp(user.logInAndSetUp("zhaolei"), "Growth");
        for (int i = 0; i < 60; i++) {
            user.idle();
        }
        assertFalse(growth.isFinishing());
        assertEquals(thrown.toString(), 0, thrown.size());
    }

    /** Pick-up cards: the page, which the Apps tab opens with no message, opens and nothing throws. */
    @Test
    public void thePickUpCardsPageOpens() throws Exception {
        Activity cards = user.openApp(user.logIn("chenhua"), "Pick-up cards");
        assertNotNull(user.await(cards.getWindow().getDecorView(), "Card messages"));
        for (int i = 0; i < 40; i++) {
            user.idle();
        }
        assertFalse(cards.isFinishing());
        assertEquals(thrown.toString(), 0, thrown.size());
    }

    /** Official accounts: the banner's Reviews, which it opens with no message, list the app's two reviews; a review's Comment opens its page, where liming's comment reaches the server as a reply to it, and nothing throws. */
    @Test
    public void theOfficialAccountsReviewsListTheAppsReviews() throws Exception {
        Activity home = user.openApp(user.logIn("liming"), "Official accounts");
        AppUser.tap(user.await(home.getWindow().getDecorView(), "Reviews"));
        Activity reviews = user.next(home);
        assertNotNull(user.await(reviews.getWindow().getDecorView(), "More photos of the classes, please."));
        View row = user.await(reviews.getWindow().getDecorView(), "The news account tells us what happens at school.");
        while (row.findViewById(cn.ixdevan.sxyf.R.id.reply_view) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(cn.ixdevan.sxyf.R.id.reply_view).performClick();
        Activity review = user.next(reviews);
        View page = review.getWindow().getDecorView();
        assertNotNull(user.await(page, "The news account tells us what happens at school."));
        AppUser.tap(page.findViewById(cn.ixdevan.sxyf.R.id.reply_view));
        ((android.widget.TextView) page.findViewById(cn.ixdevan.sxyf.R.id.im_edit_text)).setText("We read it daily");
        page.findViewById(cn.ixdevan.sxyf.R.id.im_send_btn).performClick();
        assertTrue(replied("6115", "We read it daily"));
        assertEquals(thrown.toString(), 0, thrown.size());
    }

    /** Events: the trip's Rewards row opens its page (with no class given) and nothing throws. */
    @Test
    public void theEventsRewardsPageOpens() throws Exception {
        final Activity feed = user.openApp(user.logIn("liming"), "Events");
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                View root = feed.getWindow().getDecorView();
                root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 720, 4000);
                return feed.findViewById(cn.ixdevan.sxyf.R.id.reply_view) != null;
            }
        }));
        feed.findViewById(cn.ixdevan.sxyf.R.id.reply_view).performClick();
        Activity event = user.next(feed);
        AppUser.tap(user.await(event.getWindow().getDecorView(), "Rewards"));
        Activity rewards = user.next(event);
        assertNotNull(user.await(rewards.getWindow().getDecorView(), "Give"));
        assertFalse(rewards.isFinishing());
        assertEquals(thrown.toString(), 0, thrown.size());
    }

    /** Scrolls the page's list until the row that shows the text is shown; taps it and gives the page that it opens. */
    private Activity openRow(Activity page, String text) throws Exception {
        android.widget.ListView list = (android.widget.ListView) page.findViewById(android.R.id.list);
        for (int i = 0; i < 800; i++) {
            list.setSelection(i % (list.getCount() + 1));
            View root = page.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 4000);
            View found = LoginTest.findText(root, text);
            if (found != null && found.isShown()) {
                AppUser.tap(found);
                return user.next(page);
            }
            user.idle();
        }
        throw new AssertionError("no row " + text);
    }

    /** Runs until the server holds a reply under the message that says the text. */
    private boolean replied(final String parentId, final String text) throws Exception {
        return await(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (server.state()) {
                    for (standin.SchoolState.Message m : server.state().messages) {
                        if (parentId.equals(m.parentId) && String.valueOf(m.content).contains(text)) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        });
    }

    /** Orders: each of liming's orders shows its own time, as the server gives it (not the time it reached the phone). */
    @Test
    public void anOrdersRowShowsItsOwnTime() throws Exception {
        Activity orders = user.openApp(user.logIn("liming"), "Orders and products");
        View time = user.await(orders.getWindow().getDecorView(), cn.rallatra.mforce.utils.DateUtils.formatTime(app,
                cn.rallatra.mforce.utils.DateUtils.parseTime("2024-09-13 10:00:00")));
        assertNotNull(time);
        assertNotNull(LoginTest.findText((View) time.getParent(), "Stocktaking"));
    }

    /** Orders: liming gives the reason for the refund, which reaches the server as a reply under it (for its author). */
    @Test
    public void aReasonReachesTheOrdersAuthor() throws Exception {
        Activity refund = openRow(user.openApp(user.logIn("liming"), "Orders and products"), "Refund");
        refund.findViewById(cn.ixdevan.sxyf.R.id.title_right_btn).performClick();
        Activity reason = user.next(refund);
        ((android.widget.TextView) reason.findViewById(cn.ixdevan.sxyf.R.id.reason)).setText("Size 130 fits");
        reason.findViewById(cn.ixdevan.sxyf.R.id.title_right_btn).performClick();
        assertTrue(replied("6109", "Size 130 fits"));
    }

    /** The encouragements that liming gave Chen Xiao, as the server counts them. */
    private int encouragements() {
        synchronized (server.state()) {
            for (standin.SchoolState.Flower flower : server.state().flowers) {
                if ("1001".equals(flower.fromId) && "2001".equals(flower.targetId) && "encourage".equals(flower.categoryId)) {
                    return flower.count;
                }
            }
            return 0;
        }
    }

    /** Red flowers: liming gives Chen Xiao a red flower from the class page; the server counts it, and the class's members show it. */
    @Test
    public void aRedFlowerReachesTheServersCount() throws Exception {
        final int before = encouragements();
        Activity page = user.openApp(user.logIn("liming"), "Class 1-1");
        // the class header's award button (its icon on the title bar's right button)
        assertNotNull(user.await(page.getWindow().getDecorView(), "Class 1-1"));
        // it says its title, "Red flower", beside its picture
        assertEquals("Red flower", ((android.widget.TextView) page.findViewById(cn.ixdevan.sxyf.R.id.title_right_container)
                .findViewById(cn.ixdevan.sxyf.R.id.title_right_btn)).getText().toString());
        page.findViewById(cn.ixdevan.sxyf.R.id.title_right_container).findViewById(cn.ixdevan.sxyf.R.id.title_right_btn).performClick();
        // the pupil picker gives Chen Xiao back
        Activity picker = user.next(page);
        AppUser.tap(user.await(picker.getWindow().getDecorView(), "Chen Xiao"));
        picker.findViewById(cn.ixdevan.sxyf.R.id.title_right_btn).performClick();
        user.handBack(page, picker);
        Activity award = user.next(page);
        assertNotNull(user.await(award.getWindow().getDecorView(), "Helpful"));
        award.findViewById(cn.ixdevan.sxyf.R.id.title_right_btn).performClick();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return encouragements() == before + 1;
            }
        }));
        // the class's members (ClassMember, from the header's name) show his new count
        AppUser.tap(user.await(page.getWindow().getDecorView(), "Class 1-1"));
        View members = user.next(page).getWindow().getDecorView();
        View count = user.await(members, String.valueOf(before + 1));
        assertNotNull(count);
        assertNotNull(LoginTest.findText((View) count.getParent(), "Chen Xiao"));
    }

    /** Growth: a parent collects the teacher's post about his child from its page; the server keeps his confirmation. */
    @Test
    public void aParentConfirmsATeachersPost() throws Exception {
        Activity growth = user.openApp(user.logIn("chenhua"), "Growth");
        AppUser.tap(user.await(growth.getWindow().getDecorView(), "Chen Xiao fed the goats."));
        Activity post = user.next(growth);
        AppUser.tap(user.await(post.getWindow().getDecorView(), "Collect"));
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (server.state()) {
                    return server.state().message("6108").confirmedBy.contains("3001");
                }
            }
        }));
    }

    /**
     * Growth: from the growth track (which nothing in the program opens: its intent, as the Growth
     * page's anchor would give it), a parent writes a report on his child with the menu's Reading
     * and three flowers, and words with the menu's Words, their range tapped to Class; the server
     * keeps the report's level and sends the words to the child (so to his parents) and his class;
     * the track, opened again, shows the words, its class entry the class's album, and the Growth page both, the report with three
     * flowers; his teacher's phone shows the words on Chen Xiao's Growth.
     */
    @Test
    public void aReportGoesWithItsFlowers() throws Exception {
        Activity tabs = user.logIn("chenhua");
        android.os.Bundle args = new android.os.Bundle();
        args.putString("contact_id", "2001");
        Activity track = user.start(cn.rallatra.mforce.widget.core.WidgetActivity.newIntent(app, "10102", null, "growth_track", args));
        assertNotNull(user.await(track.getWindow().getDecorView(), "Chen Xiao"));
        // the anchor's menu comes with the list's first load
        for (int i = 0; i < 200 && ((android.widget.ExpandableListView) track.findViewById(cn.ixdevan.sxyf.R.id.list)).getExpandableListAdapter() == null; i++) {
            user.idle();
        }
        track.findViewById(cn.ixdevan.sxyf.R.id.grow_anchor).performClick();
        AppUser.tap(user.await(track.getWindow().getDecorView(), "Reading"));
        Activity report = user.next(track);
        ((android.widget.TextView) report.findViewById(cn.ixdevan.sxyf.R.id.widget_input_text)).setText("Chen Xiao read a book.");
        report.findViewById(cn.ixdevan.sxyf.R.id.ic_read_03).performClick();
        report.findViewById(cn.ixdevan.sxyf.R.id.title_right_btn).performClick();
        // the menu's Words: the photo page's Add takes a picture from the gallery, its Photos hands it on to the words
        track.findViewById(cn.ixdevan.sxyf.R.id.grow_anchor).performClick();
        AppUser.tap(user.await(track.getWindow().getDecorView(), "Words"));
        Activity photos = user.next(track);
        AppUser.tap(user.await(photos.getWindow().getDecorView(), app.getString(cn.ixdevan.sxyf.R.string.grid_add)));
        user.pickPicture(photos);
        photos.findViewById(cn.ixdevan.sxyf.R.id.title_right_btn).performClick();
        Activity words = user.next(photos);
        ((android.widget.TextView) words.findViewById(cn.ixdevan.sxyf.R.id.widget_input_text)).setText("Chen Xiao said thank you.");
        // the range tapped to Class
        AppUser.tap(user.await(words.getWindow().getDecorView(), "Person"));
        assertNotNull(user.await(words.getWindow().getDecorView(), "Class"));
        words.findViewById(cn.ixdevan.sxyf.R.id.title_right_btn).performClick();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (server.state()) {
                    boolean report = false, said = false;
                    for (standin.SchoolState.Message m : server.state().messages) {
                        String body = m.body == null ? "" : m.body.toString();
                        report |= "10102".equals(m.appId) && body.contains("\"important\":\"3\"") && body.contains("Chen Xiao read a book.");
                        said |= body.contains("Chen Xiao said thank you.") && m.toUserIds.contains("2001")
                                && body.contains("\"grouping\":\"2001\"") && body.contains("\"subType\":\"15\"") && body.contains("\"type\":\"photo\"");
                    }
                    return report && said;
                }
            }
        }));
        track = user.start(cn.rallatra.mforce.widget.core.WidgetActivity.newIntent(app, "10102", null, "growth_track", args));
        assertNotNull(user.await(track.getWindow().getDecorView(), "Chen Xiao said thank you."));
        // the class's album holds the pictures of the posts about his class: 6102's and the words'
        track.findViewById(cn.ixdevan.sxyf.R.id.grow_class_entry).performClick();
        assertNotNull(user.await(user.next(track).getWindow().getDecorView(), "Chen Hua (2)"));
        Activity growthPage = user.openApp(tabs, "Growth");
        View growth = growthPage.getWindow().getDecorView();
        View post = user.await(growth, "Chen Xiao read a book.");
        assertEquals(3, ((android.view.ViewGroup) ((View) post.getParent()).findViewById(cn.ixdevan.sxyf.R.id.foot_flower)).getChildCount());
        // the words show their picture, which the albums hold beside his photo post's
        assertTrue(((View) user.await(growth, "Chen Xiao said thank you.").getParent()).findViewById(cn.ixdevan.sxyf.R.id.foot_img_single).isShown());
        growthPage.findViewById(cn.ixdevan.sxyf.R.id.foot_photos_view).performClick();
        assertNotNull(user.await(user.next(growthPage).getWindow().getDecorView(), "Chen Hua (2)"));
        // the words of the Class range reach his class: his teacher's phone shows them on Chen Xiao's Growth
        user.close();
        user = new AppUser(app);
        cn.rallatra.mforce.logic.services.LoginService.logout(app);
        for (int i = 0; i < 200 && cn.rallatra.mforce.logic.UserRole.isLoggedIn(app); i++) {
            user.idle();
        }
        user.logIn("liming");
        growth = user.start(cn.rallatra.mforce.widget.core.WidgetActivity.newIntent(app, "10102", null, "growth_home", args)).getWindow().getDecorView();
        assertNotNull(user.await(growth, "Chen Xiao said thank you."));
    }

    /** Taps the row of the picker that the page opened; the system hands the pick back to the page. */
    private void pick(Activity page, String row) throws Exception {
        Activity picker = user.next(page);
        AppUser.tap(user.await(picker.getWindow().getDecorView(), row));
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(picker).getResultCode());
        user.handBack(page, picker);
    }

    /**
     * Booking: with nothing picked, Book asks for the station; liming picks a station (the
     * server's), a position (Lane B) and a time, and books; the server gets them with the booking,
     * the position at the picked time.
     */
    @Test
    public void aBookingReachesTheServerWithItsStationPositionAndTime() throws Exception {
        Activity booking = user.openApp(user.logIn("liming"), "Booking");
        user.await(booking.getWindow().getDecorView(), "Station");
        booking.findViewById(cn.ixdevan.sxyf.R.id.title_right_btn).performClick();
        assertEquals(app.getString(cn.ixdevan.sxyf.R.string.please_select_fmt, "Station"),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(booking.isFinishing());
        AppUser.tap(user.await(booking.getWindow().getDecorView(), "Station"));
        pick(booking, "South gate");
        assertNotNull(user.await(booking.getWindow().getDecorView(), "South gate"));
        AppUser.tap(user.await(booking.getWindow().getDecorView(), "Position"));
        pick(booking, "Lane B at 9:00");
        AppUser.tap(user.await(booking.getWindow().getDecorView(), "Time"));
        pick(booking, "Lane A at 10:00");
        assertNotNull(user.await(booking.getWindow().getDecorView(), "10:00"));
        booking.findViewById(cn.ixdevan.sxyf.R.id.title_right_btn).performClick();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (server.state()) {
                    for (standin.SchoolState.Message m : server.state().messages) {
                        if ("10107".equals(m.appId) && "1001".equals(m.fromUserId) && m.body.has("position")
                                && String.valueOf(m.body.get("toUsers")).contains("\"id\":\"9902\"")) {
                            com.google.gson.JsonObject at = m.body.getAsJsonObject("position");
                            return "South gate, Lane B".equals(at.get("address").getAsString())
                                    && "2030-09-20 10:00:00".equals(at.get("createTime").getAsString());
                        }
                    }
                    return false;
                }
            }
        }));
    }

    /** liming's Notices -> New -> Areas -> the area: the page it opens, once the app's areas came. */
    private Activity openArea(Activity tabs, String area) throws Exception {
        Activity list = user.openApp(tabs, "Notices");
        list.findViewById(cn.ixdevan.sxyf.R.id.title_right_btn).performClick();
        Activity form = user.next(list);
        final View areas = user.await(form.getWindow().getDecorView(), "Areas");
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return ((View) areas.getParent()).isEnabled();
            }
        }));
        AppUser.tap(areas);
        Activity nodes = user.next(form);
        AppUser.tap(user.await(nodes.getWindow().getDecorView(), area));
        return user.next(nodes);
    }

    /** OK on the editor opened from the page; the page shows again once the editor closed. */
    private void save(Activity page, Activity editor) throws Exception {
        android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(page);
        editor.findViewById(cn.ixdevan.sxyf.R.id.title_right_btn).performClick();
        for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
            user.idle();
        }
        host.callActivityOnResume(page);
    }

    /**
     * Notices: the new notice's Areas row opens once the app's areas came, lists them, and a tapped area opens with its properties (the row's metaDatas, which liming, who may edit it, sees with their tips) above its sub-areas; its Other row opens the field editor, whose value the page shows on return.
     * A renamed field replaces the old one on the page, in the store and on the server; a Place set on the course Maths shows after the next login.
     */
    @Test
    public void theNoticeFormsAreasRowPicksAnArea() throws Exception {
        Activity tabs = user.logIn("liming");
        Activity page = openArea(tabs, "Grade 1");
        View grade = page.getWindow().getDecorView();
        assertNotNull(user.await(grade, "Class 1-1"));
        assertNotNull(user.await(grade, "Place"));
        assertNotNull(user.await(grade, "Who looks after it"));
        AppUser.tap(user.await(grade, "Other"));
        Activity field = user.next(page);
        assertEquals(MultiTextEditor.class, field.getClass());
        ((android.widget.TextView) field.findViewById(cn.ixdevan.sxyf.R.id.multi_text)).setText("Near the gate");
        save(page, field);
        assertNotNull(user.await(grade, "Near the gate"));
        AppUser.tap(user.await(grade, "Near the gate"));
        field = user.next(page);
        ((android.widget.TextView) field.findViewById(cn.ixdevan.sxyf.R.id.single_text)).setText("Gate");
        save(page, field);
        assertNotNull(user.await(grade, "Gate"));
        android.view.ViewGroup rows = (android.view.ViewGroup) page.findViewById(cn.ixdevan.sxyf.R.id.props);
        int shown = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown += LoginTest.findText(rows.getChildAt(i), "Near the gate") != null ? 1 : 0;
        }
        assertEquals(1, shown);
        List<cn.rallatra.mforce.logic.store.CompanyProperties> stored = cn.rallatra.mforce.logic.store.CompanyProperties
                .queryByKeys(app, null, "110", new String[] {"o_custom"});
        assertEquals(1, stored.size());
        assertEquals("Gate", stored.get(0).getLabel());
        synchronized (server.state()) {
            assertEquals(java.util.Collections.singletonMap("o_custom/Gate", "Near the gate"), server.state().nodeProperties.get("110"));
        }
        Activity maths = openArea(tabs, "Maths");
        AppUser.tap(user.await(maths.getWindow().getDecorView(), "Place"));
        Activity place = user.next(maths);
        ((android.widget.TextView) place.findViewById(cn.ixdevan.sxyf.R.id.edit)).setText("Room 3");
        save(maths, place);
        assertNotNull(user.await(maths.getWindow().getDecorView(), "Room 3"));
        cn.rallatra.mforce.logic.services.LoginService.logout(app);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return !cn.rallatra.mforce.logic.UserRole.isLoggedIn(app);
            }
        }));
        user.close();
        user = new AppUser(app);
        assertNotNull(user.await(openArea(user.logIn("liming"), "Maths").getWindow().getDecorView(), "Room 3"));
    }
}
