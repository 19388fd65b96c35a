/*
 * Forwards each intent handed to handleIntent to a Handler as a message with what 1 and the intent
 * as obj, so the handler processes it on its own thread.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;
import android.os.Handler;

import cn.rallatra.mforce.IntentReceiverBase;

/**
 * <把收到的 Intent 转发给 Handler>
 */
final class HandlerIntentSender extends IntentReceiverBase {

    /**
     * <构造函数>
     */
    HandlerIntentSender(Handler handler) {
        mHandler = handler;
    }

    @Override
    protected final void handleIntent(Intent intent) {
        mHandler.obtainMessage(1, intent).sendToTarget();
    }

    private Handler mHandler;
}
