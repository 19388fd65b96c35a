package cn.rallatra.mforce.widget.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.logic.store.AppBehavior;
import cn.rallatra.mforce.logic.store.Setting;
import cn.rallatra.mforce.testing.StandInSession;
import cn.rallatra.mforce.widget.core.WidgetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.ServerStandIn;

/**
 * The workbench's grades: a behavior with a workbenchFragment loads the report of the other classes
 * of the teacher's grade from the stand-in through GradeManager, which stores it; the widget's
 * list then shows its rows under the behavior's columns.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchGradeTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<WidgetActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        StandInSession.stop(app, server);
    }

    private static void texts(View view, List<String> found) {
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void theOtherClassesReportIsStoredAndListed() throws Exception {
        ContentValues behavior = new ContentValues();
        behavior.put("behaviorId", "w1");
        behavior.put("userId", "1001");
        behavior.put("status", "1");
        behavior.put("data", "{\"type\":\"page\",\"children\":[{\"type\":\"workbenchFragment\",\"columns\":["
                + "{\"name\":\"name\",\"title\":\"Class\"},{\"name\":\"classAvgScore\",\"title\":\"Average\"}]}]}");
        app.getContentResolver().insert(AppBehavior.CONTENT_URI, behavior);
        controller = Robolectric.buildActivity(WidgetActivity.class,
                WidgetActivity.newIntent(app, "10001", null, "w1")).setup();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < 200 && !shown.contains("Class 1-2"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            shown.clear();
            texts(controller.get().getWindow().getDecorView(), shown);
        }
        assertTrue(shown.toString(), shown.contains("Class 1-2"));
        assertEquals(false, shown.contains("Class 1-1"));
        assertTrue(Setting.findByUserAndKey(app, "1001", "1001-1001-").getValue().contains("Class 1-2"));
    }
}
