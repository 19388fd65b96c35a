package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.ixdevan.sxyf.R;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.testing.StandInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.ServerStandIn;

/**
 * The class picker (SelectEntityList.newClassIntent, ClassSelectFragment) lists the school's
 * classes with the current one checked, and OK returns the checked class's id and name.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectClassTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<SelectEntityList> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
        final CountDownLatch synced = new CountDownLatch(1);
        assertTrue(new AnswerCache(app).refresh(true, new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                synced.countDown();
            }
        }, UserInfo.getInstance().getUserId()));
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
    public void okReturnsTheCheckedClass() {
        controller = Robolectric.buildActivity(SelectEntityList.class,
                SelectEntityList.newClassIntent(app, "112", true)).setup();
        SelectEntityList screen = controller.get();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) screen.findViewById(R.id.list);
        int checked = list.getCheckedItemPosition();
        assertTrue(checked >= list.getHeaderViewsCount());

        screen.findViewById(R.id.title_right_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("112", shadowOf(screen).getResultIntent().getStringExtra("selected_id"));
        assertEquals("Class 1-2", shadowOf(screen).getResultIntent().getStringExtra("selected_text"));
    }
}
