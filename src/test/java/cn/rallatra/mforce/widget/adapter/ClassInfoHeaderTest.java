package cn.rallatra.mforce.widget.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.extend.school.ui.ClassMember;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.store.AppBehavior;
import cn.rallatra.mforce.testing.StandInSession;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.ixdevan.sxyf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.ServerStandIn;

/**
 * A class page's header: it shows the class the page was opened for, its add button is the title
 * bar's image button, and a tap on the class's name opens the class's member list.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassInfoHeaderTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<WidgetActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
        final CountDownLatch synced = new CountDownLatch(1);
        new AnswerCache(app).refresh(true, new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                synced.countDown();
            }
        }, "1001");
        assertTrue(synced.await(10, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        StandInSession.stop(app, server);
    }

    @Test
    public void showsTheClassAndOpensItsMembers() throws Exception {
        ContentValues behavior = new ContentValues();
        behavior.put("behaviorId", "c1");
        behavior.put("userId", "1001");
        behavior.put("status", "1");
        behavior.put("data", "{\"type\":\"page\",\"children\":[{\"type\":\"classInfoHeader\",\"isNeedAddBtn\":true,"
                + "\"memberTitle\":\"Members\",\"sharePicTitle\":\"Photos\",\"sharePicBehaviorId\":\"p1\"}]}");
        app.getContentResolver().insert(AppBehavior.CONTENT_URI, behavior);
        Bundle args = new Bundle();
        args.putString("contact_id", "111");
        controller = Robolectric.buildActivity(WidgetActivity.class,
                WidgetActivity.newIntent(app, "10001", null, "c1", args)).setup();
        ShadowLooper.idleMainLooper();
        WidgetActivity activity = controller.get();
        TextView name = (TextView) activity.findViewById(R.id.name);
        assertEquals("Class 1-1", name.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_right_img_btn).getVisibility());

        name.performClick();
        Intent members = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassMember.class.getName(), members.getComponent().getClassName());
        assertEquals("111", members.getStringExtra("contact_id"));
    }
}
