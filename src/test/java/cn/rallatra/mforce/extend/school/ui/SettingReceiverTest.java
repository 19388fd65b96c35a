package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.extend.school.ui.fragment.ReceiverGridListener;
import cn.rallatra.mforce.extend.school.ui.fragment.ReceiverSelectFragment;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.testing.StandInSession;
import cn.rallatra.mforce.ui.LoginTest;
import cn.rallatra.mforce.widget.base.grid.MFContactGrid;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridAdapter;
import cn.ixdevan.sxyf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.ServerStandIn;

/**
 * The principal's receivers: SettingReceiver lists the managers of his mailbox from the stand-in,
 * a contact picked in the picker becomes one on the stand-in, and one removed in the grid is one no
 * more.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingReceiverTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<SettingReceiver> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        final Response[] heard = new Response[1];
        new UserRole(app).login(null, "zhaolei", "123456", 0, "device", null, new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                heard[0] = response;
            }
        });
        assertEquals(1, heard[0].getResultCode());
        final CountDownLatch synced = new CountDownLatch(1);
        new AnswerCache(app).refresh(true, new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                synced.countDown();
            }
        }, "1003");
        assertTrue(synced.await(10, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        StandInSession.stop(app, server);
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void listsTheReceiversAddsAPickedOneAndRemovesIt() throws Exception {
        controller = Robolectric.buildActivity(SettingReceiver.class,
                SettingReceiver.newReceiverIntent(app, "Mailbox", "10006")).setup();
        SettingReceiver activity = controller.get();
        MFContactGrid grid = (MFContactGrid) activity.findViewById(R.id.widget_grid);
        MemberGridAdapter adapter = grid.getMemberAdapter();
        for (int i = 0; i < 100 && adapter.getCount() == 0; i++) {
            idle(1);
        }
        assertEquals(1, adapter.getCount());

        ReceiverSelectFragment fragment = (ReceiverSelectFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        new ReceiverGridListener(fragment).onMemberAction(grid, 0, null, null);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("selected_ids_out", "1001"));
        for (int i = 0; i < 100 && server.state().mailbox("1003").managerIds.size() < 2; i++) {
            idle(1);
        }
        assertEquals(Arrays.asList("1003", "1001"), server.state().mailbox("1003").managerIds);
        assertEquals(2, adapter.getCount());

        // the grid's remove cell, then the receiver
        String remove = activity.getString(R.string.grid_remove);
        int cell = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (LoginTest.findText(grid.getAdapter().getView(i, null, grid), remove) != null) {
                cell = i;
            }
        }
        assertTrue(cell >= 0);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        shadowOf(grid).performItemClick(cell);
        idle(1);
        grid.layout(0, 0, 480, 800);
        shadowOf(grid).performItemClick(grid.getAdapter().getCount() - 1);
        for (int i = 0; i < 100 && server.state().mailbox("1003").managerIds.size() > 1; i++) {
            idle(1);
        }
        assertEquals(Arrays.asList("1003"), server.state().mailbox("1003").managerIds);
    }
}
