package cn.rallatra.mforce.ui;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.testing.AppUser;
import cn.rallatra.mforce.testing.StandInSession;
import cn.rallatra.mforce.ui.fragment.AppItem;
import cn.rallatra.mforce.widget.core.WidgetActivity;

import standin.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app-message jobs as a user reaches them: the launcher, the login, the Apps tab, an app's
 * page, on the stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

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

    /**
     * Runs the main thread (and the services the app starts) for up to forty seconds, until done
     * says so; its clock goes on with the wait, so that delayed work (a loader's update throttle) runs.
     */
    private boolean await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 800; i++) {
            user.idle();
            if (done.call()) {
                return true;
            }
        }
        return false;
    }

    /** Launches the app, logs liming in and gives the main tabs (the Apps tab shown). */
    private Activity logIn() throws Exception {
        return user.logIn("liming");
    }

    /** The Apps tab's row of the app. */
    private static int row(ListView apps, String name) {
        for (int i = 0; i < apps.getCount(); i++) {
            if (apps.getItemAtPosition(i) instanceof AppItem && name.equals(((AppItem) apps.getItemAtPosition(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the Events app's feed and its trip from the comment view, as its row offers it. */
    private WidgetActivity event(String account) throws Exception {
        final WidgetActivity feed = (WidgetActivity) user.openApp(user.logIn(account), "Events");
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                layOut(feed);
                return find(feed.getWindow().getDecorView(), R.id.reply_view) != null;
            }
        }));
        find(feed.getWindow().getDecorView(), R.id.reply_view).performClick();
        return (WidgetActivity) user.next(feed);
    }

    /** Taps the row that shows the text on the page and gives the page that it opens. */
    private WidgetActivity open(Activity page, String text) throws Exception {
        AppUser.tap(user.await(page.getWindow().getDecorView(), text));
        return (WidgetActivity) user.next(page);
    }

    /** The shown input below the view whose hint is the text. */
    private static TextView input(View view, String hint) {
        if (view instanceof android.widget.EditText && view.isShown() && hint.equals(String.valueOf(((TextView) view).getHint()))) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = input(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void layOut(Activity page) {
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 4000);
    }

    /** The badge of an app's row on the Apps tab: its number, "" when hidden. */
    private static String badge(ListView apps, String name) {
        int row = row(apps, name);
        View view = row < 0 ? null : apps.getAdapter().getView(row, null, apps);
        View badge = view == null ? null : findBadge(view);
        for (int i = 0; badge != null && badge.getVisibility() == View.VISIBLE && i < ((ViewGroup) badge).getChildCount(); i++) {
            View count = ((ViewGroup) badge).getChildAt(i);
            if (count instanceof TextView && count.getVisibility() == View.VISIBLE) {
                return ((TextView) count).getText().toString();
            }
        }
        return "";
    }

    private static View findBadge(View view) {
        if (view instanceof cn.rallatra.mforce.ui.view.NotifyNumberView) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findBadge(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A fresh login brings every notice liming sees: the Apps tab counts the unread staff meeting
     * and Chen Hua's reply to his sports day (and the school's news), not his own notice, which
     * the list shows beside the staff meeting.
     */
    @Test
    public void aFreshLoginListsOwnAndUnreadNotices() throws Exception {
        Activity tabs = logIn();
        final ListView apps = (ListView) tabs.findViewById(R.id.list);
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(badge(apps, "Notices")) && "1".equals(badge(apps, "School news"));
            }
        }));
        View notices = user.openApp(tabs, "Notices").getWindow().getDecorView();
        assertNotNull(user.await(notices, "Sports day is on Friday; please wear trainers."));
        assertNotNull(user.await(notices, "The staff meet in the hall on Wednesday at four."));
    }

    /** Principal's mailbox: after a fresh login, a parent's mailbox lists the letter he wrote. */
    @Test
    public void aParentsOwnLetterIsListed() throws Exception {
        assertNotNull(user.await(user.openApp(user.logIn("chenhua"), "Principal's mailbox").getWindow().getDecorView(),
                "Could the playground open earlier?"));
    }

    /** Events: a parent joins the class's trip from its page, and the server makes him one of its members; the trip's Details then offer its Share. */
    @Test
    public void aParentJoinsTheEvent() throws Exception {
        WidgetActivity event = event("chenhua");
        user.await(event.getWindow().getDecorView(), "Join").performClick();
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                synchronized (server.state()) {
                    return server.state().message("6101").body.toString().contains("\"3001\"");
                }
            }
        }));
        // once the phone holds her row on the trip, its Details offer a Share, which opens the share page
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return cn.rallatra.mforce.logic.store.EventLookup.query(app, "10101", "6101", "3001", new String[] {"3001"}) != null;
            }
        }));
        WidgetActivity info = open(event, "Details");
        assertNotNull(user.await(open(info, "Share").getWindow().getDecorView(), "Share photos"));
    }

    /** Events: a parent's Comment on the trip's page opens the input; his comment reaches the server as a reply to the trip and the page lists it. */
    @Test
    public void aParentCommentsOnTheEvent() throws Exception {
        WidgetActivity event = event("chenhua");
        layOut(event);
        find(event.getWindow().getDecorView(), R.id.reply_view).performClick();
        ((TextView) find(event.getWindow().getDecorView(), R.id.im_edit_text)).setText("Can we bring lunch?");
        find(event.getWindow().getDecorView(), R.id.im_send_btn).performClick();
        assertTrue(held(null, "6101", "Can we bring lunch?"));
        scrollTo(event, "Can we bring lunch?");
    }

    /** The Events feed of the account, once its trip shows with the view of the id. */
    private View feed(String account, final int id) throws Exception {
        final Activity feed = user.openApp(user.logIn(account), "Events");
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                layOut(feed);
                return find(feed.getWindow().getDecorView(), id) != null;
            }
        }));
        return find(feed.getWindow().getDecorView(), id);
    }

    /** Whether the app knows that Chen Hua likes the trip (the server pushed the liked message back). */
    private boolean liked(final boolean liked) throws Exception {
        return await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return cn.rallatra.mforce.logic.store.EventLookup.isPraised(app, "10101", "6101", "3001", "praise", "3001") == liked;
            }
        });
    }

    /** Events: a parent likes the class's trip in the feed, and takes the like back with a second tap. */
    @Test
    public void aParentLikesTheTripAndTakesItBack() throws Exception {
        View like = feed("chenhua", R.id.like_view);
        like.performClick();
        assertTrue(liked(true));
        like.performClick();
        assertTrue(liked(false));
    }

    /** Events: the feed's share hands the trip's link from the server to the system's chooser. */
    @Test
    public void theFeedSharesTheTripsLink() throws Exception {
        View share = feed("chenhua", R.id.share_view);
        share.performClick();
        android.content.Intent chooser = null;
        for (int i = 0; i < 400 && chooser == null; i++) {
            user.idle();
            chooser = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        }
        String text = ((android.content.Intent) chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT))
                .getStringExtra(android.content.Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("/rest/vke/10101/6101.json"));
    }

    /** Events: the teacher ends his trip from its page, and the server closes it. */
    @Test
    public void theTeacherEndsHisEvent() throws Exception {
        WidgetActivity event = event("liming");
        user.await(event.getWindow().getDecorView(), "End").performClick();
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                synchronized (server.state()) {
                    return "7".equals(server.state().message("6101").status);
                }
            }
        }));
    }

    /** Courses: the time table of liming's class comes from the server and shows its lessons by time. */
    @Test
    public void theTimeTableShowsTheClassesLessons() throws Exception {
        Activity tabs = logIn();
        final ListView apps = (ListView) tabs.findViewById(R.id.list);
        // the new time table has come (the page reads the stored one)
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(badge(apps, "Courses"));
            }
        }));
        assertNotNull(user.await(user.openApp(tabs, "Courses").getWindow().getDecorView(), "8:00"));
    }

    /** Questionnaires: a question of the lunch survey opens its answer page, whose answer marks it answered. */
    @Test
    public void aQuestionIsAnsweredFromItsQuestionnaire() throws Exception {
        WidgetActivity survey = open(user.openApp(logIn(), "Questionnaires"), "Tell us about the lunches.");
        WidgetActivity question = open(survey, "1. Do the lunches taste good?");
        input(question.getWindow().getDecorView(), "Your answer").setText("Yes, very");
        question.findViewById(R.id.title_right_btn).performClick();
        user.handBack(survey, question);
        View row = (View) user.await(survey.getWindow().getDecorView(), "1. Do the lunches taste good?").getParent();
        assertTrue(((android.widget.CheckBox) row.findViewById(R.id.check)).isChecked());
    }

    /** Questionnaires: a choice of a multiple-choice question, ticked and unticked, is unticked when the survey opens again. */
    @Test
    public void anUntickedChoiceStaysUnticked() throws Exception {
        synchronized (server.state()) {
            server.state().message("6104").toUserIds.add("1001");
            server.state().message("6105").body.addProperty("questionType", "2");
            standin.SchoolState.Message choice = new standin.SchoolState.Message();
            choice.id = "6106";
            choice.appId = "10104";
            choice.type = "3001";
            choice.parentId = "6105";
            choice.fromUserId = "1003";
            choice.content = new com.google.gson.JsonPrimitive("Rice");
            choice.createTime = "2024-09-06 08:00:02";
            server.state().messages.add(choice);
        }
        Activity list = user.openApp(logIn(), "Questionnaires");
        View rice = user.await(open(list, "Tell us about the lunches.").getWindow().getDecorView(), "Rice");
        AppUser.tap(rice);
        assertEquals(true, ((android.widget.CheckBox) ((View) rice.getParent()).findViewById(R.id.check)).isChecked());
        AppUser.tap(rice);
        rice = user.await(open(list, "Tell us about the lunches.").getWindow().getDecorView(), "Rice");
        assertEquals(false, ((android.widget.CheckBox) ((View) rice.getParent()).findViewById(R.id.check)).isChecked());
    }

    /** Questionnaires: the homework survey's question row ("Time") opens the question's own page, its answer page. */
    @Test
    public void theHomeworkSurveysQuestionOpensItsPage() throws Exception {
        WidgetActivity survey = open(user.openApp(logIn(), "Questionnaires"), "How long does the homework take?");
        WidgetActivity question = open(survey, "Time");
        assertEquals("Question", ((TextView) question.findViewById(R.id.title_text)).getText().toString());
        assertNotNull(user.await(question.getWindow().getDecorView(), "Your answer"));
    }

    /** Workbench: its groups are titled without the data's sort digit; its Grades button shows the other classes of liming's grade with their average totals. */
    @Test
    public void theWorkbenchShowsTheOtherClassesGrades() throws Exception {
        Activity bench = user.openApp(logIn(), "Workbench");
        assertNotNull(user.await(bench.getWindow().getDecorView(), "This week (7)"));
        assertNotNull(user.await(bench.getWindow().getDecorView(), "Closed (1)"));
        bench.findViewById(R.id.title_right_btn).performClick();
        View grades = user.next(bench).getWindow().getDecorView();
        assertNotNull(user.await(grades, "Class 1-2"));
        assertNotNull(user.await(grades, "163"));
    }

    /** School news: a short list shows the stored news and asks the server for more only when the user scrolls or taps its footer. */
    @Test
    public void theNewsListAsksForMoreOnlyWhenTheUserDoes() throws Exception {
        Activity list = user.openApp(logIn(), "School news");
        View news = list.getWindow().getDecorView();
        assertNotNull(user.await(news, "The library opens on Monday."));
        for (int i = 0; i < 20; i++) {
            user.idle();
            assertNotNull(user.await(news, app.getString(R.string.widget_pull_list_more)));
        }
        // the categories that the user's role sees came with the list; a news item opens its web page
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                java.util.List<cn.rallatra.mforce.logic.store.CategoryEntry> categories = cn.rallatra.mforce.logic.store.CategoryEntry
                        .listByAppAndUser(app, "10002", cn.rallatra.mforce.logic.UserInfo.getInstance().getUserId());
                return categories != null && !categories.isEmpty() && "Campus".equals(categories.get(0).getName());
            }
        }));
        AppUser.tap(user.await(news, "The library opens on Monday."));
        android.content.Intent page = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(ViewWebPage.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/file/9603", page.getStringExtra("url"));
    }

    /** Notices: the staff meeting's files card lists its agenda, which a viewer opens from the server. */
    @Test
    public void aNoticesFileOpensInAViewer() throws Exception {
        WidgetActivity notice = open(user.openApp(logIn(), "Notices"), "The staff meet in the hall on Wednesday at four.");
        AppUser.tap(user.await(notice.getWindow().getDecorView(), "agenda.txt"));
        android.content.Intent viewer = org.robolectric.Shadows.shadowOf(notice).getNextStartedActivity();
        org.junit.Assert.assertEquals(server.baseUrl() + "/file/9602", viewer.getDataString());
    }

    /** Notices: after a fresh login, a parent's reply list below the sports day shows his own earlier reply. */
    @Test
    public void aParentsOwnReplyIsListed() throws Exception {
        scrollTo(open(user.openApp(user.logIn("chenhua"), "Notices"), "Sports day is on Friday; please wear trainers."), "Thank you, noted.");
    }

    /**
     * Notices: a reply written under the staff meeting's notice goes to the server as a reply to
     * it, without the notice's title and file, and shows in the list with its text.
     */
    @Test
    public void aReplyToANoticeReachesTheServerAndTheList() throws Exception {
        WidgetActivity notice = open(user.openApp(logIn(), "Notices"), "The staff meet in the hall on Wednesday at four.");
        layOut(notice);
        ((TextView) find(notice.getWindow().getDecorView(), R.id.im_edit_text)).setText("I will be there.");
        find(notice.getWindow().getDecorView(), R.id.im_send_btn).performClick();
        assertTrue(held(null, "6004", "I will be there."));
        synchronized (server.state()) {
            for (standin.SchoolState.Message m : server.state().messages) {
                if ("6004".equals(m.parentId)) {
                    org.junit.Assert.assertNull(m.title);
                    org.junit.Assert.assertFalse(m.body.has("medias"));
                }
            }
        }
        scrollTo(notice, "I will be there.");
    }

    /** Runs until the server holds a message of the app (or a reply to the parent) that says the text. */
    private boolean held(final String appId, final String parentId, final String text) throws Exception {
        return await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                synchronized (server.state()) {
                    for (standin.SchoolState.Message m : server.state().messages) {
                        if ((appId == null || appId.equals(m.appId)) && (parentId == null || parentId.equals(m.parentId))
                                && (String.valueOf(m.body) + m.content).contains(text)) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        });
    }

    /** Notices: the title bar's New opens the form, which asks for its receivers before it sends the notice. */
    @Test
    public void aNewNoticeAsksForItsReceivers() throws Exception {
        WidgetActivity list = (WidgetActivity) user.openApp(logIn(), "Notices");
        list.findViewById(R.id.title_right_btn).performClick();
        WidgetActivity form = (WidgetActivity) user.next(list);
        user.await(form.getWindow().getDecorView(), "Notice");
        input(form.getWindow().getDecorView(), "What it is about").setText("Open day");
        input(form.getWindow().getDecorView(), "The notice").setText("Parents visit the classes.");
        form.findViewById(R.id.title_right_btn).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return app.getString(R.string.please_select_fmt, "To").equals(
                        org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        }));
    }

    /** Taps the row of the page that shows the text and gives the screen that it opens. */
    private Activity tapRow(Activity page, String text) throws Exception {
        AppUser.tap(user.await(page.getWindow().getDecorView(), text));
        return user.next(page);
    }

    /**
     * liming writes a notice on the Notices form: its title and text, the class picked on its To
     * row and, given one, a file and a link; gives the notice the server holds.
     */
    private standin.SchoolState.Message writeNotice(String className, String fileName) throws Exception {
        WidgetActivity list = (WidgetActivity) user.openApp(logIn(), "Notices");
        list.findViewById(R.id.title_right_btn).performClick();
        WidgetActivity form = (WidgetActivity) user.next(list);
        input(form.getWindow().getDecorView(), "What it is about").setText("Open day");
        input(form.getWindow().getDecorView(), "The notice").setText("Parents visit the classes.");
        Activity to = tapRow(form, "To");
        AppUser.tap(user.await(to.getWindow().getDecorView(), className));
        to.findViewById(R.id.title_right_btn).performClick();
        user.handBack(form, to);
        if (fileName != null) {
            Activity chooser = tapRow(form, "File");
            AppUser.tap(user.await(chooser.getWindow().getDecorView(), fileName));
            user.handBack(form, chooser);
            Activity link = tapRow(form, "Link");
            input(link.getWindow().getDecorView(), "A web address").setText("https://example.com/open-day");
            AppUser.tap(user.await(link.getWindow().getDecorView(), "Open"));
            user.handBack(form, link);
        }
        form.findViewById(R.id.title_right_btn).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(held("10001", null, "Parents visit the classes."));
        synchronized (server.state()) {
            return server.state().messages.get(server.state().messages.size() - 1);
        }
    }

    /** liming logs out (as Settings does), the account logs in on the phone and opens the new notice from Notices. */
    private WidgetActivity openNoticeAs(String account) throws Exception {
        cn.rallatra.mforce.logic.services.LoginService.logout(app);
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return !cn.rallatra.mforce.logic.UserRole.isLoggedIn(app);
            }
        }));
        user.close();
        user = new AppUser(app);
        return open(user.openApp(user.logIn(account), "Notices"), "Parents visit the classes.");
    }

    /** Notices: liming writes a notice to Class 1-2 (picked on To) with a file and a link; it reaches only that class's people, and Zhou Qiang, a parent there, opens it with its file. */
    @Test
    public void aNoticeToAClassReachesItsParentsAndOpensThere() throws Exception {
        java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "trip.txt");
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), "Bring a hat.".getBytes());
        standin.SchoolState.Message sent = writeNotice("Class 1-2", "trip.txt");
        org.junit.Assert.assertEquals("Open day", sent.title);
        // to Class 1-2's people only, not the school's
        org.junit.Assert.assertEquals(java.util.Arrays.asList("112"), sent.toUserIds);
        // the file went to the server first; the link goes beside it
        assertTrue(sent.body.toString(), sent.body.toString().contains(server.baseUrl() + "/file/"));
        assertTrue(sent.body.toString(), sent.body.toString().contains("\"url\":\"https://example.com/open-day\""));
        WidgetActivity notice = openNoticeAs("zhouqiang");
        org.junit.Assert.assertEquals("Notice", ((TextView) notice.findViewById(R.id.title_text)).getText().toString());
        assertNotNull(user.await(notice.getWindow().getDecorView(), "Open day"));
        assertNotNull(user.await(notice.getWindow().getDecorView(), "trip.txt"));
        assertNotNull(user.await(notice.getWindow().getDecorView(), "https://example.com/open-day"));
    }

    /**
     * Notices: Chen Hua opens liming's notice to Class 1-1 as the notice, not as its form (no
     * input, no receiver rows), and his reply reaches the server under it and shows in its list.
     */
    @Test
    public void aReceiverSeesTheNoticeAndReplies() throws Exception {
        standin.SchoolState.Message sent = writeNotice("Class 1-1", null);
        WidgetActivity notice = openNoticeAs("chenhua");
        View page = notice.getWindow().getDecorView();
        assertNotNull(user.await(page, "Open day"));
        org.junit.Assert.assertNull(input(page, "What it is about"));
        org.junit.Assert.assertNull(LoginTest.findText(page, "To"));
        org.junit.Assert.assertNull(LoginTest.findText(page, "Areas"));
        ((TextView) find(page, R.id.im_edit_text)).setText("We will come.");
        find(page, R.id.im_send_btn).performClick();
        assertTrue(held(null, sent.id, "We will come."));
        scrollTo(notice, "We will come.");
    }

    /**
     * Notices: zhaolei's notice to Class 1-1 reaches liming on the main tabs as the app's status-bar
     * notice, one more than the two unread ones of his login (his own sports day adds none), and his
     * like of it (the notice again) none; its tap opens Notices, and the notice's page takes the
     * app's notice away and tells the server of the read, once: taking his like back leaves it read, its receipt sent.
     * The staff meeting, read while the stand-in is away, stays read when a copy that knows nothing of the read comes,
     * and its receipt goes with his next read.
     */
    @Test
    public void aNoticeFromAnotherRaisesTheAppsNotice() throws Exception {
        final String id = newNotice();
        zhaoleiSends(id, 1);
        assertTrue(liked(id, true));
        // the push is handled off the main thread: its notice (if any) follows the stored like
        user.idle();
        assertEquals(3, appNotice("10001").number);
        Activity notices = user.start(org.robolectric.Shadows.shadowOf(appNotice("10001").contentIntent).getSavedIntent());
        open(notices, "Parents visit the classes.");
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                synchronized (server.state()) {
                    return appNotice("10001") == null && server.state().message(id).readBy.contains("1001")
                            && !stored(id, "syncStatus=1");
                }
            }
        }));
        zhaoleiSends(id, -1);
        assertTrue(liked(id, false));
        org.junit.Assert.assertFalse(stored(id, "localStatus=-10"));
        // the stand-in away, he reads the staff meeting; started again from its data file, it has his
        // phone log in anew, and zhaolei's like brings its copy, which knows nothing of the read
        int[] ports = {server.httpPort(), server.pushPort()};
        server.stop();
        open(notices, "The staff meet in the hall on Wednesday at four.");
        server = new ServerStandIn();
        server.start("stubs/server/school.json", ports[0], ports[1]);
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return cn.rallatra.mforce.logic.services.LoginService.getRunning().getTransport().isConnected();
            }
        }));
        zhaoleiSends("6004", 1);
        assertTrue(liked("6004", true));
        // it stays read, its receipt waiting, which goes with his next read (Chen Hua's reply to his sports day)
        assertTrue(stored("6004", "localStatus=-11 AND syncStatus=1"));
        open(notices, "Sports day is on Friday; please wear trainers.");
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                synchronized (server.state()) {
                    return server.state().message("6004").readBy.contains("1001");
                }
            }
        }));
    }

    /** Whether liming's phone holds the message so (a receipt to send: syncStatus 1; unread: localStatus -10). */
    private boolean stored(String id, String so) {
        return cn.rallatra.mforce.logic.store.BaseDao.exists(cn.rallatra.mforce.logic.store.BaseDao.query(app,
                cn.rallatra.mforce.logic.store.MessageContract.CONTENT_URI, cn.rallatra.mforce.logic.store.BaseDao.ID_PROJECTION,
                "msgId=? AND " + so, new String[] {id}));
    }

    /** liming logs in to his login's two unread notices; zhaolei's new one (its id) raises the Notices notice to 3. */
    private String newNotice() throws Exception {
        final ListView apps = (ListView) logIn().findViewById(R.id.list);
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(badge(apps, "Notices"));
            }
        }));
        String id = zhaoleiSends(null, 0);
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return appNotice("10001") != null && appNotice("10001").number == 3;
            }
        }));
        return id;
    }

    /** zhaolei's notice to Class 1-1 (its id), or, given a notice's id, his like (1) or its taking back (-1). */
    private String zhaoleiSends(String id, int praise) throws Exception {
        StandInSession.Client zhaolei = new StandInSession.Client(server, "zhaolei");
        try {
            return com.google.gson.JsonParser.parseString(zhaolei.post("/rest/message/send.json", "{\"appId\":10001,\"fromUserId\":\"1003\","
                    + (id != null ? "\"type\":\"3002\",\"id\":\"" + id + "\",\"praise\":" + praise + ",\"toUsers\":[{}]}"
                    : "\"type\":\"3005\",\"toUsers\":[{\"id\":\"111\"}],\"title\":\"Open day\","
                    + "\"content\":\"Parents visit the classes.\",\"behaviorId\":\"notice_detail\"}")))
                    .getAsJsonObject().get("id").getAsString();
        } finally {
            zhaolei.close();
        }
    }

    /** Whether liming's phone holds zhaolei's like of the notice as liked (the server pushed the changed notice). */
    private boolean liked(final String id, final boolean liked) throws Exception {
        return await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return cn.rallatra.mforce.logic.store.EventLookup.isPraised(app, "10001", id, "1001", "praise", "1003") == liked;
            }
        });
    }

    /** Notices: liming reads zhaolei's new notice on his other client: its receipt takes the app's notice away. */
    @Test
    public void aNoticeReadOnAnotherClientTakesTheAppsNoticeAway() throws Exception {
        String id = newNotice();
        StandInSession.Client other = new StandInSession.Client(server, "liming");
        try {
            other.publish("sys/readed/10001", "{\"ids\":[" + id + "]}");
            assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
                public Boolean call() {
                    return appNotice("10001") == null;
                }
            }));
        } finally {
            other.close();
        }
    }

    /** The status bar's notice whose tap opens the app's page, or null. */
    private android.app.Notification appNotice(String appId) {
        android.app.NotificationManager manager =
                (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (android.app.Notification shown : org.robolectric.Shadows.shadowOf(manager).getAllNotifications()) {
            if (shown.contentIntent != null && appId.equals(
                    org.robolectric.Shadows.shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("app_id"))) {
                return shown;
            }
        }
        return null;
    }

    /** Orders: the storage's card shows its last storage and opens the list of its storages, whose entry opens its page; the Products page's Storage and Stocktaking list every stock message's. */
    @Test
    public void theStockCardShowsItsValueAndOpensTheList() throws Exception {
        Activity orders = user.openApp(logIn(), "Orders and products");
        WidgetActivity storage = openRow(orders, "Storage");
        assertNotNull(user.await(storage.getWindow().getDecorView(), "12 Sep, 120 uniforms"));
        int stored;
        synchronized (server.state()) {
            stored = server.state().messages.size();
        }
        WidgetActivity list = (WidgetActivity) tapRow(storage, "Last storage");
        org.junit.Assert.assertEquals("Storage", ((TextView) list.findViewById(R.id.title_text)).getText().toString());
        // the list of the message's storage entries, which the server gives for the query without storing it
        assertNotNull(user.await(list.getWindow().getDecorView(), "5 Sep, 80 uniforms"));
        assertNotNull(user.await(list.getWindow().getDecorView(), "12 Sep, 120 uniforms"));
        synchronized (server.state()) {
            assertEquals(stored, server.state().messages.size());
        }
        WidgetActivity entry = (WidgetActivity) tapRow(list, "5 Sep, 80 uniforms");
        assertNotNull(user.await(entry.getWindow().getDecorView(), "Storage entry"));
        orders.findViewById(R.id.title_right_btn).performClick();
        Activity products = user.next(orders);
        assertNotNull(user.await(tapRow(products, "Storage").getWindow().getDecorView(), "12 Sep, 120 uniforms"));
        assertNotNull(user.await(tapRow(products, "Stocktaking").getWindow().getDecorView(), "13 Sep, 118 uniforms"));
    }

    /** Events: the share menu's Link refuses an empty share, takes the address from the link page (its Open closes only that page) and shares it as the chosen tab's type (Medals); the feed's row names the type, shows its words and the link and opens its address. */
    @Test
    public void theEventsShareMenuSharesALink() throws Exception {
        WidgetActivity feed = (WidgetActivity) user.openApp(logIn(), "Events");
        // the "+" says Add
        assertEquals(app.getString(R.string.grid_add), ((TextView) feed.findViewById(R.id.title_right_btn)).getText().toString());
        Activity share = shareMenu(feed, "Link");
        // the share page's manager tabs show their icons and words, the chosen one (Activities) unlike the others; Medals is picked
        View chosen = user.await(share.getWindow().getDecorView(), app.getString(R.string.widget_event_activity));
        View medals = user.await(share.getWindow().getDecorView(), app.getString(R.string.widget_event_medals));
        assertTrue(chosen != null && medals != null && ((TextView) chosen).getCompoundDrawables()[0] != null
                && chosen.getBackground().getCurrent().getConstantState() != medals.getBackground().getCurrent().getConstantState());
        medals.performClick();
        share.findViewById(R.id.title_right_btn).performClick();
        org.junit.Assert.assertEquals(app.getString(R.string.widget_input_text_toast),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Activity link = tapRow(share, "Link");
        input(link.getWindow().getDecorView(), "A web address").setText("example.com/trip");
        AppUser.tap(user.await(link.getWindow().getDecorView(), "Open"));
        user.handBack(share, link);
        assertTrue(!share.isFinishing());
        input(share.getWindow().getDecorView(), "Say something").setText("Our trip");
        share.findViewById(R.id.title_right_btn).performClick();
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                synchronized (server.state()) {
                    for (standin.SchoolState.Message m : server.state().messages) {
                        if ("10101".equals(m.appId) && m.body != null && m.body.toString().contains("\"url\":\"http://example.com/trip\"")
                                && m.body.has("extensionType") && "10".equals(m.body.get("extensionType").getAsString())) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }));
        assertNotNull(user.await(feed.getWindow().getDecorView(), "Our trip"));
        assertNotNull(user.await(feed.getWindow().getDecorView(), "published Medal"));
        AppUser.tap(user.await(feed.getWindow().getDecorView(), "http://example.com/trip"));
        assertEquals("http://example.com/trip", org.robolectric.Shadows.shadowOf(feed).getNextStartedActivity().getDataString());
    }

    /** Taps the entry of the feed's share menu ("+") and gives the page it opens. */
    private Activity shareMenu(Activity feed, String entry) throws Exception {
        user.tapMenu(feed.findViewById(R.id.title_right_btn), entry);
        return user.next(feed);
    }

    /**
     * Events: a parent's own post (the share menu's Photos, Photos, Contributions) is headed with no other writer's name: the phone knows none for her.
     * Its Send, with no picture, asks for one first: text only, with nothing typed, is refused; the photo added there goes with it, and its row shows it.
     */
    @Test
    public void aParentsOwnPostShowsNoOthersName() throws Exception {
        WidgetActivity feed = (WidgetActivity) user.openApp(user.logIn("chenhua"), "Events");
        Activity photos = shareMenu(feed, "Photos");
        photos.findViewById(R.id.title_right_btn).performClick();
        Activity share = user.next(photos);
        AppUser.tap(user.await(share.getWindow().getDecorView(), app.getString(R.string.widget_event_contribute)));
        share.findViewById(R.id.title_right_btn).performClick();
        photoOption(1);
        assertEquals(app.getString(R.string.widget_input_text_toast), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.title_right_btn).performClick();
        photoOption(0);
        user.pickPicture(share);
        input(share.getWindow().getDecorView(), "Say something").setText("Two books for the drive");
        share.findViewById(R.id.title_right_btn).performClick();
        View mine = listRow(user.await(feed.getWindow().getDecorView(), "Two books for the drive"));
        assertTrue(mine.findViewById(R.id.foot_img_single).isShown());
        View trip = listRow(user.await(feed.getWindow().getDecorView(), "Li Ming"));
        // bound into the row that showed the trip, as the list recycles its rows
        ListView list = (ListView) mine.getParent();
        org.junit.Assert.assertNull(LoginTest.findText(list.getAdapter().getView(list.getPositionForView(mine), trip, list), "Li Ming"));
    }

    /** Taps the option of the share page's "Add a photo" dialog: 0 adds a photo, 1 sends text only. */
    private void photoOption(int index) throws Exception {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && user.await(dialog.getWindow().getDecorView(), "Send text only") != null);
        ListView options = ChatTest.findList(dialog.getWindow().getDecorView());
        options.performItemClick(options.getChildAt(index), index, index);
    }

    /** The row of the list that holds the view. */
    private static View listRow(View view) {
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Picks the day in the date picker that the row of the form opens. */
    private void pick(Activity form, String row, java.util.Calendar day) throws Exception {
        AppUser.tap(user.await(form.getWindow().getDecorView(), row));
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        user.idle();
    }

    /** Canteen: a free day of the menu opens the menu form, which saves the dishes of the days it gives; the menu shows them. */
    @Test
    public void theCanteenSavesADaysMenu() throws Exception {
        WidgetActivity menu = (WidgetActivity) user.openApp(logIn(), "Canteen");
        WidgetActivity day = open(menu, app.getString(R.string.widget_food_add));
        input(day.getWindow().getDecorView(), "Dishes").setText("Noodles and eggs");
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DATE, 1);
        pick(day, "From", tomorrow);
        pick(day, "Until", tomorrow);
        day.findViewById(R.id.title_right_btn).performClick();
        assertTrue(held("10103", null, "Noodles and eggs"));
        assertNotNull(user.await(menu.getWindow().getDecorView(), "Noodles and eggs"));
    }

    /** Scrolls the page's list, as a user does, until the row that shows the text is shown; taps it and gives the page it opens. */
    private WidgetActivity openRow(Activity page, String text) throws Exception {
        AppUser.tap(scrollTo(page, text));
        return (WidgetActivity) user.next(page);
    }

    /** Scrolls the page's list, as a user does, until the row that shows the text is shown. */
    private View scrollTo(Activity page, String text) throws Exception {
        ListView list = (ListView) page.findViewById(android.R.id.list);
        for (int i = 0; i < 800; i++) {
            list.setSelection(i % (list.getCount() + 1));
            layOut(page);
            View found = LoginTest.findText(page.getWindow().getDecorView(), text);
            if (found != null && found.isShown() && found.getHeight() > 0) {
                return found;
            }
            user.idle();
        }
        throw new AssertionError("no row " + text);
    }

    /** Orders: liming approves a parent's uniform order, which the server puts into operation; opened again, it offers to complete it. */
    @Test
    public void anApprovedOrderGoesIntoOperation() throws Exception {
        Activity orders = user.openApp(logIn(), "Orders and products");
        WidgetActivity order = openRow(orders, "Uniform order");
        order.findViewById(R.id.title_right_btn).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Activity approval = user.next(order);
        ((TextView) approval.findViewById(R.id.opinion)).setText("Fine");
        approval.findViewById(R.id.title_right_btn).performClick();
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                cn.rallatra.mforce.logic.store.AppMessage stored = cn.rallatra.mforce.logic.store.AppMessage.findByMsgId(app, "10106", "6106", "1001");
                return "4".equals(stored.getStatus());
            }
        }));
        openRow(orders, "Uniform order").findViewById(R.id.title_right_btn).performClick();
        org.junit.Assert.assertEquals("Complete", ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getListView().getAdapter().getItem(0));
    }

    /** Orders: a parent's book order is dealt with from its page, and the opinion reaches the server as its reply. */
    @Test
    public void aRequestIsDealtWithFromItsPage() throws Exception {
        WidgetActivity request = openRow(user.openApp(logIn(), "Orders and products"), "Book order");
        user.await(request.getWindow().getDecorView(), "Deal").performClick();
        Activity approval = user.next(request);
        ((TextView) approval.findViewById(R.id.opinion)).setText("Bought");
        approval.findViewById(R.id.title_right_btn).performClick();
        assertTrue(held(null, "6110", "Bought"));
    }
}
