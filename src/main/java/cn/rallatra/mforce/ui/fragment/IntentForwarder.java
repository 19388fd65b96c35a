/*
 * Turns each handled intent into a message with what set to 2 and the intent as obj, sent to the
 * given handler.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Handler;

import cn.rallatra.mforce.IntentReceiverBase;

final class IntentForwarder extends IntentReceiverBase {

    public IntentForwarder(Handler handler)
    {
        this.handler = handler;
    }

    @Override
    protected final void handleIntent(Intent intent)
    {
        handler.obtainMessage(2, intent).sendToTarget();
    }

    private Handler handler;
}
