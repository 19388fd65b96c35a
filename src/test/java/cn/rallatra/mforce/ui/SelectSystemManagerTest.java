package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.Contact;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.rallatra.mforce.testing.StandInSession;

import standin.ServerStandIn;

/**
 * Company info's system managers, as the principal (zhaolei) sees them: the grid's add cell opens
 * the picker (SelectContactList type 7); Li Ming picked and confirmed becomes system manager on the
 * server stand-in (request 780) and, back on company info, stands in the grid beside him.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectSystemManagerTest {

    private ServerStandIn server;
    private Application app;
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        final Response[] heard = new Response[2];
        new UserRole(app).login(null, "zhaolei", "123456", 0, "device", null, new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                heard[0] = response;
            }
        });
        assertEquals(1, heard[0].getResultCode());
        new AnswerCache(app).refresh(true, new RequestCallback(new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                heard[1] = response;
            }
        }), "1003");
        for (int i = 0; i < 200 && heard[1] == null; i++) {
            idle();
        }
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.destroy();
        }
        StandInSession.stop(app, server);
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static int positionOf(android.widget.AdapterView<?> view, String contactId) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            for (int p = 0; p < view.getCount(); p++) {
                Object item = view.getItemAtPosition(p);
                if (item instanceof Contact && contactId.equals(((Contact) item).getContactId())) {
                    return p;
                }
            }
        }
        return -1;
    }

    @Test
    public void pickedTeacherJoinsTheManagerGrid() throws Exception {
        CompanyInfo info = open(CompanyInfo.class, CompanyInfo.newIntent(app));
        GridView grid = (GridView) info.findViewById(R.id.grid);
        assertTrue(positionOf(grid, "1003") >= 0);
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            idle();
        }
        // the managers' list came back, and the page says so
        assertEquals(app.getString(R.string.action_successful), ShadowToast.getTextOfLatestToast());
        // the add cell follows the one manager
        grid.performItemClick(null, grid.getCount() - 2, 0);
        Intent pickerIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        SelectContactList picker = open(SelectContactList.class, pickerIntent);

        ListView list = (ListView) picker.findViewById(R.id.list);
        int position = positionOf(list, "1001");
        assertTrue(position >= 0);
        list.performItemClick(null, position, 0);
        picker.findViewById(R.id.title_right_btn).performClick();
        for (int i = 0; i < 200 && !picker.isFinishing(); i++) {
            idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        shadowOf(info).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(positionOf(grid, "1001") >= 0);
        // both stand in the grid as it is drawn
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup cell = (ViewGroup) grid.getChildAt(i);
            for (int j = 0; j < cell.getChildCount(); j++) {
                if (cell.getChildAt(j) instanceof TextView) {
                    shown.add(((TextView) cell.getChildAt(j)).getText().toString());
                }
            }
        }
        assertTrue(shown.toString(), shown.contains("Li Ming") && shown.contains("Zhao Lei"));
    }
}
