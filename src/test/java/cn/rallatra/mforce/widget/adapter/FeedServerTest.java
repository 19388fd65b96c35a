package cn.rallatra.mforce.widget.adapter;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.services.LoginService;
import cn.rallatra.mforce.logic.store.AppBehavior;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.store.EventLookup;
import cn.rallatra.mforce.testing.StandInSession;
import cn.rallatra.mforce.widget.core.WidgetActivity;

import standin.SchoolState;
import standin.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A contact's feed as WidgetActivity shows it, for a user logged in through the login service (so
 * with the push channel): the feed asks the server for the contact's posts and shows those that
 * come back; a like changes the liked message on the server, which pushes it back.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedServerTest {

    @org.junit.Rule
    public final org.junit.rules.TestName name = new org.junit.rules.TestName();
    private ServerStandIn server;
    private Application app;
    private ActivityController<WidgetActivity> controller;
    private ServiceController<LoginService> service;
    private int logins;
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logins++;
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        // the service MForceApp started, then a login through it, as the login screen asks
        service = Robolectric.buildService(LoginService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        MForceApp.registerLocalReceiver(loginReceiver, "cn.ixdevan.sxyf.action.LOGIN");
        // a parent joins events; the teacher, who manages his class, ends them
        LoginService.login(app, null, name.getMethodName().startsWith("joining") ? "chenhua" : "liming", "123456", 0,
                "device", null);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        for (int i = 0; i < 400 && logins == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, logins);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        MForceApp.unregisterLocalReceiver(loginReceiver);
        service.destroy();
        StandInSession.stop(app, server);
    }

    private static void collect(View view, List<String> out) {
        if (view.getId() == cn.ixdevan.sxyf.R.id.foot_content_view && view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static SchoolState.Message post(String id, String text, String cgId, String groupRule) {
        SchoolState.Message m = new SchoolState.Message();
        m.id = id;
        m.appId = "10001";
        m.type = "3001";
        m.fromUserId = "1003";
        m.content = new JsonPrimitive(text);
        m.createTime = "2024-09-02 08:00:00";
        m.body = new JsonObject();
        m.body.addProperty("cgId", cgId);
        m.body.addProperty("groupRule", groupRule);
        m.body.addProperty("status", "1");
        m.body.addProperty("msgType", "1");
        return m;
    }

    @Test
    public void theContactFeedLoadsTheContactsPostsFromTheServer() throws Exception {
        synchronized (server.state()) {
            server.state().messages.add(post("90001", "Our trip to the zoo", "5555", "5555"));
            server.state().messages.add(post("90002", "Another child's day", "6666", "6666"));
        }
        ContentValues behavior = new ContentValues();
        behavior.put("behaviorId", "feed");
        behavior.put("userId", "1001");
        behavior.put("status", "1");
        behavior.put("data", "{\"type\":\"page\",\"children\":[{\"type\":\"contactFeedFragment\"}]}");
        app.getContentResolver().insert(AppBehavior.CONTENT_URI, behavior);
        Bundle args = new Bundle();
        args.putString("contact_id", "5555");
        controller = Robolectric.buildActivity(WidgetActivity.class,
                WidgetActivity.newIntent(app, "10001", null, "feed", null, args)).setup();
        WidgetActivity activity = controller.get();

        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < 1000 && texts.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 4000);
            texts.clear();
            collect(root, texts);
        }
        assertEquals(Collections.singletonList("Our trip to the zoo"), texts);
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

    /** Lays the page out and gives its view of the id, waiting for it to show. */
    private View await(WidgetActivity activity, int id) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 4000);
            if (find(root, id) != null) {
                return find(root, id);
            }
            Thread.sleep(20);
        }
        return null;
    }

    private boolean awaitPraised(String msgId, boolean praised) throws InterruptedException {
        for (int i = 0; i < 1000 && EventLookup.isPraised(app, "10002", msgId, "1001", "praise", "1001") != praised; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return EventLookup.isPraised(app, "10002", msgId, "1001", "praise", "1001");
    }

    /** Opens the school news' event list once the login's batch has brought the news. */
    private WidgetActivity openEvents() throws InterruptedException {
        ContentValues behavior = new ContentValues();
        behavior.put("behaviorId", "events");
        behavior.put("userId", "1001");
        behavior.put("status", "1");
        behavior.put("data", "{\"type\":\"page\",\"children\":[{\"type\":\"appMsgListFragment2\"}]}");
        app.getContentResolver().insert(AppBehavior.CONTENT_URI, behavior);
        for (int i = 0; i < 1000 && AppMessage.findByMsgId(app, "10002", "6003", "1001") == null; i++) {
            Thread.sleep(20);
        }
        controller = Robolectric.buildActivity(WidgetActivity.class,
                WidgetActivity.newIntent(app, "10002", null, "events")).setup();
        return controller.get();
    }

    /** A share in the event list: the server gives the message's link, which goes to the system's chooser. */
    @Test
    public void aShareHandsTheMessagesLinkToTheChooser() throws Exception {
        await(openEvents(), cn.ixdevan.sxyf.R.id.share_view).performClick();
        Intent chooser = null;
        for (int i = 0; i < 1000 && chooser == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            chooser = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("School news\n") && text.contains("/rest/vke/10002/6003.json"));
    }

    /**
     * A like in the event list: the stand-in changes the liked message (the school's news, pushed
     * at login) and pushes it back, so that the app knows it liked it; a second tap takes it back.
     */
    @Test
    public void aLikeChangesTheLikedMessageWhichComesBackPushed() throws Exception {
        WidgetActivity events = openEvents();
        int stored = server.state().messages.size();
        await(events, cn.ixdevan.sxyf.R.id.like_view).performClick();
        assertTrue(awaitPraised("6003", true));
        synchronized (server.state()) {
            assertEquals(stored, server.state().messages.size());
        }
        await(events, cn.ixdevan.sxyf.R.id.like_view).performClick();
        assertFalse(awaitPraised("6003", false));
    }

    /** Opens a page of one widget on a message that the login's batch brought to the user. */
    private WidgetActivity openOn(String userId, String appId, String msgId, String node) throws InterruptedException {
        ContentValues behavior = new ContentValues();
        behavior.put("behaviorId", "event");
        behavior.put("userId", userId);
        behavior.put("status", "1");
        behavior.put("data", "{\"type\":\"page\",\"children\":[" + node + "]}");
        app.getContentResolver().insert(AppBehavior.CONTENT_URI, behavior);
        for (int i = 0; i < 1000 && AppMessage.findByMsgId(app, appId, msgId, userId) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        controller = Robolectric.buildActivity(WidgetActivity.class,
                WidgetActivity.newIntent(app, appId, msgId, "event")).setup();
        return controller.get();
    }

    private android.widget.Button awaitButton(WidgetActivity page, String text) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            for (View view : page.getWindow().getDecorView().getTouchables()) {
                if (view instanceof android.widget.Button && text.equals(((TextView) view).getText().toString())) {
                    return (android.widget.Button) view;
                }
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return null;
    }

    /** Its author ends an event: the server closes it (status 7) and pushes it back. */
    @Test
    public void theAuthorEndsHisEvent() throws Exception {
        synchronized (server.state()) {
            server.state().message("6001").readBy.remove("1001");
        }
        WidgetActivity page = openOn("1001", "10001", "6001", "{\"type\":\"eventJoinButton\",\"endTitle\":\"End\"}");
        awaitButton(page, "End").performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        for (int i = 0; i < 1000 && !"7".equals(AppMessage.findByMsgId(app, "10001", "6001", "1001").getStatus()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("7", AppMessage.findByMsgId(app, "10001", "6001", "1001").getStatus());
    }
}
