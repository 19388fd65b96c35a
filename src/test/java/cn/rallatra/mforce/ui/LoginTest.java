package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.mforce.logic.UserInfo;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import cn.rallatra.mforce.testing.StandInSession;

import standin.ServerStandIn;

/**
 * The start, through the launcher as the app starts it (the Application, the service it starts,
 * then the launcher activity of the manifest), against the server stand-in: logging in, picking
 * one of several identities, registering, resetting a password and setting up an account.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String MAIN_TABS = "cn.rallatra.mforce.ui.TabIndex";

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

    /** Starts the services that the app asked for, then the launcher activity. */
    private Activity launch() throws Exception {
        serve();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private Activity start(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /**
     * Runs the main thread until the activity finishes, starts another or shows a message (the
     * login screen's), for at most ten seconds.
     */
    private void waitForFinish(Activity activity) throws Exception {
        TextView message = (TextView) activity.findViewById(R.id.login_message);
        for (int i = 0; i < 200 && !activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() == null
                && (message == null || message.length() == 0); i++) {
            serve();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Logs in on the login screen and gives the screen it goes on to. */
    private Intent logIn(Activity login, String account, String password) throws Exception {
        type(login, R.id.account, account);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        waitForFinish(login);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Asks for a verify code for the number on the form and types the code the server texted. */
    private void typeVerifyCode(Activity activity, String mobile) throws Exception {
        activity.findViewById(R.id.get_verify_code).performClick();
        for (int i = 0; i < 200 && server.state().verifyCodes.get(mobile) == null; i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, R.id.verify_code, server.state().verifyCodes.get(mobile));
    }

    /** Hands the result of the activity started for a result back to the login screen. */
    private static void returnResult(Activity login, Activity finished) {
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(request.intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    @Test
    public void goodPasswordOpensTheMainTabs() throws Exception {
        Activity login = launch();
        assertTrue(login instanceof Login);
        Intent next = logIn(login, "liming", "123456");
        assertEquals(MAIN_TABS, next.getComponent().getClassName());

        Activity tabs = start(next);
        ViewGroup bar = (ViewGroup) tabs.findViewById(R.id.tabs);
        assertEquals(tabs.getString(R.string.tab_index_apps), ((TextView) bar.getChildAt(0)).getText().toString());
        assertEquals(tabs.getString(R.string.tab_index_me),
                ((TextView) bar.getChildAt(bar.getChildCount() - 1)).getText().toString());
    }

    @Test
    public void wrongPasswordStaysWithTheServersMessage() throws Exception {
        Activity login = launch();
        assertNull(logIn(login, "liming", "654321"));
        assertFalse(login.isFinishing());
        assertEquals("Wrong login name or password", text(login, R.id.login_message));
    }

    @Test
    public void emptyPasswordIsRefusedWithoutAsking() throws Exception {
        Activity login = launch();
        type(login, R.id.account, "liming");
        login.findViewById(R.id.login).performClick();
        assertNull(shadowOf(app).peekNextStartedService());
        assertEquals(login.getString(R.string.login_fields_empty), text(login, R.id.login_message));
    }

    @Test
    public void registeredAccountLogsIn() throws Exception {
        Activity login = launch();
        login.findViewById(R.id.register).performClick();
        Activity register = start(shadowOf(login).getNextStartedActivity());
        register.findViewById(R.id.register_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(register, R.id.mobile, "13700000001");
        typeVerifyCode(register, "13700000001");
        type(register, R.id.name, "Qian Yu");
        type(register, R.id.password, "secret");
        register.findViewById(R.id.submit).performClick();
        waitForFinish(register);
        returnResult(login, register);
        assertEquals("13700000001", text(login, R.id.account));
        Intent next = logIn(login, "13700000001", "secret");
        assertEquals(AccountInitialization.class.getName(), next.getComponent().getClassName());
        // The new account has no school yet: its set-up still lists the apps to choose from.
        ListView apps = (ListView) start(next).findViewById(R.id.list);
        for (int i = 0; i < 200 && apps.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(apps.getCount() > 0);
    }

    @Test
    public void resetPasswordLogsInWithTheNewOne() throws Exception {
        Activity login = launch();
        type(login, R.id.account, "13800000002");
        login.findViewById(R.id.forget_password).performClick();
        Activity reset = start(shadowOf(login).getNextStartedActivity());
        assertEquals("13800000002", text(reset, R.id.mobile));
        typeVerifyCode(reset, "13800000002");
        type(reset, R.id.password, "changed");
        reset.findViewById(R.id.submit).performClick();
        waitForFinish(reset);
        returnResult(login, reset);
        Intent next = logIn(login, "wangfang", "changed");
        assertEquals(MAIN_TABS, next.getComponent().getClassName());
    }

    @Test
    public void numberOfSeveralPeopleLogsInAsThePickedOne() throws Exception {
        Activity login = launch();
        Intent pick = logIn(login, "13800000001", "123456");
        assertEquals(SelectIdentityList.class.getName(), pick.getComponent().getClassName());
        Activity identities = start(pick);
        ListView list = (ListView) identities.findViewById(android.R.id.list);
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(1);
        returnResult(login, identities);
        waitForFinish(login);
        assertEquals(MAIN_TABS, shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("3005", UserInfo.getInstance().getUserId());
    }

    @Test
    public void accountSetUpChoosesTheAppsThenOpensTheMainTabs() throws Exception {
        Activity login = launch();
        Intent setUp = logIn(login, "zhaolei", "123456");
        assertEquals(AccountInitialization.class.getName(), setUp.getComponent().getClassName());
        Activity account = start(setUp);
        View list = account.findViewById(R.id.list);
        for (int i = 0; i < 200 && list.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        account.findViewById(R.id.title_right_btn).performClick();
        String done = account.getString(R.string.account_init_done);
        for (int i = 0; i < 200 && !done.equals(text(account, R.id.title_right_btn)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        account.findViewById(R.id.title_right_btn).performClick();
        assertTrue(account.isFinishing());
        Activity again = start(shadowOf(account).getNextStartedActivity());
        assertTrue(again instanceof Login);
        assertEquals(MAIN_TABS, shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Runs the main thread until the view shows the text, for at most 40 seconds (a pushed message
     * comes once the push channel is up, which once took longer than 20 s in a full run).
     */
    private static boolean waitForText(View view, String text) throws Exception {
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> shown = new ArrayList<String>();
            texts(view, shown);
            if (shown.contains(text)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void appOfTheAppsTabOpensItsPageWithTheUsersMessages() throws Exception {
        Activity tabs = start(logIn(launch(), "liming", "123456"));
        ListView apps = (ListView) tabs.findViewById(R.id.list);
        assertTrue(waitForText(apps, "Notices"));
        int notices = 0;
        while (!(apps.getItemAtPosition(notices) instanceof cn.rallatra.mforce.ui.fragment.AppItem)
                || !"Notices".equals(((cn.rallatra.mforce.ui.fragment.AppItem) apps.getItemAtPosition(notices)).getName())) {
            notices++;
        }
        shadowOf(apps).performItemClick(notices);
        Activity page = start(shadowOf(tabs).getNextStartedActivity());
        assertTrue(page instanceof cn.rallatra.mforce.widget.core.WidgetActivity);
        assertTrue(waitForText(page.getWindow().getDecorView(), "The staff meet in the hall on Wednesday at four."));
    }
}
