/*
 * Handler that redraws the owning SalesStageList's stages for any message it receives, on the
 * thread whose looper it was created with.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler2 extends Handler {
    final SalesStageList owner;

    RefreshHandler2(SalesStageList owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        owner.refreshStages();
    }
}
