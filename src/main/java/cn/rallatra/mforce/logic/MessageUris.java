package cn.rallatra.mforce.logic;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.store.ProviderUris;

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

    /** Media types of AppMessage media, indexed by attachment file type. */
    private static final String[] MEDIA_TYPES = {"photo", "audio", null, "video", null, "file"};

    private static MessageUris instance;

    private final Context context;

    private MessageUris(Context context) {
        this.context = context;
    }

    public static synchronized MessageUris getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new MessageUris(app);
        }
        return instance;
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
}
