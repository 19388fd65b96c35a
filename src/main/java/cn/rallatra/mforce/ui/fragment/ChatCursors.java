package cn.rallatra.mforce.ui.fragment;

import android.database.Cursor;

/**
 * Reads a row of IMManager's message queries by column position: the message (0 to 10), its
 * attachment (11 to 18), then the sender's contact columns.
 */
final class ChatCursors {

    private ChatCursors() {
    }

    static int getStatus(Cursor cursor) {
        return cursor.getInt(6);
    }

    /** The server's time of the message, in milliseconds. */
    static long getTime(Cursor cursor) {
        return cursor.getLong(8);
    }

    /** The message's own type ("3017" a card). */
    static String getAppId(Cursor cursor) {
        return cursor.getString(9);
    }

    static long getAttachmentId(Cursor cursor) {
        return cursor.getLong(10);
    }

    /** 0 image, 1 voice, 3 file. */
    static int getAttachmentType(Cursor cursor) {
        return cursor.getInt(11);
    }

    static String getLocalPath(Cursor cursor) {
        return cursor.getString(12);
    }

    static String getRemoteUrl(Cursor cursor) {
        return cursor.getString(13);
    }

    /** -1 failed, 0 done, 1 or 2 on its way. */
    static int getAttachmentStatus(Cursor cursor) {
        return cursor.getInt(14);
    }

    /** Bytes of a file, seconds of a voice message. */
    static long getFileSize(Cursor cursor) {
        return cursor.getLong(17);
    }

    static String getFileName(Cursor cursor) {
        return cursor.getString(18);
    }
}
