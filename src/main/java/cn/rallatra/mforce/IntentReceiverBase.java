package cn.rallatra.mforce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver for the app's own broadcasts (see MForceApp.registerLocalReceiver): each received
 * intent goes to handleIntent.
 */
public abstract class IntentReceiverBase extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        handleIntent(intent);
    }

    protected abstract void handleIntent(Intent intent);
}
