package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

/**
 * Sends a message again whose sending failed: it goes back to sending (status 2), then to the
 * sender.
 */
final class ResendClickListener implements DialogInterface.OnClickListener {
    private final ChatFragment fragment;
    private final long localId;
    private final String messageId;

    ResendClickListener(ChatFragment fragment, long localId, String messageId) {
        this.fragment = fragment;
        this.localId = localId;
        this.messageId = messageId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.messageManager.resendIMMsg(messageId)) {
            fragment.resendMessage(localId, messageId);
        }
    }
}
