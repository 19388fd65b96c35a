package cn.rallatra.mforce.ui.fragment;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import cn.rallatra.mforce.utils.ChatSender;

/**
 * The chat's codes (see ChatFragment.handler): 1 loads the grown page after a pull, keeping the
 * read message in place; 2 scrolls to the last message; 3 tells the server which chat messages
 * were read; 4 (contacts changed) checks again whether this chat may be written to; 5 (a draft
 * changed) redraws the rows; 6 reloads the messages. Dropped once the fragment is detached.
 */
final class ChatHandler extends Handler {
    private final ChatFragment fragment;

    ChatHandler(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!fragment.isAdded() || fragment.adapter == null) {
            return;
        }
        switch (msg.what) {
        case 1:
            fragment.loadCursor(fragment.isSpecialChat);
            Cursor cursor = fragment.cursor;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    fragment.lastMessageTime = ChatCursors.getTime(cursor);
                }
                fragment.restoreScrollPosition(cursor);
            }
            break;
        case 2:
            fragment.listView.setSelection(fragment.adapter.getCount());
            break;
        case 3:
            try {
                ChatSender.syncRead(new String[] {"515151"});
            } catch (IllegalStateException e) {
                // no sender running: the receipts go with the next ones
            }
            break;
        case 4:
            fragment.updateSendButtons();
            break;
        case 5:
            fragment.invalidateList();
            break;
        case 6:
            fragment.reloadMessages();
            break;
        default:
            break;
        }
    }
}
