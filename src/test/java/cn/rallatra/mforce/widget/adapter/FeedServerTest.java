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
import cn.rallatra.mforce.testing.StandInSession;
import cn.rallatra.mforce.widget.core.WidgetActivity;

import standin.SchoolState;
import standin.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A contact's feed as WidgetActivity shows it, for a user logged in through the login service (so
 * with the push channel): the feed asks the server for the contact's posts and shows those that
 * come back.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedServerTest {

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
        LoginService.login(app, null, "liming", "123456", 0, "device", null);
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
}
