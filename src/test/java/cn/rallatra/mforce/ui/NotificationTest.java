package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.testing.StandInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.ServerStandIn;

/**
 * The pushed balance notices: a payment notice's "View" fetches the school's balance (the wallet
 * request) and shows it on the balance screen; a low balance's "Recharge" opens the recharge
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<Notification> controller;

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

    private Notification show(int type) {
        Intent intent = new Intent(app, Notification.class).putExtra("type", type).putExtra("message", "Notice");
        controller = Robolectric.buildActivity(Notification.class, intent).setup();
        return controller.get();
    }

    @Test
    public void payNoticeViewShowsTheFetchedBalance() throws Exception {
        Notification screen = show(11);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AccountBalance.class.getName(), next.getComponent().getClassName());
        assertEquals(screen.getString(R.string.billing_details_balance, "0.0"), next.getStringExtra("balance"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lowBalanceRechargeOpensTheRechargeScreen() {
        Notification screen = show(10);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(ReCharge.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
