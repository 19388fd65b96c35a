package cn.rallatra.mforce.logic;

import android.os.Handler;
import android.os.Message;

/**
 * The work of SendMessageProcess on its creator's thread: what 0 sends an HTTP request
 * (RequestMessage), what 1 fetches the messages missed since the last fetch.
 */
final class MainHandlerCallback implements Handler.Callback {
    private final SendMessageProcess owner;

    MainHandlerCallback(SendMessageProcess owner, byte unused) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            RequestMessage request = (RequestMessage) msg.obj;
            owner.sendHttpRequest(request.getType(), request.getParams(), request.getUrl(), null);
            return true;
        case 1:
            if (UserInfo.getInstance().getSession() != null && (!owner.gettingMessages || msg.arg1 == 1)) {
                owner.sendGetMessages();
            }
            return true;
        default:
            return false;
        }
    }
}
