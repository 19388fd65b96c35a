package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.rallatra.mforce.testing.StandInSession;

import standin.ServerStandIn;

/**
 * Two areas made under grade 110 in NewOrganization's area form are what SelectArea and
 * RelationList list under that parent.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectAreaTest {

    private ServerStandIn server;
    private Application app;
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
        final CountDownLatch done = new CountDownLatch(1);
        assertTrue(new AnswerCache(app).refresh(true, new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                done.countDown();
            }
        }, UserInfo.getInstance().getUserId()));
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.destroy();
        }
        StandInSession.stop(app, server);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void newArea(String name) throws Exception {
        Activity form = open(NewOrganization.class,
                NewOrganization.createIntentWithParent(app, "110", "Grade 1", null));
        ((EditText) form.findViewById(R.id.edit)).setText(name);
        form.findViewById(R.id.title_right_btn).performClick();
        for (int i = 0; i < 200 && !form.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    private static List<String> listed(Activity screen) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < 100 && names.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int p = 0; p < list.getCount(); p++) {
                Object item = list.getItemAtPosition(p);
                if (item instanceof Contact) {
                    names.add(((Contact) item).getName());
                }
            }
            Thread.sleep(50);
        }
        return names;
    }

    @Test
    public void areasMadeUnderAParentAreListedUnderIt() throws Exception {
        newArea("North area");
        newArea("South area");
        List<String> expected = new ArrayList<String>();
        expected.add("North area");
        expected.add("South area");

        assertEquals(expected, listed(open(SelectArea.class, SelectArea.newIntentWithParentArea(app, "110"))));
        assertEquals(expected, listed(open(RelationList.class, RelationList.newIntent(app, null, null, "110"))));
    }

    /** An area tapped in SelectArea, started by its intent, goes back to the screen that started it. */
    @Test
    public void aTappedAreaGoesBack() throws Exception {
        newArea("North area");
        Activity select = open(SelectArea.class, SelectArea.newIntentWithParentArea(app, "110"));
        ListView list = (ListView) select.findViewById(R.id.list);
        listed(select);
        int row = 0;
        while (!(list.getItemAtPosition(row) instanceof Contact)) {
            row++;
        }
        Contact area = (Contact) list.getItemAtPosition(row);
        list.performItemClick(null, row, 0);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(area.getContactId(), shadowOf(select).getResultIntent().getStringExtra("selected_ids_out"));
    }
}
