package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

/**
 * Downloads a received attachment again after its download failed.
 */
final class RedownloadClickListener implements DialogInterface.OnClickListener {
    private final ChatFragment fragment;
    private final int fileType;
    private final long fileId;
    private final String messageId;
    private final String fileUrl;

    RedownloadClickListener(ChatFragment fragment, int fileType, long fileId, String messageId, String fileUrl) {
        this.fragment = fragment;
        this.fileType = fileType;
        this.fileId = fileId;
        this.messageId = messageId;
        this.fileUrl = fileUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.resetAttachment(fileId);
        fragment.downloadAttachment(messageId, fileId, fileType, fileUrl);
    }
}
