package cn.rallatra.mforce.widget.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AttachmentUris;
import cn.rallatra.mforce.logic.store.MessageContract;
import cn.rallatra.mforce.logic.store.MsgMemberUri;
import cn.rallatra.mforce.ui.adapter.FootDataProvider;
import cn.rallatra.mforce.ui.adapter.FootItem;
import cn.rallatra.mforce.ui.adapter.FootListAdapter;
import cn.rallatra.mforce.ui.view.ItemActionListener;

/**
 * A growth feed: the provider reads the app's posts with their attachments and the user's likes,
 * the screen's day headers come first, and the list adapter shows a header row, then each post
 * with its single image and its like state.
 */
@RunWith(RobolectricTestRunner.class)
public class FootFeedTest {
    private static final long DAY = 86400000L;

    private ActivityController<Activity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Context app = RuntimeEnvironment.getApplication();
        cn.rallatra.mforce.logic.store.DatabaseHelper.getInstance(app).close();
        cn.rallatra.mforce.logic.store.ListMessageDatabaseHelper.getInstance(app).close();
    }

    /** The screen's part, as a growth feed screen does it: posts of app a1, a header per day. */
    private static final class Feed implements ItemActionListener {
        volatile ArrayList<FootItem> posted;
        volatile boolean allLoaded;

        public Uri getContentUri() {
            return MessageContract.CONTENT_URI;
        }

        public String[] getProjection() {
            return new String[]{"AppMsg.msgId", "AppMsg.summary", "AppMsg.fromUserId", "AppMsg.createTimestamp",
                    "AppMsg.createTimestamp/86400000 AS groupRule"};
        }

        public String buildSelection() {
            return "AppMsg.appId=? AND AppMsg.userId=?";
        }

        public String[] getSelectionArgs() {
            return new String[]{"a1", "u1"};
        }

        public String getSortOrder() {
            return "AppMsg.createTimestamp DESC";
        }

        public FootItem cursorToItem(Cursor c) {
            FootItem item = new FootItem();
            item.setMsgId(c.getString(0));
            item.setPreview(c.getString(1));
            item.setFromUserId(c.getString(2));
            item.setCreateTimestamp(c.getLong(3));
            item.setGroupRule(c.getString(4));
            return item;
        }

        public void appendItems(ArrayList<FootItem> items, ArrayList<FootItem> newItems) {
            ArrayList<FootItem> all = new ArrayList<FootItem>();
            String day = null;
            for (FootItem item : newItems) {
                if (!item.getGroupRule().equals(day)) {
                    day = item.getGroupRule();
                    FootItem header = new FootItem();
                    header.setCreateTimestamp(item.getCreateTimestamp());
                    all.add(header);
                }
                all.add(item);
            }
            newItems.clear();
            newItems.addAll(all);
        }

        public void postItems(ArrayList<FootItem> items) {
            posted = items;
        }

        public void setAutoLoad(boolean allLoaded) {
            this.allLoaded = allLoaded;
        }
    }

    private static void post(ContentResolver resolver, String msgId, long created) {
        ContentValues values = new ContentValues();
        values.put("msgId", msgId);
        values.put("appId", "a1");
        values.put("userId", "u1");
        values.put("fromUserId", "t1");
        values.put("summary", "text of " + msgId);
        values.put("status", "1");
        values.put("createTimestamp", created);
        resolver.insert(MessageContract.CONTENT_URI, values);
    }

    @Test
    public void feedShowsDayHeadersPostsImagesAndLikes() {
        Context app = RuntimeEnvironment.getApplication();
        UserInfo.getInstance().setUserId("u1");
        ContentResolver resolver = app.getContentResolver();
        post(resolver, "m1", 10 * DAY + 1000);
        post(resolver, "m2", 12 * DAY + 1000);
        post(resolver, "m3", 12 * DAY + 2000);
        ContentValues image = new ContentValues();
        image.put("appId", "a1");
        image.put("msgId", "m3");
        image.put("userId", "u1");
        image.put("type", 0);
        image.put("remoteUri", "k3");
        resolver.insert(AttachmentUris.CONTENT_URI, image);
        ContentValues like = new ContentValues();
        like.put("msgId", "m2");
        like.put("appId", "a1");
        like.put("userId", "u1");
        like.put("memberUserId", "u1");
        like.put("memberType", "praise");
        like.put("status", "1");
        resolver.insert(MsgMemberUri.CONTENT_URI, like);

        controller = Robolectric.buildActivity(Activity.class).setup();
        WidgetContext context = new WidgetContext();
        context.setContext(controller.get());
        context.setAppId("a1");
        Feed feed = new Feed();
        FootDataProvider provider = new FootDataProvider(context, feed, false, true, false);
        provider.load();
        long end = System.currentTimeMillis() + 10000;
        while (feed.posted == null && System.currentTimeMillis() < end) {
            Thread.yield();
        }

        // Newest first: day 12 (m3, m2), then day 10 (m1), each under its header.
        assertEquals(5, feed.posted.size());
        assertTrue(feed.allLoaded);
        assertEquals("m1", provider.getLastMsgId());
        FootListAdapter adapter = new FootListAdapter(context, provider, feed, null, null, false);
        adapter.setItems(feed.posted);
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
        assertEquals(0, adapter.getItemViewType(3));

        FrameLayout parent = new FrameLayout(controller.get());
        View withImage = adapter.getView(1, null, parent);
        assertEquals(View.VISIBLE, withImage.findViewById(R.id.foot_img_single).getVisibility());
        assertFalse(withImage.findViewById(R.id.like).isSelected());
        View liked = adapter.getView(2, null, parent);
        assertTrue(liked.findViewById(R.id.like).isSelected());
        assertEquals(null, liked.findViewById(R.id.foot_img_single));
    }
}
