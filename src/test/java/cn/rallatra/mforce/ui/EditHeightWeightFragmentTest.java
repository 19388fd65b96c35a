package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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
 * The height and weight form as the Growth page leads to it (its icon, the Height page's row): a
 * record reaches the server, the Growth page and the pupil's parents; the inputs keep two decimals; the row opened again shows its record (whole values without a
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

    /** chenhua's Growth page, from the Apps tab. */
    private Activity growth;

    /** The Height page that the Growth page's icon opens. */
    private Activity heightPage() throws Exception {
        return heightPage("chenhua", "Chen Xiao drew our house.");
    }

    /** The Height page of the account's Growth page, once it shows the text. */
    private Activity heightPage(String account, String shown) throws Exception {
        growth = user.openApp(user.logIn(account), "Growth");
        assertNotNull(user.await(growth.getWindow().getDecorView(), shown));
        growth.findViewById(R.id.icon_flower).performClick();
        return user.next(growth);
    }

    /** Taps the page's height and weight row; the form it opens. */
    private Activity openForm(Activity page) throws Exception {
        AppUser.tap(user.await(page.getWindow().getDecorView(), "Height and weight"));
        return user.next(page);
    }

    /**
     * A height and weight entered in the form reach the server as Chen Xiao's growth record, and
     * his Growth page shows them in a row that names no other author; his teacher's and another
     * pupil's parent's phones don't get it.
     */
    @Test
    public void aHeightAndWeightReachTheServerAndTheGrowthPage() throws Exception {
        Activity page = heightPage();
        StandInSession.Client liming = new StandInSession.Client(server, "liming");
        StandInSession.Client liuwei = new StandInSession.Client(server, "liuwei");
        Activity form = openForm(page);
        // a lone decimal point is no height: the form says so and stays open
        ((EditText) form.findViewById(R.id.growth_height)).setText(".");
        form.findViewById(R.id.title_right_btn).performClick();
        assertEquals(app.getString(R.string.growth_input_height_or_weight), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        ((EditText) form.findViewById(R.id.growth_height)).setText("121.5");
        ((EditText) form.findViewById(R.id.growth_weight)).setText("24");
        form.findViewById(R.id.title_right_btn).performClick();
        user.handBack(page, form);
        page.findViewById(R.id.title_right_btn).performClick();
        boolean sent = false;
        for (int i = 0; i < 400 && !sent; i++) {
            user.idle();
            synchronized (server.state()) {
                for (standin.SchoolState.Message m : server.state().messages) {
                    // a growth record (type "0") under the feed's keys of Chen Xiao: his class and him
                    sent |= "10102".equals(m.appId) && m.body != null && m.body.has("extension")
                            && "0".equals(m.body.get("extensionType").getAsString()) && "111".equals(m.body.get("cgId").getAsString())
                            && "2001".equals(m.body.get("groupRule").getAsString())
                            && "{\"height\":121.5,\"weight\":24.0}".equals(m.body.get("extension").getAsString());
                }
            }
        }
        assertTrue(sent);
        View row = user.await(growth.getWindow().getDecorView(), "121.5 cm");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        assertNotNull(LoginTest.findText(row, "24 kg"));
        // the row's view showed Li Ming's post before
        assertNull(LoginTest.findText(row, "Li Ming"));
        assertFalse(row.findViewById(R.id.rote_icon).hasOnClickListeners());
        liming.close();
        liuwei.close();
        assertEquals("[][]", liming.pushes.toString() + liuwei.pushes);
    }

    /** liming_parent's record of Sun Mei, whom no account reads, reaches her mother sunli's phone. */
    @Test
    public void aRecordReachesThePupilsParents() throws Exception {
        Activity page = heightPage("liming_parent", "Sun Mei");
        StandInSession.Client sunli = new StandInSession.Client(server, "sunli");
        Activity form = openForm(page);
        ((EditText) form.findViewById(R.id.growth_height)).setText("118");
        form.findViewById(R.id.title_right_btn).performClick();
        user.handBack(page, form);
        page.findViewById(R.id.title_right_btn).performClick();
        for (int i = 0; i < 400 && sunli.pushes.isEmpty(); i++) {
            user.idle();
        }
        sunli.close();
        assertTrue(sunli.pushes.toString(), sunli.pushes.toString().contains("{\\\"height\\\":118.0"));
    }

    @Test
    public void theRowEditsAndDeletesItsRecord() throws Exception {
        Activity page = heightPage();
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
