package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

import cn.rallatra.mforce.logic.store.AppBehavior;
import cn.rallatra.mforce.logic.store.AreaRelationUris;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactTable;
import cn.rallatra.mforce.logic.store.OrganizationDao;
import cn.rallatra.mforce.testing.StandInSession;
import cn.rallatra.mforce.ui.SelectNodeList;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.ixdevan.sxyf.R;
import standin.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The station row of a form (stationSelectFragment) as WidgetActivity shows it: a tap opens
 * SelectNodeList, whose pick the row shows and stores as the user's station; with a
 * "modifyConfirm" text a stored station is only changed after the user confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class StationSelectTest {

    private Application app;
    private ServerStandIn server;
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
        insert(AreaRelationUris.uri, "relationId", "r3", "areaId", "120", "appId", "10001", "status", "1");
        insert(OrganizationDao.CONTENT_URI, "contactId", "120", "name", "Maths", "type", "2");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        StandInSession.stop(app, server);
    }

    private void insert(Uri uri, String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        values.put("userId", "1001");
        app.getContentResolver().insert(uri, values);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private WidgetActivity showForm(String property) {
        ContentValues behavior = new ContentValues();
        behavior.put("behaviorId", "st1");
        behavior.put("userId", "1001");
        behavior.put("status", "1");
        behavior.put("data", "{\"type\":\"page\",\"children\":[{\"type\":\"stationSelectFragment\","
                + "\"title\":\"Station\"" + property + "}]}");
        app.getContentResolver().insert(AppBehavior.CONTENT_URI, behavior);
        return start(WidgetActivity.class, WidgetActivity.newIntent(app, "10001", null, "st1"));
    }

    /** Picks Maths in the SelectNodeList the form started and hands the pick back. */
    private void pickMaths(WidgetActivity form) throws InterruptedException {
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(SelectNodeList.class.getName(), started.getComponent().getClassName());
        // its empty list would read "You have no stations yet."
        assertEquals("stations", started.getStringExtra("empty_text"));
        SelectNodeList picker = start(SelectNodeList.class, started);
        ListView list = null;
        for (int i = 0; i < 200 && (list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            list = (ListView) picker.findViewById(R.id.list);
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Contact && "Maths".equals(((Contact) row).getName())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(form).receiveResult(started, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private String[] storedStations() {
        Cursor cursor = app.getContentResolver().query(ContactTable.CONTENT_URI, new String[] {"contactId"},
                "appId=? AND contactType=? AND userId=?", new String[] {"10001", "3", "1001"}, null);
        String[] ids = new String[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            ids[i] = cursor.getString(0);
        }
        cursor.close();
        return ids;
    }

    @Test
    public void thePickedStationIsShownAndStored() throws Exception {
        WidgetActivity form = showForm("");
        View row = form.findViewById(R.id.widget_child_container);
        row.performClick();
        pickMaths(form);

        assertEquals("Maths", ((TextView) row.findViewById(R.id.widget_form_item_value)).getText().toString());
        assertEquals("120", storedStations()[0]);
    }

    @Test
    public void aStoredStationIsTheDefaultAndChangesOnlyAfterConfirming() throws Exception {
        insert(ContactTable.CONTENT_URI, "appId", "10001", "contactId", "120", "contactType", "3", "categoryId", "0");
        WidgetActivity form = showForm(",\"modifyConfirm\":\"Change the station?\"");
        View row = form.findViewById(R.id.widget_child_container);
        assertEquals("Maths", ((TextView) row.findViewById(R.id.widget_form_item_value)).getText().toString());

        row.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(form).getNextStartedActivityForResult() == null);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        pickMaths(form);
        assertEquals(1, storedStations().length);
    }
}
