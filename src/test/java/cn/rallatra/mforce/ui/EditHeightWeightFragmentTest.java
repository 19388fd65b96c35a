package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.widget.EditText;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.testing.AppUser;
import cn.rallatra.mforce.testing.StandInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServerStandIn;

/**
 * The height and weight form as the Growth page leads to it (its icon, the Height page's row): the
 * inputs keep two decimals; the row opened again shows its record (whole values without a
 * fraction), and a confirmed delete leaves the page nothing to send.
 */
@RunWith(RobolectricTestRunner.class)
public class EditHeightWeightFragmentTest {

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

    /** Taps the page's height and weight row; the form it opens. */
    private Activity openForm(Activity page) throws Exception {
        AppUser.tap(user.await(page.getWindow().getDecorView(), "Height and weight"));
        return user.next(page);
    }

    @Test
    public void theRowEditsAndDeletesItsRecord() throws Exception {
        Activity growth = user.openApp(user.logIn("chenhua"), "Growth");
        assertNotNull(user.await(growth.getWindow().getDecorView(), "Chen Xiao drew our house."));
        growth.findViewById(R.id.icon_flower).performClick();
        Activity page = user.next(growth);
        Activity form = openForm(page);
        ((EditText) form.findViewById(R.id.growth_height)).setText("120");
        EditText weight = (EditText) form.findViewById(R.id.growth_weight);
        weight.setText("20.256");
        assertEquals("20.25", weight.getText().toString());
        form.findViewById(R.id.title_right_btn).performClick();
        user.handBack(page, form);

        form = openForm(page);
        assertEquals("120", ((EditText) form.findViewById(R.id.growth_height)).getText().toString());
        assertEquals("20.25", ((EditText) form.findViewById(R.id.growth_weight)).getText().toString());
        form.findViewById(R.id.growth_del).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        user.idle();
        user.handBack(page, form);

        int stored;
        synchronized (server.state()) {
            stored = server.state().messages.size();
        }
        page.findViewById(R.id.title_right_btn).performClick();
        for (int i = 0; i < 40; i++) {
            user.idle();
        }
        assertEquals(app.getString(R.string.growth_input_height_or_weight), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        synchronized (server.state()) {
            assertEquals(stored, server.state().messages.size());
        }
    }
}
