/*
 * Reloads the MessageFragment for messages with what 0 or 1, and ignores other codes and any
 * message arriving while the fragment is not added.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {

    @Override
    public final void handleMessage(Message message)
    {
        if (!fragment.isAdded())
            return;
        switch (message.what) {
        case 0:
        case 1:
        	fragment.reload();
        	break;
        default:
            return;
        }
        return;
    }

    final MessageFragment fragment;

    public RefreshHandler(MessageFragment messagefragment)
    {
        super();
        this.fragment = messagefragment;
    }

}
