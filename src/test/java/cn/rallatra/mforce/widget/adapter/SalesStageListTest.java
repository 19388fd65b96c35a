package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.model.StageTable;
import cn.rallatra.mforce.testing.StandInSession;
import cn.rallatra.mforce.ui.EditSalesStage;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.ixdevan.sxyf.R;
import standin.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sales stages of the user's form as the salesStageList widget shows them to a teacher:
 * numbered rows (phases "2" and "3" unnumbered) and an add row, which like a numbered row opens
 * EditSalesStage; what it stores shows in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesStageListTest {

    private ServerStandIn server;
    private Application app;
    private String userId;
    private ActivityController<WidgetActivity> controller;
    private ActivityController<EditSalesStage> editor;
    private String shownName;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
        userId = UserInfo.getInstance().getUserId();
        String formCode = UserRole.getRoleCode(app, userId);
        String[][] stages = {{"s1", "Contact", "1"}, {"s2", "", "2"}, {"s3", "Offer", "1"}, {"s4", "Note", "3"}};
        for (int i = 0; i < stages.length; i++) {
            ContentValues values = new ContentValues();
            values.put("stageId", stages[i][0]);
            values.put("name", stages[i][1]);
            values.put("phase", stages[i][2]);
            values.put("formCode", formCode);
            values.put("sort", i + 1);
            values.put("status", "1");
            values.put("userId", userId);
            app.getContentResolver().insert(StageTable.CONTENT_URI, values);
        }
        // the stages page of the orders app, as the login stores it
        controller = Robolectric.buildActivity(WidgetActivity.class,
                WidgetActivity.newIntent(app, "10106", null, "order_stages")).setup();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        if (editor != null) {
            editor.pause().stop().destroy();
        }
        controller.pause().stop().destroy();
        StandInSession.stop(app, server);
    }

    private LinearLayout rows() {
        return (LinearLayout) controller.get().findViewById(R.id.widget_container);
    }

    private static String row(ViewGroup rows, int i) {
        View row = rows.getChildAt(i);
        TextView label = (TextView) row.findViewById(R.id.widget_label);
        String key = ((TextView) row.findViewById(R.id.widget_form_item_key)).getText().toString();
        return label.getVisibility() == View.VISIBLE ? label.getText() + ":" + key : key;
    }

    /**
     * Taps the row's name as a user does (the innermost clickable view holding it takes the tap),
     * keeps the name the EditSalesStage it opened shows, saves the new one and hands its result back.
     */
    private Intent edit(View row, String name) {
        View tapped = row.findViewById(R.id.widget_form_item_key);
        while (!tapped.isClickable()) {
            tapped = (View) tapped.getParent();
        }
        tapped.performClick();
        Intent started = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        editor = Robolectric.buildActivity(EditSalesStage.class, started).setup();
        EditText field = (EditText) editor.get().findViewById(R.id.edit);
        shownName = field.getText().toString();
        field.setText(name);
        editor.get().findViewById(R.id.title_right_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor.get()).getResultCode());
        shadowOf(controller.get()).receiveResult(started, Activity.RESULT_OK, shadowOf(editor.get()).getResultIntent());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return started;
    }

    @Test
    public void addingAStageStoresItAfterTheNumberedOnes() {
        LinearLayout rows = rows();
        assertEquals(5, rows.getChildCount());
        assertEquals("Stage 1:Contact", row(rows, 0));
        assertEquals(":", row(rows, 1));
        assertEquals("Stage 2:Offer", row(rows, 2));
        assertEquals("Note", row(rows, 3));

        Intent started = edit(rows.getChildAt(4), "Contract");

        assertEquals("Stage 3", started.getStringExtra("title"));
        assertEquals("", shownName);
        assertEquals(6, rows().getChildCount());
        assertEquals("Stage 3:Contract", row(rows(), 4));
        Cursor cursor = app.getContentResolver().query(StageTable.CONTENT_URI, new String[] {"sort", "phase"},
                "name=? AND userId=?", new String[] {"Contract", userId}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(5, cursor.getInt(0));
        assertEquals("1", cursor.getString(1));
        cursor.close();
    }

    @Test
    public void aNumberedStageIsRenamedInPlace() {
        edit(rows().getChildAt(2), "Quote");

        assertEquals("Offer", shownName);
        assertEquals(5, rows().getChildCount());
        assertEquals("Stage 2:Quote", row(rows(), 2));
        Cursor cursor = app.getContentResolver().query(StageTable.CONTENT_URI, new String[] {"stageId"},
                "userId=?", new String[] {userId}, null);
        assertEquals(4, cursor.getCount());
        cursor.close();
    }
}
