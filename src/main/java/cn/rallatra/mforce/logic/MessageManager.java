package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.store.AppMessageEntry;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.store.AttachmentUris;
import cn.rallatra.mforce.logic.store.BaseDao;
import cn.rallatra.mforce.logic.store.MessageContract;
import cn.rallatra.mforce.logic.store.MessageContract2;
import cn.rallatra.mforce.logic.store.TimeEventMessage;
import cn.rallatra.mforce.logic.transport.data.AnswerData;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.Logger;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The messages of the apps (all but the chat, 515151, which IMManager keeps) in the store: those
 * that arrive, those the user writes until they are sent, and their read state. Local status of an
 * AppMsg row: -10 unread, -11 read, -12 waiting to be sent, -13 being sent, -14 sending failed.
 */
public final class MessageManager extends ContextHolder {
    private static final String TAG = "MessageManager";
    private static final String CHAT_APP_ID = "515151";
    private static final int UNREAD = -10;
    private static final int READ = -11;
    private static final int UNSENT = -12;
    private static final int SENDING = -13;
    private static final int SEND_FAILED = -14;
    private static MessageManager instance;

    public MessageManager(Context context) {
        super(context);
    }

    public static synchronized MessageManager getInstance(Context context) {
        if (instance == null || instance.getContext() != context.getApplicationContext()) {
            instance = new MessageManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The URI that the views of an app's messages observe.
     */
    public static Uri getMsgUri(String appId) {
        return MessageUris.getUri(appId, null);
    }

    /**
     * Hands a message on to another app (the system's chooser): its text, link and file.
     */
    public static void send(Context context, OutgoingMessage message) {
        ShareTaskManager.share(context, message.getPreview(), message.getUrl(), message.getRemoteUrl(),
                message.getLocalPath());
    }

    /**
     * Stores a message that came from the server for userId: a chat message goes to IMManager,
     * any other replaces the stored row of the same id, unread unless it is the user's own, the
     * server says he has read it ("readed" "1") or the phone holds it read, its receipt not yet sent.
     *
     * @return whether it was stored
     */
    public boolean receive(MqttMessage message, String userId) {
        if (message == null) {
            return false;
        }
        String appId = message.getAppId();
        if ("3010".equals(message.getType()) && message.getRawContent() instanceof java.util.List) {
            // a batch (its content the messages): its app messages are stored here, IMManager takes the chat
            for (Object value : (java.util.List<?>) message.getRawContent()) {
                MqttMessage item = MqttMessage.parse(JsonUtils.getGson().toJson(value));
                if (item != null && !StringUtils.isEmpty(item.getAppId()) && !CHAT_APP_ID.equals(item.getAppId())) {
                    receive(item, userId);
                }
            }
        }
        if (StringUtils.isEmpty(appId) || CHAT_APP_ID.equals(appId)) {
            return IMManager.getInstance(getContext()).processRemoteMessage(message, userId);
        }
        if ("1000".equals(message.getType())) {
            // read on another client of the user: the ids are the content; the app's notice goes,
            // as a chat's (IMManager), unless this phone read them
            markRead(appId, toIds(message.getRawContent() instanceof java.util.List
                    ? (java.util.List<?>) message.getRawContent() : null), userId);
            if (!StringUtils.isEqual(message.getFromClientId(), UserInfo.getInstance().getClientId())) {
                OrderLogic.getInstance(getContext()).updateOrder(appId, userId, message.getFromUserId());
            }
            return true;
        }
        if (StringUtils.isEmpty(message.getId())) {
            Logger.warn(TAG, "receive: no msgId, type " + message.getType());
            return false;
        }
        boolean fromMe = StringUtils.isEqual(userId, message.getFromUserId());
        if (fromMe && !StringUtils.isEmpty(message.getRefId())) {
            // the copy kept while it was being sent (-13) gives way to the server's
            BaseDao.delete(getContext(), MessageContract.CONTENT_URI, "appId=? AND userId=? AND refId=? AND localStatus=?",
                    new String[] {appId, userId, message.getRefId(), String.valueOf(SENDING)});
        }
        int status = fromMe || "1".equals(message.getReaded()) ? READ : UNREAD;
        boolean held = BaseDao.exists(BaseDao.query(getContext(), MessageContract.CONTENT_URI, BaseDao.ID_PROJECTION,
                "msgId=? AND appId=? AND userId=?", new String[] {message.getId(), appId, userId}));
        if (store(message, message.getId(), userId, status) && status == UNREAD && !held) {
            // a new unread message of another: its app's notice, as a chat message's (IMManager)
            OrderLogic.getInstance(getContext()).updateOrder(appId, message.getFromUserId(), userId, message.getType());
        }
        return true;
    }

    /**
     * Stores a message that the user wrote, to be sent by ChatSender.send(appId, msgId); parentId
     * makes it a reply.
     *
     * @return its local message id, or null when it could not be stored
     */
    public String buildMessage(MqttMessage message, String parentId) {
        String userId = UserInfo.getInstance().getUserId();
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(message.getAppId())) {
            return null;
        }
        if (!StringUtils.isEmpty(parentId)) {
            message.setParentId(parentId);
        }
        if (StringUtils.isEmpty(message.getRefId())) {
            message.setRefId(MessageUris.generateId());
        }
        message.setFromUserId(userId);
        String msgId = !StringUtils.isEmpty(message.getId()) ? message.getId() : MessageUris.generateId();
        return store(message, msgId, userId, UNSENT) ? msgId : null;
    }

    /**
     * A stored message could not be handed to the sender: it stays, marked failed, and is kept as
     * a draft (DraftStore) that goes out again once the push channel connects.
     */
    public void saveOffline(String appId, String msgId, String userId) {
        markSendFailed(appId, msgId, userId);
        DraftStore.save(getContext(), appId, msgId, userId);
    }

    public void markFailed(String appId, String msgId, String userId) {
        saveOffline(appId, msgId, userId);
    }

    /**
     * The server did not take the user's message that was being sent under refId: as markFailed.
     */
    public void markFailedByRef(String appId, String refId, String userId) {
        String msgId = BaseDao.getFirstString(BaseDao.query(getContext(), MessageContract.CONTENT_URI, new String[] {"msgId"},
                "appId=? AND userId=? AND refId=? AND localStatus=?", new String[] {appId, userId, refId, String.valueOf(SENDING)}));
        if (msgId != null) {
            markFailed(appId, msgId, userId);
        }
    }

    /** A message not yet sent, or being sent (SendMessageProcess marks it so), failed. */
    public void markSendFailed(String appId, String msgId, String userId) {
        if (AppMessage.updateLocalStatus(getContext(), appId, msgId, userId, SEND_FAILED, UNSENT)
                + AppMessage.updateLocalStatus(getContext(), appId, msgId, userId, SEND_FAILED, SENDING) > 0) {
            refresh(appId, userId);
        }
    }

    /**
     * Marks a message and its unread replies read, their receipts to be sent (syncStatus 1, as
     * markReadIds; parentId, the thread the message is in, is not needed to find them: ids are the server's).
     *
     * @return whether anything was unread
     */
    public boolean markRead(String appId, String msgId, String parentId, String userId) {
        ContentValues values = new ContentValues(2);
        values.put("localStatus", READ);
        values.put("syncStatus", 1);
        int changed = BaseDao.update(getContext(), MessageContract.CONTENT_URI, values,
                "appId=? AND userId=? AND localStatus=? AND (msgId=? OR parentMsgId=?)",
                new String[] {appId, userId, String.valueOf(UNREAD), msgId, msgId});
        if (changed > 0) {
            refresh(appId, userId);
        }
        return changed > 0;
    }

    /**
     * Marks one message of the logged-in user read.
     */
    public boolean markRead(String appId, String msgId) {
        return markRead(appId, msgId, null, UserInfo.getInstance().getUserId());
    }

    /**
     * The server says these messages were read (on another device), or took their receipts: they
     * are read and synced (syncStatus 3, as a chat's; 1 would send their receipts again).
     */
    public void markRead(String appId, String[] msgIds, String userId) {
        if (AppMessage.markSyncStatus(getContext(), appId, userId, 3, msgIds) > 0) {
            refresh(appId, userId);
        }
    }

    /**
     * As markRead for the notices of app 10000, whose ids are those of their messages in any app.
     */
    public void markReadIds(String[] msgIds, String appId, String userId) {
        if (msgIds == null || msgIds.length == 0) {
            return;
        }
        StringBuilder where = new StringBuilder("localStatus=? AND userId=? AND msgId");
        BaseDao.appendInClause(msgIds.length, where);
        String[] args = new String[msgIds.length + 2];
        args[0] = String.valueOf(UNREAD);
        args[1] = userId;
        System.arraycopy(msgIds, 0, args, 2, msgIds.length);
        ContentValues values = new ContentValues(2);
        values.put("localStatus", READ);
        values.put("syncStatus", 1);
        if (BaseDao.update(getContext(), MessageContract.CONTENT_URI, values, where.toString(), args) > 0) {
            refresh(appId, userId);
        }
    }

    public boolean hasUnread(String appId, String userId) {
        Cursor cursor = BaseDao.query(getContext(), MessageContract.CONTENT_URI, BaseDao.ID_PROJECTION,
                "appId=? AND userId=? AND localStatus=?", new String[] {appId, userId, String.valueOf(UNREAD)});
        boolean found = cursor != null && cursor.getCount() > 0;
        BaseDao.closeCursor(cursor);
        return found;
    }

    /**
     * Tells the views of the app's messages that they changed (the list widgets watch
     * MessageUris.uri).
     */
    public void refresh(String appId, String userId) {
        getContext().getContentResolver().notifyChange(getMsgUri(appId), null);
        getContext().getContentResolver().notifyChange(MessageUris.uri, null);
        getContext().getContentResolver().notifyChange(MessageUris.getUri(userId, null), null);
    }

    /**
     * A service item was handled: its message goes.
     */
    public void removeServiceItem(String userId, String msgId) {
        BaseDao.delete(getContext(), MessageContract.CONTENT_URI, "msgId=? AND userId=?",
                new String[] {msgId, userId});
        BaseDao.delete(getContext(), MessageContract2.CONTENT_URI, "msgId=? AND userId=?",
                new String[] {msgId, userId});
    }

    /**
     * The draft msgId of the app with what it held before: the fields the new draft leaves out
     * are taken from the stored one.
     */
    public MqttMessage mergeDraft(MqttMessage draft, String msgId, String appId, Context context) {
        String userId = UserInfo.getInstance().getUserId();
        AppMessageEntry stored = msgId != null
                ? AppMessageEntry.findByMsgAndApp(context, appId, msgId, userId) : null;
        if (stored == null || stored.getData() == null) {
            return draft;
        }
        JsonObject merged = JsonUtils.getGson().toJsonTree(draft).getAsJsonObject();
        JsonObject old = JsonUtils.getGson().fromJson(stored.getData(), JsonObject.class);
        for (Map.Entry<String, JsonElement> field : old.entrySet()) {
            if (!merged.has(field.getKey()) || merged.get(field.getKey()).isJsonNull()) {
                merged.add(field.getKey(), field.getValue());
            }
        }
        return MqttMessage.parse(merged.toString());
    }

    /**
     * Writes the message's row (replacing one of the same id), its data and its members.
     */
    private boolean store(MqttMessage message, String msgId, String userId, int localStatus) {
        Context context = getContext();
        String appId = message.getAppId();
        AppMessage row = new AppMessage();
        row.setMsgId(msgId);
        row.setAppId(appId);
        row.setParentMsgId(message.getParentId());
        row.setType(message.getType());
        row.setFromUserId(message.getFromUserId());
        // the sender's name and avatar as the server gives them (the reply rows show the name)
        row.setFun(message.getFromUserName());
        row.setFua(message.getFromUserAvatar());
        row.setSummary(message.getTitle());
        row.setPreview(message.getContent());
        long now = System.currentTimeMillis();
        row.setCreateTimestamp(parseTime(message.getCreateTime(), now));
        row.setLastModifyTimestamp(parseTime(message.getLastModifyTime(), now));
        row.setData(message.toJson());
        row.setBehaviorId(message.getBehaviorId());
        row.setLocalStatus(localStatus);
        // a message that names no status is open ("1"), as the lists' queries (status NOT IN ('0','d')) read it
        row.setStatus(message.getStatus() != null ? message.getStatus() : "1");
        row.setRefId(message.getRefId());
        row.setImportance(message.getImportant());
        row.setExtension(message.getExtension());
        row.setCgId(message.getCgId() != null ? message.getCgId() : message.getCategoryId());
        row.setGroupRule(message.getGroupRule() != null ? message.getGroupRule() : message.getGrouping());
        row.setExtensionType(message.getExtensionType());
        row.setLevel(message.getLevel());
        row.setMsgType(message.getMsgType());
        row.setUserId(userId);
        if (localStatus == UNREAD && BaseDao.exists(BaseDao.query(context, MessageContract.CONTENT_URI, BaseDao.ID_PROJECTION,
                "msgId=? AND appId=? AND userId=? AND localStatus=? AND syncStatus=?",
                new String[] {msgId, appId, userId, String.valueOf(READ), "1"}))) {
            // read here, its receipt still to go (syncStatus 1): a copy that knows nothing of the read leaves both
            row.setLocalStatus(READ);
            row.setSyncStatus(1);
        }
        String[] key = {msgId, appId, userId};
        BaseDao.delete(context, MessageContract.CONTENT_URI, "msgId=? AND appId=? AND userId=?", key);
        BaseDao.delete(context, MessageContract2.CONTENT_URI, "msgId=? AND appId=? AND userId=?", key);
        if (BaseDao.insert(context, MessageContract.CONTENT_URI, row.toValues()) == null) {
            Logger.warn(TAG, "cannot store " + appId + "/" + msgId);
            return false;
        }
        ContentValues data = new ContentValues(4);
        data.put("msgId", msgId);
        data.put("appId", appId);
        data.put("data", message.toJson());
        data.put("userId", userId);
        BaseDao.insert(context, MessageContract2.CONTENT_URI, data);
        BaseDao.delete(context, TimeEventMessage.CONTENT_URI, "msgId=? AND appId=? AND userId=?", key);
        if (message.getTimes() != null) {
            for (AnswerData time : message.getTimes()) {
                // the message's times (start, end ...), which the lists and time rows read
                ContentValues values = new ContentValues(8);
                values.put("msgId", msgId);
                values.put("appId", appId);
                values.put("userId", userId);
                values.put("type", time.getType());
                values.put("time", time.getValue());
                // the day as yyyyMMdd, which the menu and plan queries compare with their days' keys
                values.put("timestamp", DateUtils.toKeyFromString(time.getValue()));
                values.put("title", time.getInfoText());
                values.put("status", time.getStatus() != null ? time.getStatus() : "1");
                BaseDao.insert(context, TimeEventMessage.CONTENT_URI, values);
            }
        }
        if (message.getMedias() != null) {
            // the message's links (type 9, no file to keep) are written afresh
            BaseDao.delete(context, AttachmentUris.CONTENT_URI, "msgId=? AND appId=? AND userId=? AND type=9", key);
            for (AppMessage.Media media : message.getMedias()) {
                boolean link = media != null && MessageUris.toFileType(media.getType()) == 9;
                // the message's files, which its cards open by their remote uri, and its links (their url)
                if (link || media != null && media.getFileUri() != null && AttachmentRecord
                        .queryByRemoteUri(context, appId, msgId, userId, media.getFileUri()) == null) {
                    ContentValues values = new ContentValues(10);
                    values.put("msgId", msgId);
                    values.put("appId", appId);
                    values.put("userId", userId);
                    values.put("aId", media.getId());
                    values.put("type", MessageUris.toFileType(media.getType()));
                    // a link's uri is its page's icon, if it has one
                    String uri = media.getFileUri();
                    if (uri != null && (uri.startsWith("/") || uri.startsWith("file://"))) {
                        // a file of the phone: uploaded (status 2) before the message goes out
                        values.put("localUri", uri);
                        values.put("status", 2);
                    } else {
                        values.put("remoteUri", uri);
                    }
                    values.put("fileName", media.getFileName());
                    values.put("length", media.getSize());
                    values.put("url", media.getUrl());
                    values.put("desc", media.getDescrible());
                    BaseDao.insert(context, AttachmentUris.CONTENT_URI, values);
                }
            }
        }
        ArrayList<ContentProviderOperation> members = new ArrayList<ContentProviderOperation>();
        MessageUris.buildMessageOps(context, members, message, msgId, userId, true, null, false, false);
        try {
            if (!members.isEmpty()) {
                context.getContentResolver().applyBatch(MessageUris.uri.getAuthority(), members);
            }
        } catch (Exception e) {
            Logger.warn(TAG, "members of " + msgId + " not stored", e);
        }
        refresh(appId, userId);
        return true;
    }

    /**
     * The ids of a receipt, which JSON gives as numbers (12.0) or text.
     */
    private static String[] toIds(java.util.List<?> values) {
        ArrayList<String> ids = new ArrayList<String>();
        if (values != null) {
            for (Object value : values) {
                try {
                    ids.add(String.valueOf((long) Double.parseDouble(String.valueOf(value))));
                } catch (NumberFormatException e) {
                    Logger.warn(TAG, "receipt id " + value + " dropped");
                }
            }
        }
        return ids.toArray(new String[ids.size()]);
    }

    /** The server's time ("yyyy-MM-dd HH:mm:ss", as IMManager reads it) in milliseconds; fallback without one. */
    private static long parseTime(String time, long fallback) {
        long millis = DateUtils.parseTime(time);
        return millis != 0 ? millis : fallback;
    }
}
