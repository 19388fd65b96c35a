package cn.rallatra.mforce.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.testing.AppUser;
import cn.rallatra.mforce.testing.StandInSession;
import cn.rallatra.mforce.ui.fragment.AppItem;
import cn.rallatra.mforce.widget.core.WidgetActivity;

import standin.ServerStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app-message jobs as a user reaches them: the launcher, the login, the Apps tab, an app's
 * page, on the stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    private ServerStandIn server;
    private Application app;
    private final List<ActivityController<?>> activities = new ArrayList<ActivityController<?>>();
    private final Map<String, ServiceController<? extends Service>> services =
            new HashMap<String, ServiceController<? extends Service>>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : activities) {
            controller.pause().stop().destroy();
        }
        for (ServiceController<?> controller : services.values()) {
            controller.destroy();
        }
        StandInSession.stop(app, server);
    }

    /** The host's part: each start of a service that the app asked for reaches the service. */
    private void serve() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, controller);
            }
            controller.get().onStartCommand(intent, 0, services.size());
        }
    }

    private Activity start(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /**
     * Runs the main thread (and the services the app starts) for up to forty seconds, until done
     * says so; its clock goes on with the wait, so that delayed work (a loader's update throttle) runs.
     */
    private boolean await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 800; i++) {
            serve();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (done.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private Activity logIn() throws Exception {
        return logIn("liming");
    }

    /** Launches the app, logs the account in and gives the main tabs (the Apps tab shown). */
    private Activity logIn(String account) throws Exception {
        serve();
        final Activity login = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ((TextView) login.findViewById(R.id.account)).setText(account);
        ((TextView) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.login).performClick();
        await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        return start(shadowOf(login).getNextStartedActivity());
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

    /** Taps the app on the Apps tab and gives the page it opens. */
    private WidgetActivity openApp(Activity tabs, final String name) throws Exception {
        final ListView apps = (ListView) tabs.findViewById(R.id.list);
        await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return row(apps, name) >= 0;
            }
        });
        shadowOf(apps).performItemClick(row(apps, name));
        return opened(tabs);
    }

    /** Runs until a view below the page shows the text, and gives it (null after forty seconds). */
    /** Opens the Events app's feed and its trip from the comment view, as its row offers it. */
    private WidgetActivity event(String account) throws Exception {
        final WidgetActivity feed = openApp(logIn(account), "Events");
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                layOut(feed);
                return find(feed.getWindow().getDecorView(), R.id.reply_view) != null;
            }
        }));
        find(feed.getWindow().getDecorView(), R.id.reply_view).performClick();
        return opened(feed);
    }

    private View await(final Activity page, final String text) throws Exception {
        final View[] found = new View[1];
        await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                layOut(page);
                found[0] = LoginTest.findText(page.getWindow().getDecorView(), text);
                return found[0] != null && found[0].isShown();
            }
        });
        return found[0];
    }

    /** Taps the row that shows the text on the page and gives the page that it opens. */
    private WidgetActivity open(Activity page, String text) throws Exception {
        AppUser.tap(await(page, text));
        return opened(page);
    }

    /** The page that the page opened last. */
    private WidgetActivity opened(final Activity page) throws Exception {
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(page).peekNextStartedActivity() != null;
            }
        }));
        return (WidgetActivity) start(shadowOf(page).getNextStartedActivity());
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

    /** The Apps tab counts the notices that came unread: the staff meeting, and the school's news. */
    @Test
    public void theAppsTabCountsTheUnreadNotices() throws Exception {
        final ListView apps = (ListView) logIn().findViewById(R.id.list);
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(badge(apps, "Notices")) && "1".equals(badge(apps, "School news"));
            }
        }));
    }

    /** Events: a parent joins the class's trip from its page, and the server makes him one of its members. */
    @Test
    public void aParentJoinsTheEvent() throws Exception {
        WidgetActivity event = event("chenhua");
        await(event, "Join").performClick();
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                synchronized (server.state()) {
                    return server.state().message("6101").body.toString().contains("\"3001\"");
                }
            }
        }));
    }

    /** Runs until the server holds a message of the app that the test wants. */
    private boolean sent(final String appId, final String text) throws Exception {
        return await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                synchronized (server.state()) {
                    for (standin.SchoolState.Message m : server.state().messages) {
                        if (appId.equals(m.appId) && String.valueOf(m.body).contains(text)) {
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
        WidgetActivity list = openApp(logIn(), "Notices");
        list.findViewById(R.id.title_right_btn).performClick();
        WidgetActivity form = opened(list);
        await(form, "New notice");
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

    /** Canteen: a free day of the menu opens the menu form, which saves the dishes. */
    @Test
    public void theCanteenSavesADaysMenu() throws Exception {
        WidgetActivity menu = openApp(logIn(), "Canteen");
        WidgetActivity day = open(menu, app.getString(R.string.widget_food_add));
        input(day.getWindow().getDecorView(), "Dishes").setText("Noodles and eggs");
        day.findViewById(R.id.title_right_btn).performClick();
        assertTrue(sent("10103", "Noodles and eggs"));
    }
}
