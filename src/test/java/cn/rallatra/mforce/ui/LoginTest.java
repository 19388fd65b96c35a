package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.mforce.extend.school.report.AppInfo;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.CompanyProperties;
import cn.rallatra.mforce.logic.store.CredentialUtil;
import cn.rallatra.mforce.logic.store.SavedAccount;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.rallatra.mforce.testing.AppUser;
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

    /** Starts the services that the app asked for, then the launcher activity. */
    private Activity launch() throws Exception {
        user.idle();
        return user.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Runs the main thread until the activity finishes, starts another or shows a message (the
     * login screen's), for at most ten seconds.
     */
    private void waitForFinish(Activity activity) throws Exception {
        TextView message = (TextView) activity.findViewById(R.id.login_message);
        for (int i = 0; i < 200 && !activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() == null
                && (message == null || message.length() == 0); i++) {
            user.idle();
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

        Activity tabs = user.start(next);
        ViewGroup bar = (ViewGroup) tabs.findViewById(R.id.tabs);
        assertEquals(tabs.getString(R.string.tab_index_apps), ((TextView) bar.getChildAt(0)).getText().toString());
        assertEquals(tabs.getString(R.string.tab_index_me),
                ((TextView) bar.getChildAt(bar.getChildCount() - 1)).getText().toString());
    }

    /** The login's pull of the school's apps ("userinit" on the push channel) went; nothing reports it failed once its 30 s are up. */
    @Test
    public void theLoginsPullIsNotReportedFailed() throws Exception {
        final List<Integer> failed = new java.util.concurrent.CopyOnWriteArrayList<Integer>();
        app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                failed.add(intent.getIntExtra("failed_reason", 0));
            }
        }, new android.content.IntentFilter("cn.ixdevan.sxyf.action.SEND_MESSAGE_DIRECTLY_FAILED"));
        user.logIn("liming");
        for (int i = 0; i < 200 && !"1".equals(cn.rallatra.mforce.logic.KeyValueStore.getString(app, "is_user_init", "1001")); i++) {
            user.idle();
        }
        assertEquals("1", cn.rallatra.mforce.logic.KeyValueStore.getString(app, "is_user_init", "1001"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        for (int i = 0; i < 20; i++) {
            user.idle();
        }
        assertEquals(new ArrayList<Integer>(), failed);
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
        Activity register = user.start(shadowOf(login).getNextStartedActivity());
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
        ListView apps = (ListView) user.start(next).findViewById(R.id.list);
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
        Activity reset = user.start(shadowOf(login).getNextStartedActivity());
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
        Activity identities = user.start(pick);
        ListView list = (ListView) identities.findViewById(android.R.id.list);
        assertEquals(2, list.getCount());
        assertEquals("Li Ming, teacher Sunny Hill Primary School", list.getItemAtPosition(0));
        assertEquals("Li Ming, parent Sunny Hill Primary School", list.getItemAtPosition(1));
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
        Activity account = user.start(setUp);
        View list = account.findViewById(R.id.list);
        for (int i = 0; i < 200 && list.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        account.findViewById(R.id.title_right_btn).performClick();
        // its next step goes on to a pupil's details, which close the set-up of an account with no pupil
        for (int i = 0; i < 200 && !(((android.support.v4.app.FragmentActivity) account).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof cn.rallatra.mforce.ui.fragment.SchoolSetupFragment); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(account.getString(R.string.next_step), text(account, R.id.title_right_btn));
        account.findViewById(R.id.title_right_btn).performClick();
        for (int i = 0; i < 200 && !account.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(account.isFinishing());
        Activity again = user.start(shadowOf(account).getNextStartedActivity());
        assertTrue(again instanceof Login);
        assertEquals(MAIN_TABS, shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** Finds the view that shows the text (and is shown) below the root. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the main tabs after a login and shows the Me tab. */
    private Activity meTab(Intent main) throws Exception {
        Activity tabs = user.start(main);
        ViewGroup bar = (ViewGroup) tabs.findViewById(R.id.tabs);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return tabs;
    }

    /** Clicks the row (R.id.item) that shows the text. */
    private static void clickRow(Activity activity, int text) {
        View row = findText(activity.getWindow().getDecorView(), activity.getString(text));
        while (row.getId() != R.id.item) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    @Test
    public void switchIdentityFromTheMeTabLogsInAsTheOther() throws Exception {
        Activity login = launch();
        Activity identities = user.start(logIn(login, "13800000001", "123456"));
        shadowOf((ListView) identities.findViewById(android.R.id.list)).performItemClick(0);
        returnResult(login, identities);
        waitForFinish(login);
        assertEquals("1001", UserInfo.getInstance().getUserId());
        Activity tabs = meTab(shadowOf(login).getNextStartedActivity());
        clickRow(tabs, R.string.settings_action_switch_identity);
        Activity pick = user.start(shadowOf(tabs).getNextStartedActivity());
        shadowOf((ListView) pick.findViewById(android.R.id.list)).performItemClick(1);
        waitForFinish(pick);
        assertEquals(MAIN_TABS, shadowOf(pick).getNextStartedActivity().getComponent().getClassName());
        assertEquals("3005", UserInfo.getInstance().getUserId());
    }

    @Test
    public void changePasswordFromSettingsKeepsTheSavedLoginWorking() throws Exception {
        Activity login = launch();
        Activity tabs = meTab(logIn(login, "liming", "123456"));
        // the main tabs sync the contacts, the user's own number among them
        for (int i = 0; i < 200 && CompanyProperties.getValue(app, "1001", "mobile", "1001") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        clickRow(tabs, R.string.settings_title);
        Activity settings = user.start(shadowOf(tabs).getNextStartedActivity());
        settings.findViewById(R.id.modify_pwd).performClick();
        Activity change = user.start(shadowOf(settings).getNextStartedActivity());
        assertEquals("13800000001", text(change, R.id.mobile));
        typeVerifyCode(change, "13800000001");
        type(change, R.id.password, "changed");
        change.findViewById(R.id.submit).performClick();
        waitForFinish(change);
        assertTrue(change.isFinishing());
        assertEquals("changed", CredentialUtil.decrypt(SavedAccount.getCurrent(app).getPassword()));
        assertEquals("liming", SavedAccount.getCurrent(app).getLoginName());
    }

    /** Four double taps on the settings' title export the data into the app's own external files, not the shared storage. */
    @Test
    public void exportFromSettingsKeepsTheCopiesInTheAppsOwnFiles() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity tabs = meTab(logIn(launch(), "liming", "123456"));
        clickRow(tabs, R.string.settings_title);
        Activity settings = user.start(shadowOf(tabs).getNextStartedActivity());
        View title = settings.findViewById(R.id.title_text);
        long time = android.os.SystemClock.uptimeMillis();
        for (int tap = 0; tap < 8; tap++, time += 100) {
            title.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
            title.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 10, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        }
        assertTrue(new java.io.File(settings.getExternalFilesDir(null), "cn.ixdevan.sxyf/tmp").exists());
        assertFalse(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "cn.ixdevan.sxyf").exists());
    }

    /** The state that the set-up's app list shows for the app of that name. */
    private static String appState(ListView apps, String name) {
        for (int i = 0; i < apps.getCount(); i++) {
            Object item = apps.getItemAtPosition(i);
            if (item instanceof AppInfo && name.equals(((AppInfo) item).getName())) {
                return ((TextView) apps.getAdapter().getView(i, null, apps).findViewById(R.id.state)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void setUpShowsTheSchoolsAppsChosenAndRefusesAPricedOne() throws Exception {
        synchronized (server.state()) {
            for (standin.SchoolState.App app : server.state().apps) {
                if ("10003".equals(app.id)) {
                    app.price = 30;
                }
            }
        }
        Activity login = launch();
        Activity account = user.start(logIn(login, "zhaolei", "123456"));
        ListView apps = (ListView) account.findViewById(R.id.list);
        for (int i = 0; i < 200 && apps.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(account.getString(R.string.app_state_selected), appState(apps, "Notices"));
        assertEquals(account.getString(R.string.app_state_add), appState(apps, "Grades"));
        for (int i = 0; i < apps.getCount(); i++) {
            if (apps.getItemAtPosition(i) instanceof AppInfo && "Grades".equals(((AppInfo) apps.getItemAtPosition(i)).getName())) {
                shadowOf(apps).performItemClick(i);
            }
        }
        Activity detail = user.start(shadowOf(account).peekNextStartedActivityForResult().intent);
        detail.findViewById(R.id.install).performClick();
        returnResult(account, detail);
        assertEquals(account.getString(R.string.app_state_selected), appState(apps, "Grades"));
        account.findViewById(R.id.title_right_btn).performClick();
        String failed = account.getString(R.string.action_failed);
        for (int i = 0; i < 200 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertFalse(server.state().installedApps.get("100").contains("10003"));
        assertEquals(account.getString(R.string.account_init_buy_app_action_next), text(account, R.id.title_right_btn));
    }
}
