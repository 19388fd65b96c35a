package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.rallatra.mforce.testing.AppUser;
import cn.rallatra.mforce.testing.StandInSession;
import cn.rallatra.mforce.ui.SelectNodeList;
import standin.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Booking form's station row (stationSelectFragment) beyond MoreAppJobsTest's booking, whose
 * first pick (South gate, no sub-nodes) comes back at once: with its "modifyConfirm" text a picked
 * station changes only after the user confirms; a station with sub-nodes opens them first.
 */
@RunWith(RobolectricTestRunner.class)
public class StationSelectTest {

    private Application app;
    private ServerStandIn server;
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

    @Test
    public void aPickedStationIsKeptAndChangesOnlyAfterConfirming() throws Exception {
        Activity tabs = user.logIn("liming");
        Activity booking = user.openApp(tabs, "Booking");
        AppUser.tap(user.await(booking.getWindow().getDecorView(), "Station"));
        Activity picker = user.next(booking);
        AppUser.tap(user.await(picker.getWindow().getDecorView(), "South gate"));
        user.handBack(booking, picker);
        assertNotNull(user.await(booking.getWindow().getDecorView(), "South gate"));

        AppUser.tap(user.await(booking.getWindow().getDecorView(), "Station"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(booking).peekNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        user.idle();
        assertEquals(SelectNodeList.class.getName(), shadowOf(booking).getNextStartedActivity().getComponent().getClassName());
        // the picked station is the page's default when Booking opens again
        assertNotNull(user.await(user.openApp(tabs, "Booking").getWindow().getDecorView(), "South gate"));
    }

    /** A station with sub-nodes (North gate) opens them in a second list, whose pick (Bay 1) comes back to the form. */
    @Test
    public void aStationWithSubNodesHandsOnThePickBelowIt() throws Exception {
        Activity booking = user.openApp(user.logIn("liming"), "Booking");
        AppUser.tap(user.await(booking.getWindow().getDecorView(), "Station"));
        Activity stations = user.next(booking);
        AppUser.tap(user.await(stations.getWindow().getDecorView(), "North gate"));
        Activity bays = user.next(stations);
        AppUser.tap(user.await(bays.getWindow().getDecorView(), "Bay 1"));
        user.handBack(stations, bays);
        user.handBack(booking, stations);
        assertNotNull(user.await(booking.getWindow().getDecorView(), "Bay 1"));
    }
}
