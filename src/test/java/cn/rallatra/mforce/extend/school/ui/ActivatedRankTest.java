package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import cn.rallatra.mforce.extend.school.report.ContactActive;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.Setting;
import cn.rallatra.mforce.testing.StandInSession;
import cn.ixdevan.sxyf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ServerStandIn;

/**
 * The school's activation rank: ActivatedRank lists the classes the stand-in counts, best share
 * first, and keeps the answer for the next opening.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivatedRankTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<ActivatedRank> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        StandInSession.stop(app, server);
    }

    @Test
    public void listsTheClassesBestShareFirstAndKeepsThem() throws Exception {
        controller = Robolectric.buildActivity(ActivatedRank.class, ActivatedRank.newIntent(app)).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.list);
        int headers = list.getHeaderViewsCount();
        for (int i = 0; i < 200 && list.getCount() == headers; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, headers);
        assertEquals(2, list.getCount() - headers);
        ContactActive first = (ContactActive) list.getItemAtPosition(headers);
        ContactActive second = (ContactActive) list.getItemAtPosition(headers + 1);
        assertEquals(true, (double) first.getActiveCount() / first.getTotalCount()
                >= (double) second.getActiveCount() / second.getTotalCount());
        String schoolId = UserRole.getSchoolId(app, "1001");
        assertNotNull(Setting.findByUserAndKey(app, "1001", schoolId));
    }
}
