package cn.rallatra.mforce.logic;

import android.content.Context;

/**
 * Downloads the file of a received message that the user opens: queued on MessageSender, which
 * keeps it under the app's files and records it in the attachment (row attachId).
 */
public final class AttachmentDownloader extends ContextHolder {
    private static AttachmentDownloader instance;

    private AttachmentDownloader(Context context) {
        super(context);
    }

    public static synchronized AttachmentDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new AttachmentDownloader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Queues the download of the whole file (not its thumbnail); returns false without storage.
     */
    public final boolean download(String appId, String msgId, long attachId, int fileType, String fileUrl) {
        return MessageSender.getInstance(getContext()).sendFileWithCallback(appId, msgId, attachId, fileType, fileUrl,
                false, null);
    }
}
