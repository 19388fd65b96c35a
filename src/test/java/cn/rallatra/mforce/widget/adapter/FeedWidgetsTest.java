package cn.rallatra.mforce.widget.adapter;

import android.app.Application;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AppBehavior;
import cn.rallatra.mforce.logic.store.MessageContract;
import cn.rallatra.mforce.logic.store.Setting;
import cn.rallatra.mforce.testing.StandInSession;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import standin.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The feed widgets as WidgetActivity shows them from a stored behavior (the Events feed:
 * AppJobsTest): the posts list shows the app's group of messages, which the stand-in's data gives
 * none; the social banner stores the home page the server gives once; the contact feed (Growth,
 * which the Apps tab opens empty today) shows the contact's posts by day.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedWidgetsTest {

    private static final String APP = "10001";
    private static final String USER = "1001";

    private Application app;
    private ServerStandIn server;
    private ActivityController<WidgetActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        StandInSession.stop(app, server);
    }

    private void storeBehavior(String json) {
        ContentValues behavior = new ContentValues();
        behavior.put("behaviorId", "b1");
        behavior.put("userId", USER);
        behavior.put("status", "1");
        behavior.put("data", json);
        app.getContentResolver().insert(AppBehavior.CONTENT_URI, behavior);
    }

    private void storeMessage(String msgId, String summary, long created, String status) {
        storeMessage(msgId, summary, created, status, null, null);
    }

    private void storeMessage(String msgId, String summary, long created, String status, String groupRule,
                              String extensionType) {
        ContentValues values = new ContentValues();
        values.put("groupRule", groupRule);
        values.put("extensionType", extensionType);
        values.put("type", "3001");
        values.put("msgId", msgId);
        values.put("appId", APP);
        values.put("userId", USER);
        values.put("fromUserId", USER);
        values.put("summary", summary);
        values.put("status", status);
        values.put("createTimestamp", created);
        app.getContentResolver().insert(MessageContract.CONTENT_URI, values);
    }

    private WidgetActivity open(Bundle args) throws InterruptedException {
        controller = Robolectric.buildActivity(WidgetActivity.class,
                WidgetActivity.newIntent(app, APP, null, "b1", null, args)).setup();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return controller.get();
    }

    private static void collect(View view, int id, List<String> out) {
        if (view.getId() == id && view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts the list's rows show under the given id, newest first. */
    private static List<String> rowTexts(WidgetActivity activity, int id) {
        ListView list = findList(activity.getWindow().getDecorView());
        assertNotNull(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        List<String> texts = new ArrayList<String>();
        collect(list, id, texts);
        return texts;
    }

    @Test
    public void theGroupListShowsOnlyTheAppsGroupOfMessagesOfNoOrTheFirstKind() throws Exception {
        storeMessage("m1", "Term starts", 1000L, "1", APP, null);
        storeMessage("m2", "Class photo", 2000L, "1", APP, "1");
        storeMessage("m3", "Another kind", 3000L, "1", APP, "2");
        storeMessage("m4", "Another group", 4000L, "1", "other", null);
        storeBehavior("{\"type\":\"page\",\"children\":[{\"type\":\"appMsgListFragment4\"}]}");

        WidgetActivity activity = open(null);

        List<String> texts = rowTexts(activity, R.id.foot_content_view);
        assertEquals(2, texts.size());
        assertEquals("Class photo", texts.get(0));
        assertEquals("Term starts", texts.get(1));
    }

    @Test
    public void theSocialBannerShowsTheHomePageTheServerGivesAndStoresItOnce() throws Exception {
        storeBehavior("{\"type\":\"page\",\"children\":[{\"type\":\"socialBannerBar\"}]}");
        Bundle args = new Bundle();
        args.putString("contact_id", USER);

        WidgetActivity activity = open(args);
        TextView school = (TextView) activity.findViewById(R.id.company_name);
        for (int i = 0; i < 150 && school.getText().length() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Setting stored = Setting.findByUserAndKey(app, USER, USER);
        assertNotNull(stored);
        assertTrue(stored.getValue(), stored.getValue().contains("Maths is everywhere."));
        assertEquals("Maths is everywhere.", ((TextView) activity.findViewById(R.id.sign_view)).getText().toString());
        assertTrue(school.getText().length() > 0);

        // a second page for the same contact updates the stored home page instead of adding one
        controller.pause().stop().destroy();
        activity = open(args);
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        android.database.Cursor rows = app.getContentResolver().query(
                cn.rallatra.mforce.logic.store.SettingContract.CONTENT_URI, null,
                "userId=? AND key=?", new String[]{USER, USER}, null);
        assertEquals(1, rows.getCount());
        rows.close();
    }

    @Test
    public void theContactFeedShowsTheContactsPostsUnderDayHeaders() throws Exception {
        long day = 86400000L;
        storeMessage("p1", null, 10 * day + 1000L, "1", "5555", null);
        storeMessage("p2", null, 12 * day + 1000L, "1", "5555", null);
        storeMessage("p3", null, 12 * day + 2000L, "1", "other", null);
        ContentValues posts = new ContentValues();
        posts.put("cgId", "5555");
        app.getContentResolver().update(MessageContract.CONTENT_URI, posts, "msgId IN ('p1','p2','p3')", null);
        ContentValues preview = new ContentValues();
        for (String id : new String[]{"p1", "p2", "p3"}) {
            preview.put("preview", "post " + id);
            app.getContentResolver().update(MessageContract.CONTENT_URI, preview, "msgId=?", new String[]{id});
        }
        storeBehavior("{\"type\":\"page\",\"children\":[{\"type\":\"contactFeedFragment\"}]}");
        Bundle args = new Bundle();
        args.putString("contact_id", "5555");

        WidgetActivity activity = open(args);
        List<String> texts = rowTexts(activity, R.id.foot_content_view);
        for (int i = 0; i < 100 && texts.size() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            texts = rowTexts(activity, R.id.foot_content_view);
        }

        assertEquals(2, texts.size());
        assertEquals("post p2", texts.get(0));
        assertEquals("post p1", texts.get(1));
        ListView list = findList(activity.getWindow().getDecorView());
        // a day header before each post: the header views, then header, p2, header, p1
        assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
