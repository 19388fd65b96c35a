package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.logic.store.DatabaseHelper;
import cn.rallatra.mforce.logic.store.ListMessageDatabaseHelper;
import cn.rallatra.mforce.logic.transport.data.GrowthHeightData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The height and weight form: a stored record is shown (whole values without a fraction), the
 * inputs keep two decimals, OK returns the record and a confirmed delete returns none.
 */
@RunWith(RobolectricTestRunner.class)
public class EditHeightWeightFragmentTest {

    private ActivityController<FragmentActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Application app = RuntimeEnvironment.getApplication();
        DatabaseHelper.getInstance(app).close();
        ListMessageDatabaseHelper.getInstance(app).close();
    }

    private FragmentActivity open(float height, float weight) {
        GrowthHeightData data = new GrowthHeightData();
        data.setHeight(height);
        data.setWeight(weight);
        EditHeightWeightFragment fragment = EditHeightWeightFragment.newInstance();
        Bundle args = new Bundle();
        args.putString("height_info", data.toJson());
        fragment.setArguments(args);
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    @Test
    public void storedRecordIsShownAndTheEditedOneReturned() {
        FragmentActivity activity = open(170f, 20.5f);
        EditText height = (EditText) activity.findViewById(R.id.growth_height);
        EditText weight = (EditText) activity.findViewById(R.id.growth_weight);
        assertEquals("170", height.getText().toString());
        assertEquals("20.5", weight.getText().toString());

        weight.setText("21.256");
        assertEquals("21.25", weight.getText().toString());
        activity.findViewById(R.id.title_right_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        GrowthHeightData result = GrowthHeightData.fromJson(
                shadowOf(activity).getResultIntent().getStringExtra("height_info"));
        assertEquals(170f, result.getHeight(), 0.001f);
        assertEquals(21.25f, result.getWeight(), 0.001f);
    }

    @Test
    public void confirmedDeleteReturnsNoRecord() {
        FragmentActivity activity = open(150f, 40f);
        activity.findViewById(R.id.growth_del).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().hasExtra("height_info"));
    }
}
