/*
 * Shows replies in a cursor-backed list and attaches each reply's media. One lazily created
 * ReplyCursorHelper is shared by the adapter and the load path. onLoadFinished queries attachments
 * for all loaded message ids in one batch and installs them as the helper's cache, and the adapter
 * reads that cache while binding rows. loadView creates the audio controller on first load,
 * newCursorAdapter passes the current one to the adapter, and release clears the cache and
 * releases the controller.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.widget.common.audio.AudioPlayer;
import cn.rallatra.mforce.widget.common.audio.AudioPlayerController;
import cn.rallatra.mforce.widget.core.WidgetContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ReplyListFragment2 extends CursorListWidget {
    private AudioPlayerController mediaHelper;
    ReplyCursorHelper replyHelper;

    @Override
    protected final int getLayoutId() {
        return 0;
    }

    @Override
    protected final CursorAdapter newCursorAdapter(Cursor cursor) {
        WidgetContext widgetContext = getWidgetContext();
        // createHelper returns the shared helper instead of a new one, which keeps the adapter and
        // onLoadFinished on the same cache.
        return new ReplyItemAdapter(this, widgetContext.getContext(), cursor, createHelper(), this.mediaHelper, widgetContext);
    }

    @Override
    protected final View loadView(View view, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        if (view == null) {
            // The audio controller is built only with the first view; a reused view keeps the
            // existing one.
            view = super.loadView(view, layoutInflater, viewGroup);
            Context context = getWidgetContext().getContext();
            this.mediaHelper = new AudioPlayerController(context, new AudioPlayer(context));
        }
        return view;
    }

    @Override
    protected final int getEmptyLayoutId() {
        return 0;
    }

    @Override
    protected final void release() {
        super.release();
        if (this.replyHelper != null) {
            this.replyHelper.clearCache();
        }
        if (this.mediaHelper != null) {
            this.mediaHelper.release();
        }
    }

    @Override
    protected final CursorItemHelper createHelper() {
        if (this.replyHelper == null) {
            this.replyHelper = new ReplyCursorHelper(this, getWidgetContext());
        }
        return this.replyHelper;
    }

    @Override
    protected final boolean isCursorMode() {
        return true;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        HashMap hashMap;
        Cursor cursor = (Cursor) data;
        if (this.replyHelper == null) {
            this.replyHelper = new ReplyCursorHelper(this, getWidgetContext());
        }
        this.replyHelper.clearCache();
        // With no rows there is no batch query, but an empty map still replaces the old one.
        if (cursor == null || cursor.getCount() <= 0) {
            hashMap = new HashMap();
        } else {
            List arrayList = new ArrayList();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Column 1 holds the message id, the same key ReplyCursorHelper.getReplies uses.
                arrayList.add(cursor.getString(1));
                cursor.moveToNext();
            }
            if (arrayList.isEmpty()) {
                hashMap = new HashMap();
            } else {
                WidgetContext widgetContext = getWidgetContext();
                List records = AttachmentRecord.queryByMsgIds(widgetContext.getContext(), widgetContext.getAppId(), (String[]) arrayList.toArray(new String[arrayList.size()]), UserInfo.getInstance().getUserId());
                if (records == null || records.isEmpty()) {
                    hashMap = new HashMap();
                } else {
                    // group the attachments by the message they belong to
                    hashMap = new HashMap();
                    Iterator it = records.iterator();
                    while (it.hasNext()) {
                        AttachmentRecord attachmentRecord = (AttachmentRecord) it.next();
                        // Records for ids m1, m1, m2 give {m1: [r1, r2], m2: [r3]}, and a record
                        // equal to one already listed is skipped. Messages with no records get no
                        // entry and fall back to a single query in getReplies.
                        if (!hashMap.containsKey(attachmentRecord.getMsgId())) {
                            List arrayList2 = new ArrayList();
                            arrayList2.add(attachmentRecord);
                            hashMap.put(attachmentRecord.getMsgId(), arrayList2);
                        } else if (!((List) hashMap.get(attachmentRecord.getMsgId())).contains(attachmentRecord)) {
                            ((List) hashMap.get(attachmentRecord.getMsgId())).add(attachmentRecord);
                        }
                    }
                }
            }
        }
        // The map is installed before the base class receives the cursor, so the cache is ready
        // before the data is passed on.
        this.replyHelper.setReplyMap(hashMap);
        super.onLoadFinished(loader, data);
    }
}
