package cn.rallatra.mforce.testing;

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

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.logic.services.LoginService;
import cn.rallatra.mforce.ui.LoginTest;
import cn.rallatra.mforce.ui.fragment.AppItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/**
 * A user of the app as LoginTest drives it: the host's part (the services the app starts, the
 * activities it starts), the launcher, the login screen, the Apps tab and the main tabs.
 */
public final class AppUser {

    private final Application app;
    private final List<ActivityController<?>> activities = new ArrayList<ActivityController<?>>();
    private final Map<String, ServiceController<? extends Service>> services =
            new HashMap<String, ServiceController<? extends Service>>();
    /** The request code that each activity started for a result was started with. */
    private final Map<Activity, Integer> requestCodes = new HashMap<Activity, Integer>();

    public AppUser(Application app) {
        this.app = app;
    }

    /** Each start of a service that the app asked for reaches the service. */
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

    public Activity start(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /** Starts the activity that the one given started last (keeping its request code, if it was started for a result). */
    public Activity next(Activity from) throws Exception {
        for (int i = 0; i < 200 && shadowOf(from).peekNextStartedActivity() == null; i++) {
            idle();
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
        Activity started = start(intent);
        if (forResult != null && forResult.intent == intent) {
            requestCodes.put(started, forResult.requestCode);
        }
        return started;
    }

    /** Clicks the button that opens a menu and taps the menu's entry, the menu laid out as on a phone's screen. */
    public void tapMenu(View button, String entry) {
        button.performClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        menu.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 720, 1000);
        tap(LoginTest.findText(menu, entry));
    }

    /** Runs the services and the main thread for a twentieth of a second. */
    public void idle() throws Exception {
        serve();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        Thread.sleep(50);
    }

    /**
     * Launches the app, logs the account in and gives the screen that the login opens, once the
     * push channel is up (a user's first tap comes later than a test's; a list's answer is pushed);
     * fails if it does not come up.
     */
    public Activity logIn(String account) throws Exception {
        serve();
        Activity login = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ((TextView) login.findViewById(R.id.account)).setText(account);
        ((TextView) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.login).performClick();
        Activity opened = next(login);
        LoginService service = (LoginService) services.get(LoginService.class.getName()).get();
        for (int i = 0; i < 800 && !service.getTransport().isConnected(); i++) {
            idle();
        }
        if (!service.getTransport().isConnected()) {
            StringBuilder log = new StringBuilder();
            for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
                if ("MqttEvent".equals(item.tag) || "LoginProcess".equals(item.tag)) {
                    log.append('\n').append(item.tag).append(": ").append(item.msg)
                            .append(item.throwable != null ? " " + item.throwable : "");
                }
            }
            throw new AssertionError("the push channel of " + account + " did not connect within 40 s" + log);
        }
        return opened;
    }

    /**
     * Logs in an account whose set-up is not done (the principal's first login), takes the apps
     * that the set-up offers, ends it at its school step and gives the main tabs.
     */
    public Activity logInAndSetUp(String account) throws Exception {
        Activity setUp = logIn(account);
        for (int i = 0; i < 200 && !setUp.findViewById(R.id.list).isShown(); i++) {
            idle();
        }
        setUp.findViewById(R.id.title_right_btn).performClick();
        for (int i = 0; i < 200 && !(((android.support.v4.app.FragmentActivity) setUp).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof cn.rallatra.mforce.ui.fragment.SchoolSetupFragment); i++) {
            idle();
        }
        setUp.findViewById(R.id.title_right_btn).performClick();
        return next(next(setUp));
    }

    /** Taps the row of the Apps tab that shows the name and gives the page it opens. */
    public Activity openApp(Activity tabs, String name) throws Exception {
        ListView apps = (ListView) tabs.findViewById(R.id.list);
        for (int i = 0; i < 400; i++) {
            for (int row = 0; row < apps.getCount(); row++) {
                Object item = apps.getItemAtPosition(row);
                if (item instanceof AppItem && name.equals(((AppItem) item).getName())) {
                    shadowOf(apps).performItemClick(row);
                    return next(tabs);
                }
            }
            idle();
        }
        throw new AssertionError("no app " + name);
    }

    /** Runs until the view below the root that shows the text is shown, for at most 40 s (a pushed message comes once the push channel is up); null if none. */
    public View await(View root, String text) throws Exception {
        for (int i = 0; i < 800; i++) {
            // a tall screen, so that the lists below the page's rows lay out their items
            root.getRootView().measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.getRootView().layout(0, 0, 720, 4000);
            View found = LoginTest.findText(root, text);
            if (found != null && found.isShown()) {
                return found;
            }
            idle();
        }
        return null;
    }

    /** Clicks the row of the list, or the view that takes clicks, that holds the shown text. */
    public static void tap(View shown) {
        View row = shown;
        while (!row.hasOnClickListeners() && !(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
    }

    /** The system hands the closed screen's result to the page that opened it, with the page's request code. */
    public void handBack(Activity page, Activity closed) {
        if (!closed.isFinishing() || !requestCodes.containsKey(closed)) {
            throw new AssertionError(closed + " did not close, or was not started for a result");
        }
        shadowOf(page).callOnActivityResult(requestCodes.get(closed), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
    }

    /** The gallery that the page opened (its pick) hands back a picture of the phone, written for it. */
    public void pickPicture(Activity page) throws Exception {
        java.io.File picture = new java.io.File(app.getCacheDir(), "picture" + System.nanoTime() + ".png");
        java.io.FileOutputStream out = new java.io.FileOutputStream(picture);
        android.graphics.Bitmap.createBitmap(32, 32, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent pick = shadowOf(page).getNextStartedActivity();
        if (pick == null || !Intent.ACTION_PICK.equals(pick.getAction()) || !"image/*".equals(pick.getType())) {
            throw new AssertionError(pick + " is not the gallery's pick");
        }
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
    }

    public void close() {
        for (ActivityController<?> controller : activities) {
            controller.pause().stop().destroy();
        }
        for (ServiceController<?> controller : services.values()) {
            controller.destroy();
        }
    }
}
