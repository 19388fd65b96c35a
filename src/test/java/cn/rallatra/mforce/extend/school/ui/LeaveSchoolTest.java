package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.rallatra.mforce.logic.transport.data.CardData;
import cn.rallatra.mforce.ui.view.CountEditTextView;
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

import java.util.ArrayList;
import java.util.List;

import standin.SchoolState;
import standin.ServerStandIn;

/**
 * Leaving school: the teacher enters the pick-up code, sees the card the stand-in holds for it and
 * confirms; the parent confirms his own leave. Each confirmation goes to the stand-in as a 3002
 * message of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaveSchoolTest {

    private ServerStandIn server;
    private Application app;
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
        StandInSession.stop(app, server);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private static void waitUntil(Activity activity, boolean finishing) throws InterruptedException {
        for (int i = 0; i < 200 && activity.isFinishing() != finishing; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The leave confirmation (3002) the stand-in got. */
    private SchoolState.Message sent() {
        for (SchoolState.Message m : server.state().messages) {
            if ("3002".equals(m.type)) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void teacherChecksTheCodeAndConfirmsWithTheCard() throws Exception {
        Intent intent = ConfirmLeaveSchool.newIntent(app, "2001", 1, "m1", "10001", "3001");
        ConfirmLeaveSchool confirm = open(ConfirmLeaveSchool.class, intent);
        CountEditTextView code = (CountEditTextView) confirm.findViewById(R.id.edit);
        code.getEditText().setText("482913");
        confirm.findViewById(R.id.title_right_btn).performClick();
        waitUntil(confirm, true);

        Intent cardIntent = shadowOf(confirm).getNextStartedActivity();
        assertEquals(PickUpCard.class.getName(), cardIntent.getComponent().getClassName());
        PickUpCard card = open(PickUpCard.class, cardIntent);
        assertEquals("Chen Hua", ((TextView) card.findViewById(R.id.name)).getText().toString());
        assertEquals("482913", ((TextView) card.findViewById(R.id.code)).getText().toString());
        assertEquals(View.GONE, card.findViewById(R.id.authorize_props).getVisibility());
        View confirmButton = card.findViewById(R.id.title_right_btn);
        assertEquals(View.VISIBLE, confirmButton.getVisibility());

        confirmButton.performClick();
        waitUntil(card, true);
        assertTrue(card.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        assertEquals("10001", sent().appId);
    }

    @Test
    public void wrongCodeKeepsTheTeacherOnTheCodeScreen() throws Exception {
        ConfirmLeaveSchool confirm = open(ConfirmLeaveSchool.class,
                ConfirmLeaveSchool.newIntent(app, "2001", 1, "m1", "10001", "3001"));
        ((CountEditTextView) confirm.findViewById(R.id.edit)).getEditText().setText("000000");
        confirm.findViewById(R.id.title_right_btn).performClick();
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(!confirm.isFinishing());
        assertEquals(null, shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void parentConfirmsHisLeave() throws Exception {
        ConfirmLeaveSchool confirm = open(ConfirmLeaveSchool.class,
                ConfirmLeaveSchool.newIntent(app, "2001", 13, "m2", "10001", "3001"));
        assertNotNull(confirm.findViewById(R.id.school_time));
        confirm.findViewById(R.id.title_right_btn).performClick();
        waitUntil(confirm, true);
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertEquals("10001", sent().appId);
    }

    @Test
    public void localCardShowsTheAuthorizationWithoutConfirming() throws Exception {
        CardData card = CardData.parse("{\"name\":\"Wang Qiang\",\"code\":\"771020\","
                + "\"authorizeName\":\"Chen Hua\",\"startTime\":\"2024-09-01\",\"endTime\":\"2024-09-30\"}");
        PickUpCard shown = open(PickUpCard.class, PickUpCard.newLocalIntent(app, card));
        assertEquals(View.GONE, shown.findViewById(R.id.title_right_btn).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.code_item).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.authorize_props).getVisibility());
        assertEquals("Chen Hua", ((TextView) shown.findViewById(R.id.authorize_name)).getText().toString());
        assertEquals("2024-09-30", ((TextView) shown.findViewById(R.id.end_time)).getText().toString());
        assertEquals("771020", ((TextView) shown.findViewById(R.id.authorize_code)).getText().toString());
    }
}
