package cn.rallatra.mforce.widget.adapter;

import android.app.Application;
import android.content.ContentValues;
import android.widget.ListAdapter;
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

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AppBehavior;
import cn.rallatra.mforce.logic.store.CompanyUri;
import cn.rallatra.mforce.logic.store.DatabaseHelper;
import cn.rallatra.mforce.logic.store.ListMessageDatabaseHelper;
import cn.rallatra.mforce.logic.store.MessageContract;
import cn.rallatra.mforce.logic.store.MsgMemberUri;
import cn.rallatra.mforce.widget.core.WidgetActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The contact loader widget of a behavior page lists the app's members (its messages' members
 * other than praises and shares); a change of the message store reads the members again.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactLoaderWidgetTest {

    private static final String USER = "u1";
    private static final String APP = "100";

    private Application app;
    private ActivityController<WidgetActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        UserInfo.getInstance().setUserId(USER);
        contact("c1", "Alice", "alice");
        contact("c2", "Bob", "bob");
        contact("c3", "Carol", "carol");
        contact("c4", "Dave", "dave");
        member("m1", APP, "c2", "to");
        member("m1", APP, "c1", "to");
        member("m1", APP, "c3", "praise");
        member("m2", "200", "c4", "to");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        DatabaseHelper.getInstance(app).close();
        ListMessageDatabaseHelper.getInstance(app).close();
    }

    private void contact(String id, String name, String quanPin) {
        ContentValues values = new ContentValues();
        values.put("contactId", id);
        values.put("name", name);
        values.put("quanPin", quanPin);
        values.put("type", 1);
        values.put("status", "1");
        values.put("userId", USER);
        app.getContentResolver().insert(CompanyUri.CONTENT_URI, values);
    }

    private void member(String msgId, String appId, String memberUserId, String memberType) {
        ContentValues values = new ContentValues();
        values.put("msgId", msgId);
        values.put("appId", appId);
        values.put("userId", USER);
        values.put("memberUserId", memberUserId);
        values.put("memberType", memberType);
        app.getContentResolver().insert(MsgMemberUri.CONTENT_URI, values);
    }

    private ListView page() {
        ContentValues values = new ContentValues();
        values.put("behaviorId", "b1");
        values.put("userId", USER);
        values.put("status", "1");
        values.put("data", "{\"type\":\"page\",\"children\":[{\"type\":\"contactLoaderFragment\"}]}");
        app.getContentResolver().insert(AppBehavior.CONTENT_URI, values);
        controller = Robolectric.buildActivity(WidgetActivity.class,
                WidgetActivity.newIntent(app, APP, null, "b1")).setup();
        ShadowLooper.idleMainLooper();
        return (ListView) controller.get().findViewById(R.id.widget_pull_list)
                .findViewById(android.R.id.list);
    }

    private static List<String> names(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 200 && (list.getAdapter() == null || rows(list.getAdapter()).size() != count); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int position : rows(adapter)) {
            TextView name = (TextView) adapter.getView(position, null, list).findViewById(R.id.name);
            names.add(name.getText().toString());
        }
        return names;
    }

    /** The positions of the member rows (the adapter may wrap header rows around them). */
    private static List<Integer> rows(ListAdapter adapter) {
        List<Integer> rows = new ArrayList<Integer>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof cn.rallatra.mforce.logic.store.Contact) {
                rows.add(i);
            }
        }
        return rows;
    }

    @Test
    public void showsTheAppsMembersByName() throws InterruptedException {
        assertEquals(Arrays.asList("Alice", "Bob"), names(page(), 2));
    }

    @Test
    public void aStoreChangeReloadsTheMembersNotTheMessages() throws InterruptedException {
        ListView list = page();
        names(list, 2);
        ContentValues message = new ContentValues();
        message.put("msgId", "m3");
        message.put("appId", APP);
        message.put("userId", USER);
        message.put("fromUserId", "c1");
        message.put("type", "3001");
        message.put("status", "1");
        message.put("summary", "hello");
        message.put("createTimestamp", 1000L);
        app.getContentResolver().insert(MessageContract.CONTENT_URI, message);
        member("m3", APP, "c4", "to");
        app.getContentResolver().notifyChange(MessageUris.uri, null);
        assertEquals(Arrays.asList("Alice", "Bob", "Dave"), names(list, 3));
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
