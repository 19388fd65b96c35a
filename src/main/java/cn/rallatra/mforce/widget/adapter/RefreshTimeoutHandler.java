/*
 * Handler that, for any message, clears the owner's suppressLoad flag and updates the UI;
 * LoadResultCallback posts to it 2 s after setting the flag.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Handler;
import android.os.Message;

final class RefreshTimeoutHandler extends Handler {

        final PullListWidget owner;

        RefreshTimeoutHandler(PullListWidget owner) {
            super();
            this.owner = owner;
        }

        @Override
        public final void handleMessage(Message msg) {
            owner.suppressLoad = false;
            owner.updateUi();
        }
    }
