package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

/**
 * Sends the picture pasted into the input (its file marker) as an image message.
 */
final class SendPictureClickListener implements DialogInterface.OnClickListener {
    private final ChatFragment fragment;
    private final String path;

    SendPictureClickListener(ChatFragment fragment, String path) {
        this.fragment = fragment;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.sendMessage(fragment.buildMessageDefault(fragment.contactId, path, 0, false));
    }
}
