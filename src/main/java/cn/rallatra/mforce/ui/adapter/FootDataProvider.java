package cn.rallatra.mforce.ui.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.store.EventLookup;
import cn.rallatra.mforce.ui.view.ItemActionListener;
import cn.rallatra.mforce.widget.core.WidgetContext;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The posts of a growth feed, page by page, for FootListAdapter: the screen (ItemActionListener)
 * says which messages and how a row becomes a post; this reads them off the main thread, with
 * their attachments and whether the user liked each, and hands them to the screen's postItems.
 */
public final class FootDataProvider {
    static final int PAGE_SIZE = 20;
    private static final String MEMBER_PRAISE = "praise";

    private final WidgetContext context;
    private final ItemActionListener listener;
    private final boolean loadAll;
    private final boolean withHeaders;
    private int pageCount = 1;
    private volatile String lastMsgId;
    private volatile HashMap<String, ArrayList<AttachmentRecord>> attachmentsMap;
    private volatile ArrayList<String> likedIds;
    private ContentObserver observer;

    /**
     * @param loadAll     read every post at once instead of page by page
     * @param withHeaders let the screen add the day headers (appendItems) before the posts go out
     * @param autoRefresh read again whenever the feed's messages change
     */
    public FootDataProvider(WidgetContext context, ItemActionListener listener, boolean loadAll,
                            boolean withHeaders, boolean autoRefresh) {
        this.context = context;
        this.listener = listener;
        this.loadAll = loadAll;
        this.withHeaders = withHeaders;
        setAutoRefresh(autoRefresh);
    }

    /** Reads the first page again. */
    public void load() {
        pageCount = 1;
        start();
    }

    /** Reads one page more than is shown. */
    public void loadNext() {
        pageCount++;
        start();
    }

    /** While on, a change of the feed's messages reads the pages shown again. */
    public void setAutoRefresh(boolean autoRefresh) {
        Context ctx = context.getContext();
        if (autoRefresh && observer == null) {
            observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    start();
                }
            };
            ctx.getContentResolver().registerContentObserver(listener.getContentUri(), true, observer);
        } else if (!autoRefresh && observer != null) {
            ctx.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    /** The id of the oldest post read; null before the first read. */
    public String getLastMsgId() {
        return lastMsgId;
    }

    /** The attachments of the posts read, by message id. */
    public HashMap<String, ArrayList<AttachmentRecord>> getAttachmentsMap() {
        return attachmentsMap;
    }

    /** The ids of the posts read that the user liked. */
    public ArrayList<String> getLikedIds() {
        return likedIds;
    }

    private void start() {
        final int limit = loadAll ? Integer.MAX_VALUE : pageCount * PAGE_SIZE;
        new Thread(new Runnable() {
            @Override
            public void run() {
                read(limit);
            }
        }, "FootDataProvider").start();
    }

    /** Reads up to limit posts and hands them on. */
    void read(int limit) {
        Context ctx = context.getContext();
        String appId = context.getAppId();
        String userId = UserInfo.getInstance().getUserId();
        ArrayList<FootItem> posts = new ArrayList<FootItem>();
        boolean allRead = true;
        Cursor c = ctx.getContentResolver().query(listener.getContentUri(), listener.getProjection(),
                listener.buildSelection(), listener.getSelectionArgs(), listener.getSortOrder());
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    if (posts.size() == limit) {
                        allRead = false;
                        break;
                    }
                    posts.add(listener.cursorToItem(c));
                }
            } finally {
                c.close();
            }
        }
        String[] msgIds = new String[posts.size()];
        ArrayList<String> liked = new ArrayList<String>();
        for (int i = 0; i < msgIds.length; i++) {
            msgIds[i] = posts.get(i).getMsgId();
            if (EventLookup.isPraised(ctx, appId, msgIds[i], userId, MEMBER_PRAISE, userId)) {
                liked.add(msgIds[i]);
            }
        }
        HashMap<String, ArrayList<AttachmentRecord>> attachments = new HashMap<String, ArrayList<AttachmentRecord>>();
        ArrayList<AttachmentRecord> records = AttachmentRecord.queryByMsgIds(ctx, appId, msgIds, userId);
        if (records != null) {
            for (AttachmentRecord record : records) {
                ArrayList<AttachmentRecord> list = attachments.get(record.getMsgId());
                if (list == null) {
                    list = new ArrayList<AttachmentRecord>();
                    attachments.put(record.getMsgId(), list);
                }
                list.add(record);
            }
        }
        lastMsgId = msgIds.length == 0 ? null : msgIds[msgIds.length - 1];
        attachmentsMap = attachments;
        likedIds = liked;
        if (withHeaders) {
            listener.appendItems(new ArrayList<FootItem>(), posts);
        }
        listener.setAutoLoad(allRead);
        listener.postItems(posts);
    }
}
