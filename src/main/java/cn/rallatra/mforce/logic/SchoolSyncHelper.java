package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.report.MsgInfo;
import cn.rallatra.mforce.extend.school.report.Publisher;
import cn.rallatra.mforce.logic.store.AppContract;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.store.MessageContract;
import cn.rallatra.mforce.logic.store.ProviderUris;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.utils.Logger;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the messages of an app that a pull fetched (SchoolSubscriber): each MsgInfo becomes the
 * app's AppMsg row, replacing the row of the same message, in one provider batch.
 */
public final class SchoolSyncHelper extends ContextHolder {
    private static final String TAG = "SchoolSyncHelper";
    private static SchoolSyncHelper instance;

    /** The app of each batch begun by appendOperations, until buildOperations runs it. */
    private final Map<ArrayList<ContentProviderOperation>, String> batchApps =
            new IdentityHashMap<ArrayList<ContentProviderOperation>, String>();

    private SchoolSyncHelper(Context context) {
        super(context);
    }

    public static synchronized SchoolSyncHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SchoolSyncHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Begins the batch of one app's messages with the operation that marks the app as pulled now,
     * for messages of the given type (the app's "mTime" and "status").
     */
    public final void appendOperations(ArrayList<ContentProviderOperation> operations, String appId, String type,
            String userId) {
        synchronized (batchApps) {
            batchApps.put(operations, appId);
        }
        operations.add(ContentProviderOperation.newUpdate(AppContract.CONTENT_URI)
                .withSelection("appId=? AND userId=?", new String[] {appId, userId})
                .withValue("mTime", String.valueOf(System.currentTimeMillis()))
                .withValue("status", type).build());
    }

    /**
     * Adds one replace of the AppMsg row for each message of the batch's app and runs the batch.
     * values is a scratch set of column values, cleared for each row. Returns whether the batch
     * ran whole.
     */
    public final boolean buildOperations(Context context, ArrayList<ContentProviderOperation> operations,
            String userId, List<MsgInfo> messages, ContentValues values) {
        String appId;
        synchronized (batchApps) {
            appId = batchApps.remove(operations);
        }
        for (MsgInfo info : messages) {
            String msgId = info.getName();
            if (StringUtils.isEmpty(msgId)) {
                continue;
            }
            AppMessage row = toRow(info, userId);
            row.setAppId(appId);
            operations.add(ContentProviderOperation.newDelete(MessageContract.CONTENT_URI)
                    .withSelection("msgId=? AND appId=? AND userId=?", new String[] {msgId, appId, userId}).build());
            values.clear();
            row.toValues(values);
            operations.add(ContentProviderOperation.newInsert(MessageContract.CONTENT_URI).withValues(values).build());
        }
        try {
            ContentProviderResult[] results = context.getContentResolver().applyBatch(ProviderUris.CONTENT_URI.getAuthority(), operations);
            return results != null && results.length == operations.size();
        } catch (Exception e) {
            Logger.error(TAG, "buildOperations failed", e);
            return false;
        } finally {
            operations.clear();
        }
    }

    private static AppMessage toRow(MsgInfo info, String userId) {
        AppMessage row = new AppMessage();
        row.setMsgId(info.getName());
        row.setParentMsgId(info.getParentId());
        row.setType(info.getCode());
        row.setSummary(info.getTitle());
        JsonElement content = info.getContent();
        row.setPreview(content == null || content.isJsonNull() ? null
                : content.isJsonPrimitive() ? content.getAsString() : content.toString());
        row.setData(info.toJsonString());
        long time = DateUtils.parseTime(info.getSummary());
        row.setCreateTimestamp(time);
        row.setLastModifyTimestamp(time);
        row.setStatus(info.getStatus());
        Publisher publisher = info.getPublisher();
        if (publisher != null) {
            row.setFromUserId(publisher.getId());
        }
        row.setUserId(userId);
        return row;
    }
}
