/*
 * Shows a cursor-backed list of news messages whose columns come from the fixed projection, and
 * keeps a per-message attachment map that NewsCursorAdapter reads when binding icons. Each
 * loadView starts a category load for the current role and then the cursor load; each finished
 * load rebuilds the attachment map before handing the cursor to the base widget. Tapping a row may
 * open the message's extension as a web page and mark it read. release() tears down the loading
 * helper, so a later loadView builds a fresh one.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.CategoryLoader;
import cn.rallatra.mforce.logic.MessageManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.loader.CursorLoadArgs;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.store.CategoryEntry;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.ViewWebPage;
import cn.rallatra.mforce.utils.ChatSender;
import cn.rallatra.mforce.utils.LoadingHelper;
import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.mforce.utils.ResponseListener;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.core.request.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsList extends BaseCursorListWidget implements ResponseListener {
	
	/**
	 * Column order matters because the code reads positions directly: index 1 is msgId, 5
	 * localStatus, 7 behaviorId and 13 extension.
	 */
	protected static final String[] projection = {"AppMsg._id AS _id", "AppMsg.msgId", "AppMsg.parentMsgId",
			"AppMsg.summary", "AppMsg.preview", "AppMsg.localStatus", "AppMsg.lastModifyTimestamp",
			"AppMsg.behaviorId", "AppMsg.fromUserId", "AppMsg.contentType",
			"Statictics.unreadCount AS unreadCount", "Child.localStatus", "Child.fromUserId",
			"AppMsg.extension", "AppMsg.extensionType"};

	/**
	 * Created lazily on the first loadView and reused as the callback target for every category
	 * load until release().
	 */
	protected LoadingHelper listSyncTask;

	// attachments of the listed messages, keyed by message id
	HashMap<String, ArrayList<AttachmentRecord>> itemsByKey;

	@Override
	protected final ItemHelper createHelper() {
		return new NewsListHelper(this);
	}

	@Override
	protected final String[] getProjection() {
		return projection;
	}

	@Override
	protected final CursorAdapter newCursorAdapter(Cursor cursor) {
		final Context context = getWidgetContext().getContext();
		return new NewsCursorAdapter(this, context, cursor, getItemHelper());
	}

	@Override
	protected final View loadView(View convertView, LayoutInflater inflater,
			ViewGroup parent) {
		View view = super.loadView(convertView, inflater, parent);
		
		WidgetContext widgetContext = getWidgetContext();
		// The same role code goes to both the category lookup and the loader, so both work on that
		// role's categories.
		String role = UserRole.getRoleCode(widgetContext.getContext(), UserInfo.getInstance().getUserId());
		CategoryEntry entry = CategoryEntry.findFirstByComId(widgetContext.getContext(), widgetContext.getAppId(), UserInfo.getInstance().getUserId(), role);
        // Stays null when no category entry exists yet, and is passed to the loader as null.
        String updateTime = null;
        if (entry != null) {
         	updateTime = entry.getUpdateTime();
        }
        
		Context context = widgetContext.getContext();
		CategoryLoader loader = new CategoryLoader(context);
		String appId = widgetContext.getAppId();
		if (listSyncTask == null) {
            WidgetContext widgetContext2 = getWidgetContext();
            listSyncTask = new LoadingHelper(widgetContext2, this);
            listSyncTask.start();
        }
		loader.load(appId, role, updateTime, new RequestCallback(listSyncTask));
		// Starts the cursor load with the base widget's arguments; onLoadFinished below receives
		// its result.
		startLoading(getLoaderArgs());
		
		return view;
	}

	@Override
	public final void onResponse(Response response) {
	}
	
	@Override
    public final void onLoadFinished(CursorLoadArgs args, Cursor cursor) {
        // Walks every row once to gather message ids from column 1, then fetches all their
        // attachments in a single query.
        if (cursor != null && cursor.getCount() > 0) {
            ArrayList<String> msgIds = new ArrayList<String>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                msgIds.add(cursor.getString(1));
                cursor.moveToNext();
            }

            if (!msgIds.isEmpty()) {
                String[] msgIdArray = msgIds.toArray(new String[msgIds.size()]);
                msgIds.clear();
                
                ArrayList<AttachmentRecord> records = null;
                final WidgetContext context = getWidgetContext();
                records = AttachmentRecord.queryByMsgIds(context.getContext(), context.getAppId(), msgIdArray, UserInfo.getInstance().getUserId());
                if (records != null && !records.isEmpty()) {
                    // The map is rebuilt only when the query returns records; an empty or null
                    // result leaves the previous map in place.
                    if (itemsByKey == null) {
                        itemsByKey = new HashMap<String, ArrayList<AttachmentRecord>>();
                    } else {
                        itemsByKey.clear();
                    }
                    
                    for (AttachmentRecord record : records) {
                        String key = record.getMsgId();
                        // Groups records by message id in query order. A record equal to one
                        // already in its group is skipped, so a message with attachments A, A, B
                        // ends up with [A, B].
                        if (!itemsByKey.containsKey(key)) {
                            ArrayList<AttachmentRecord> list = new ArrayList<AttachmentRecord>();
                            list.add(record);
                            itemsByKey.put(key, list);
                        } else {
                            ArrayList<AttachmentRecord> list = itemsByKey.get(key);
                            if (!list.contains(record)) {
                                list.add(record);
                            }
                        }
                    }

                    records.clear();
                }
            }
            // The id scan left the cursor after the last row; it is rewound so the base class
            // receives it at the first row.
            cursor.moveToFirst();
        }

        super.onLoadFinished(args, cursor);
    }
	
	@Override
	protected final void release() {
		super.release();
		// Nulling the helper lets a later loadView create and start a new one.
		if(listSyncTask != null){
			listSyncTask.release();
			listSyncTask = null;
		}
	}
	
	@Override
	protected final void addSyncParams(final MqttMessage message) {
	    super.addSyncParams(message);
		// Set after the base call, so this content is the one the sync message carries.
		message.setContent("news");
	}
	
	@Override
	protected final void addRefreshParams(final MqttMessage message) {
	    super.addRefreshParams(message);
		message.setContent("news");
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Cursor cursor = (Cursor)parent.getItemAtPosition(position);
		String behaviorId = cursor.getString(7);
		String msgId = cursor.getString(1);
		int localStatus = cursor.getInt(5);
		// canOpen decides, from the id, behavior and local status, whether the tap should act;
		// otherwise nothing happens.
		final boolean fStartParentAppRequired = canOpen(msgId, behaviorId, localStatus);
		
		if (fStartParentAppRequired) {
			String extension = cursor.getString(13);
			// Only a row with a non-empty extension (column 13) is opened; the extension is passed
			// to the web page intent.
			if (!StringUtils.isEmpty(extension)) {
				WidgetContext widgetContext = getWidgetContext();
				Context context = widgetContext.getContext();
				context.startActivity(ViewWebPage.prepareIntent(ViewWebPage.createIntent(context, null, extension)));
				
				// Only a local status of -10 triggers the read marking. The role is passed as
				// null, and the read sync is sent only when markRead returns true.
				if (-10 == localStatus) {
		            String role = null;
		            if (MessageManager.getInstance(widgetContext.getContext()).markRead(widgetContext.getAppId(), msgId, role, UserInfo.getInstance().getUserId())) {
		                try {
		                    ChatSender.syncRead(new String[] {
		                        widgetContext.getAppId()
		                    });
		                } catch (Exception e) {
		                    // A failed read sync is logged and swallowed, so the tap still
		                    // completes after the page has been started.
		                    Logger.error("NewsList", "syncRead error", e);
		                }
		            }
		        }
			}
		}
	}

}
