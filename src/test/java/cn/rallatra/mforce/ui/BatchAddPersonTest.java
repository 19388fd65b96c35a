package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import cn.rallatra.mforce.logic.LocalContactManager;
import cn.rallatra.mforce.logic.store.CompanyUri;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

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
 * Local contacts ticked in BatchAddPerson become students of the class, on the server stand-in
 * and in the store.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchAddPersonTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<BatchAddPerson> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        StandInSession.stop(app, server);
    }

    @Test
    public void tickedContactsBecomeStudentsOfTheClass() throws Exception {
        ArrayList<LocalContactManager.ContactEntity> contacts = new ArrayList<LocalContactManager.ContactEntity>();
        contacts.add(new LocalContactManager.ContactEntity(1, "Qian Duo", "13900000011"));
        contacts.add(new LocalContactManager.ContactEntity(2, "Wu Kong", "13900000012"));
        Intent intent = BatchAddPerson.newIntent(Robolectric.buildActivity(Activity.class).get(), false,
                contacts, "111", "Class 1-1", false, true);
        controller = Robolectric.buildActivity(BatchAddPerson.class, intent).setup();
        BatchAddPerson activity = controller.get();
        ((ListView) activity.findViewById(R.id.list)).setItemChecked(0, true);

        activity.findViewById(R.id.title_right_btn).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("12", stored("Qian Duo"));
        assertNull(stored("Wu Kong"));
    }

    /** The stored type of the logged-in user's contact of this name, or null. */
    private String stored(String name) {
        Cursor cursor = app.getContentResolver().query(CompanyUri.CONTENT_URI, new String[] {"type"},
                "name=? AND userId=?", new String[] {name, "1001"}, null);
        String result = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return result;
    }
}
