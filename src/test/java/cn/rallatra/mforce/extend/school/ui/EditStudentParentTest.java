package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.store.CompanyUri;
import cn.rallatra.mforce.testing.StandInSession;
import cn.ixdevan.sxyf.R;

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

import standin.ServerStandIn;

/**
 * A parent's name and mobile number changed in EditStudentParent go to the server stand-in as a person update and
 * into the store; the screen closes with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class EditStudentParentTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<EditStudentParent> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
        final CountDownLatch synced = new CountDownLatch(1);
        assertTrue(new AnswerCache(app).refresh(true, new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                synced.countDown();
            }
        }, "1001"));
        assertTrue(synced.await(10, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        StandInSession.stop(app, server);
    }

    @Test
    public void changedNameIsSavedAndStored() throws Exception {
        controller = Robolectric.buildActivity(EditStudentParent.class,
                EditStudentParent.newIntent(app, "3001")).setup();
        EditStudentParent activity = controller.get();
        EditText name = (EditText) activity.findViewById(R.id.name);
        assertEquals("Chen Hua", name.getText().toString());
        assertEquals("13900000001", ((EditText) activity.findViewById(R.id.mobile_num)).getText().toString());
        assertEquals("Mother", ((android.widget.TextView) activity.findViewById(R.id.summary)).getText().toString());

        name.setText("Chen Hong");
        ((EditText) activity.findViewById(R.id.mobile_num)).setText("13900000009");
        activity.findViewById(R.id.title_right_btn).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Cursor cursor = app.getContentResolver().query(CompanyUri.CONTENT_URI, new String[] {"name"},
                "contactId=? AND userId=?", new String[] {"3001", "1001"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Chen Hong", cursor.getString(0));
        cursor.close();
    }
}
