package cn.rallatra.mforce.ui;

import android.os.Handler;
import android.os.Message;

import cn.rallatra.core.request.Response;

/**
 * Hands a posted request response (what 2) back to its NodeLocation on the main thread.
 */
final class ResultHandler extends Handler {

    final NodeLocation location;

    ResultHandler(NodeLocation location) {
        this.location = location;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 2) {
            location.handleResult((Response) message.obj);
        }
    }
}
