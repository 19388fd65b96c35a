package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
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
import org.robolectric.shadows.ShadowToast;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AppBehavior;
import cn.rallatra.mforce.logic.store.CompanyUri;
import cn.rallatra.mforce.logic.store.DatabaseHelper;
import cn.rallatra.mforce.logic.store.ListMessageDatabaseHelper;
import cn.rallatra.mforce.logic.store.MessageContract;
import cn.rallatra.mforce.ui.FileChooser;
import cn.rallatra.mforce.ui.Navigator;
import cn.rallatra.mforce.ui.SelectGroupsAndPersons;
import cn.rallatra.mforce.ui.view.PopGridView;
import cn.rallatra.mforce.widget.base.grid.FootPullListGridView;
import cn.rallatra.mforce.widget.core.WidgetActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Widgets of a behavior page as WidgetActivity shows them: the album grid, the groups-and-persons
 * form item with its picker, the official account banner, the share menu, the class selector.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerWidgetsTest {

    private static final String USER = "u1";
    private static final String APP = "100";

    private Application app;
    private ActivityController<WidgetActivity> controller;
    private ActivityController<SelectGroupsAndPersons> picker;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        UserInfo.getInstance().setUserId(USER);
    }

    @After
    public void tearDown() {
        if (picker != null) {
            picker.pause().stop().destroy();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        DatabaseHelper.getInstance(app).close();
        ListMessageDatabaseHelper.getInstance(app).close();
    }

    private WidgetActivity page(String children) {
        ContentValues values = new ContentValues();
        values.put("behaviorId", "b1");
        values.put("userId", USER);
        values.put("status", "1");
        values.put("data", "{\"type\":\"page\",\"children\":[" + children + "]}");
        app.getContentResolver().insert(AppBehavior.CONTENT_URI, values);
        controller = Robolectric.buildActivity(WidgetActivity.class,
                WidgetActivity.newIntent(app, APP, null, "b1")).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private void message(String msgId, String fromUserId, long time, String data) {
        ContentValues values = new ContentValues();
        values.put("msgId", msgId);
        values.put("appId", APP);
        values.put("userId", USER);
        values.put("fromUserId", fromUserId);
        values.put("type", "3001");
        values.put("status", "1");
        values.put("summary", "summary of " + msgId);
        values.put("data", data);
        values.put("localStatus", 0);
        values.put("createTimestamp", time);
        values.put("lastModifyTimestamp", time);
        app.getContentResolver().insert(MessageContract.CONTENT_URI, values);
    }

    private void contact(String id, String name, int type) {
        ContentValues values = new ContentValues();
        values.put("contactId", id);
        values.put("name", name);
        values.put("type", type);
        values.put("status", "1");
        values.put("userId", USER);
        app.getContentResolver().insert(CompanyUri.CONTENT_URI, values);
    }

    private static String photos(String... keys) {
        StringBuilder json = new StringBuilder("{\"medias\":[{\"type\":\"audio\",\"fileUri\":\"voice.amr\"}");
        for (String key : keys) {
            json.append(",{\"type\":\"photo\",\"fileUri\":\"").append(key).append("\"}");
        }
        return json.append("]}").toString();
    }

    private static GridView grid(Activity activity, int count) throws InterruptedException {
        FootPullListGridView view = (FootPullListGridView) activity.findViewById(R.id.widget_grid);
        assertNotNull(view);
        GridView grid = view.getRefreshableView();
        for (int i = 0; i < 200 && grid.getAdapter().getCount() != count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, grid.getAdapter().getCount());
        return grid;
    }

    private static String cellText(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.findViewById(R.id.grid_text)).getText().toString();
    }

    @Test
    public void theMemberGridShowsTheAppsMessagesWithPhotosAsAlbums() throws Exception {
        message("m1", "p1", 1000L, photos("a.jpg", "b.jpg"));
        message("m2", "p2", 2000L, photos());
        message("m3", "p1", 3000L, photos("c.jpg"));
        GridView grid = grid(page("{\"type\":\"memberGridFragment\"}"), 2);
        // newest first; a message without photos makes no album
        assertEquals("summary of m3 (1)", cellText(grid, 0));
        assertEquals("summary of m1 (2)", cellText(grid, 1));
    }

    @Test
    public void aUserFilteredGridKeepsOneAlbumPerSender() throws Exception {
        contact("p1", "Ann", 1);
        message("m1", "p1", 1000L, photos("a.jpg", "b.jpg"));
        message("m2", "p2", 2000L, photos("d.jpg"));
        message("m3", "p1", 3000L, photos("c.jpg"));
        GridView grid = grid(page("{\"type\":\"memberGridFragment\",\"filter\":\"user\"}"), 2);
        assertEquals("Ann (3)", cellText(grid, 0));
        assertEquals("p2 (1)", cellText(grid, 1));
    }

    @Test
    public void theMultiSelectItemPicksGroupsAndPersonsAndCountsThem() throws Exception {
        contact("g1", "Team", 2);
        contact("p1", "Ann", 1);
        contact("p2", "Bob", 1);
        WidgetActivity activity = page("{\"type\":\"multiSelectFormItem\",\"title\":\"To\",\"multipleSelect\":true}");
        activity.findViewById(R.id.widget_child_container).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectGroupsAndPersons.class.getName(), opened.getComponent().getClassName());

        // the picker hands the picks back by kind
        picker = Robolectric.buildActivity(SelectGroupsAndPersons.class,
                SelectGroupsAndPersons.createIntent(app, new String[]{"g1"}, new String[]{"p1", "p2"})).setup();
        ShadowLooper.idleMainLooper();
        picker.get().findViewById(R.id.title_right_btn).performClick();
        Intent result = shadowOf(picker.get()).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        assertArrayEquals(new String[]{"g1"}, result.getStringArrayExtra("group_ids"));
        assertArrayEquals(new String[]{"p1", "p2"}, result.getStringArrayExtra("person_ids"));

        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        TextView summary = (TextView) activity.findViewById(R.id.widget_form_item_value);
        assertEquals("2 people, 1 groups", summary.getText().toString());
    }

    @Test
    public void theBannerShowsItsEntriesAndTheFollowerEntryOpensTheFollowerList() {
        WidgetActivity activity = page("{\"type\":\"officialAccountBanner\",\"followerTitle\":\"Followers\","
                + "\"followerBehaviorId\":\"f9\",\"reviewTitle\":\"Reviews\"}");
        // the review entry has no behavior: hidden
        assertEquals(View.GONE, activity.findViewById(R.id.review_layout).getVisibility());
        activity.findViewById(R.id.follower_layout).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Navigator.class.getName(), opened.getComponent().getClassName());
        assertEquals(11, opened.getIntExtra("to", 0));
        assertEquals("Followers", opened.getStringExtra("title"));
        assertEquals(APP, opened.getStringExtra("app_id"));
        assertEquals("f9", opened.getStringExtra("behaviorId"));
    }

    @Test
    public void theShareMenuListsItsEntriesAndTheFileEntryOpensTheFileChooser() {
        WidgetActivity activity = page("{\"type\":\"titleBar\",\"title\":\"Circle\",\"children\":[{\"name\":\"newCircleButton\","
                + "\"sharePicTitle\":\"Picture\",\"sharePicBehaviorId\":\"s1\",\"shareHrefTitle\":\"Link\","
                + "\"shareFileTitle\":\"File\",\"shareFileBehaviorId\":\"s3\"}]}");
        activity.findViewById(R.id.title_right_btn).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // the link entry has no behavior: left out
        PopGridView grid = (PopGridView) popup.getContentView().findViewById(R.id.list);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        assertFalse(popup.isShowing());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileChooser.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void theClassSelectorWantsACourseBeforeItOpensThePicker() {
        WidgetActivity activity = page("{\"type\":\"extraSelect\",\"children\":[{\"type\":\"classSelectFragment\",\"title\":\"Class\"}]}");
        TextView caption = (TextView) activity.findViewById(R.id.widget_form_item_key);
        assertEquals("Class", caption.getText().toString());
        ((View) caption.getParent()).performClick();
        assertEquals(app.getString(R.string.school_work_select_course_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
