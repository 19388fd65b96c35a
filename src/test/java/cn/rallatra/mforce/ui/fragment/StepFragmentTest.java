package cn.rallatra.mforce.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.extend.school.ui.fragment.CompleteStudentInfoFragment;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.CompanyUri;
import cn.rallatra.mforce.logic.store.DatabaseHelper;
import cn.rallatra.mforce.logic.store.ListMessageDatabaseHelper;

/**
 * The set-up step through the student's step screen: the picked preset avatar and the typed name
 * are what its next step saves.
 */
@RunWith(RobolectricTestRunner.class)
public class StepFragmentTest {

    private ActivityController<FragmentActivity> activity;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        UserInfo.getInstance().setUserId("p1");
        app.getSharedPreferences("user_role", Context.MODE_PRIVATE).edit()
                .putString("p1", "{\"childUsers\":[{\"userId\":\"s1\"}]}").commit();
        ContentValues values = new ContentValues();
        values.put("contactId", "s1");
        values.put("name", "Xiao Ming");
        values.put("type", 12);
        values.put("userId", "p1");
        app.getContentResolver().insert(CompanyUri.CONTENT_URI, values);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    @After
    public void tearDown() {
        activity.pause().stop().destroy();
        Context app = RuntimeEnvironment.getApplication();
        DatabaseHelper.getInstance(app).close();
        ListMessageDatabaseHelper.getInstance(app).close();
    }

    @Test
    public void nextStepSavesThePickedAvatarAndTheTypedName() {
        activity.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CompleteStudentInfoFragment.newInstance()).commit();
        activity.get().getSupportFragmentManager().executePendingTransactions();
        View view = activity.get().findViewById(R.id.step_editor);
        EditText name = (EditText) view.findViewById(R.id.name_input);
        assertEquals("Xiao Ming", name.getText().toString());

        name.setText(" Xiao Hong ");
        ((GridView) view.findViewById(R.id.avatar_grid)).performItemClick(null, 2, 2);
        activity.get().findViewById(R.id.title_right_btn).performClick();

        Cursor cursor = activity.get().getContentResolver().query(CompanyUri.CONTENT_URI,
                new String[] {"name", "avatar"}, "contactId=?", new String[] {"s1"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Xiao Hong", cursor.getString(0));
        assertEquals("def_12_3", cursor.getString(1));
        cursor.close();
        assertTrue(activity.get().isFinishing());
    }
}
