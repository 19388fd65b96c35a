package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import cn.rallatra.mforce.testing.AppUser;
import cn.rallatra.mforce.testing.StandInSession;
import cn.rallatra.mforce.ui.LoginTest;
import cn.rallatra.mforce.widget.base.grid.MFContactGrid;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridAdapter;
import cn.ixdevan.sxyf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.ServerStandIn;

/**
 * The principal's receivers, from the Principal's mailbox page of the Apps tab: SettingReceiver
 * lists the managers of his mailbox from the stand-in, a contact picked in the picker becomes one
 * on the stand-in, and one removed in the grid is one no more.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingReceiverTest {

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

    /** Lays the grid out and taps its cell that shows the text. */
    private static void tapCell(MFContactGrid grid, String text) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        int cell = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (LoginTest.findText(grid.getAdapter().getView(i, null, grid), text) != null) {
                cell = i;
            }
        }
        assertTrue(text, cell >= 0);
        shadowOf(grid).performItemClick(cell);
    }

    @Test
    public void listsTheReceiversAddsAPickedOneAndRemovesIt() throws Exception {
        // the principal's first login: the set-up takes the school's apps, then the main tabs open
        Activity mailbox = user.openApp(user.logInAndSetUp("zhaolei"), "Principal's mailbox");
        mailbox.findViewById(R.id.title_right_btn).performClick();
        Activity activity = user.next(mailbox);
        MFContactGrid grid = (MFContactGrid) activity.findViewById(R.id.widget_grid);
        MemberGridAdapter adapter = grid.getMemberAdapter();
        for (int i = 0; i < 200 && adapter.getCount() == 0; i++) {
            user.idle();
        }
        assertEquals(1, adapter.getCount());

        tapCell(grid, activity.getString(R.string.grid_add));
        Activity picker = user.next(activity);
        AppUser.tap(user.await(picker.getWindow().getDecorView(), "Li Ming"));
        picker.findViewById(R.id.title_right_btn).performClick();
        user.handBack(activity, picker);
        for (int i = 0; i < 200 && server.state().mailbox("1003").managerIds.size() < 2; i++) {
            user.idle();
        }
        assertEquals(Arrays.asList("1003", "1001"), server.state().mailbox("1003").managerIds);
        assertEquals(2, adapter.getCount());

        // the grid's remove cell, then the receiver
        tapCell(grid, activity.getString(R.string.grid_remove));
        user.idle();
        grid.layout(0, 0, 480, 800);
        shadowOf(grid).performItemClick(grid.getAdapter().getCount() - 1);
        for (int i = 0; i < 200 && server.state().mailbox("1003").managerIds.size() > 1; i++) {
            user.idle();
        }
        assertEquals(Arrays.asList("1003"), server.state().mailbox("1003").managerIds);
    }
}
