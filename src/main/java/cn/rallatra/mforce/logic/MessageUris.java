package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.store.DatabaseHelper;
import cn.rallatra.mforce.logic.store.MsgMemberUri;
import cn.rallatra.mforce.logic.store.ProviderUris;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;

/**
 * URIs and ids of app messages: the list message table, the change URIs that message lists
 * observe, new message and reference ids, the mapping between attachment file types and media
 * types, and the removal of attachment files.
 */
public final class MessageUris {

    /** The AppMsgTable table: table rows of list messages. */
    public static final Uri uri = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "amt");
    /** At most one AppMsgTable row. */
    public static final Uri queryUri = Uri.withAppendedPath(uri, "limitOne");

    /** Root of the change URIs; nothing is stored under it. */
    private static final Uri CHANGE_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "msgChange");

    /** The app of chat messages and sessions. */
    private static final String CHAT_APP_ID = "515151";

    /** Media types of AppMessage media, indexed by attachment file type (9 a link, which has no file). */
    private static final String[] MEDIA_TYPES = {"photo", "audio", null, "video", null, "file", null, null, null, "url"};

    private MessageUris() {
    }

    /**
     * The change URI of the messages under key (an app, school or user id), or of one message
     * when msgId is given.
     */
    public static Uri getUri(String key, String msgId) {
        Uri result = Uri.withAppendedPath(CHANGE_URI, String.valueOf(key));
        return msgId != null ? Uri.withAppendedPath(result, msgId) : result;
    }

    /**
     * The change URI of a file transfer session.
     */
    public static Uri sessionUri(String name) {
        return getUri("session", name);
    }

    /**
     * A new id for a message, a reference or a request.
     */
    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The attachment file type of a media type, or -1 for an unknown one.
     */
    public static int toFileType(String mediaType) {
        for (int i = 0; i < MEDIA_TYPES.length; i++) {
            if (MEDIA_TYPES[i] != null && MEDIA_TYPES[i].equals(mediaType)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The media type of an attachment file type, or null for an unknown one.
     */
    public static String toMediaType(int fileType) {
        return fileType >= 0 && fileType < MEDIA_TYPES.length ? MEDIA_TYPES[fileType] : null;
    }

    /**
     * Stores the members (items) of a message as MsgMember rows of msgId, owned by userId: in the
     * message's app, or the chat app when it has none. With replace the stored members are
     * deleted first. memberType, when given, is the type of every member, otherwise each item's
     * role, "to" (a receiver) when it has none. With execSQL the rows go straight into the main
     * database, on which the caller holds the transaction; otherwise they are added to
     * operations, quietly (without a change notification per row) when quiet is set.
     */
    public static void buildMessageOps(Context context, ArrayList<ContentProviderOperation> operations,
                                       MqttMessage message, String msgId, String userId, boolean replace,
                                       String memberType, boolean execSQL, boolean quiet) {
        String appId = message.getAppId() != null ? message.getAppId() : CHAT_APP_ID;
        String[] selectionArgs = {msgId, appId, userId};
        SQLiteDatabase db = execSQL ? DatabaseHelper.getInstance(context).getWritableDatabase() : null;
        if (replace) {
            if (db != null) {
                db.delete("MsgMember", "msgId=? AND appId=? AND userId=?", selectionArgs);
            } else {
                operations.add(ContentProviderOperation.newDelete(MsgMemberUri.CONTENT_URI)
                        .withSelection("msgId=? AND appId=? AND userId=?", selectionArgs).build());
            }
        }
        List<ContactItem> items = message.getItems();
        if (items == null) {
            return;
        }
        for (ContactItem item : items) {
            if (item == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("msgId", msgId);
            values.put("appId", appId);
            values.put("userId", userId);
            values.put("memberId", item.getId());
            // an entry that names its contact by id only (as the app's own sends do) is that user
            values.put("memberUserId", item.getUserId() != null ? item.getUserId() : item.getId());
            values.put("memberType", memberType != null ? memberType : item.getRole() != null ? item.getRole() : "to");
            values.put("userName", item.getUserName() != null ? item.getUserName() : item.getName());
            values.put("userType", item.getType());
            values.put("status", item.getStatus());
            if (db != null) {
                db.insert("MsgMember", null, values);
            } else {
                if (quiet) {
                    values.put("don't notify", true);
                }
                operations.add(ContentProviderOperation.newInsert(MsgMemberUri.CONTENT_URI).withValues(values).build());
            }
        }
    }

    /**
     * Removes the local files of attachments whose rows were deleted. A null list is ignored.
     */
    public static void process(ArrayList<AttachmentRecord> attachments) {
        if (attachments != null) {
            for (AttachmentRecord attachment : attachments) {
                deleteAttachment(attachment);
            }
        }
    }

    /**
     * Removes the local file of an attachment, if it has one.
     */
    public static void deleteAttachment(AttachmentRecord attachment) {
        String localUri = attachment != null ? attachment.getLocalUri() : null;
        if (localUri != null) {
            File file = new File(localUri);
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    private static final MessageUris INSTANCE = new MessageUris();
    private static Context appContext;

    /** Keeps the application context that refresh() notifies through. */
    public static MessageUris getInstance(Context context) {
        appContext = context.getApplicationContext();
        return INSTANCE;
    }

    /** Tells every message list (the observers of the change URIs) that its messages changed. */
    public static void refresh() {
        if (appContext != null) {
            appContext.getContentResolver().notifyChange(CHANGE_URI, null);
        }
    }
}
