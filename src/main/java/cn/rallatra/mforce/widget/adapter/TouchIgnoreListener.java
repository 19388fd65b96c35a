/*
 * Touch listener that returns false for every event, so it never consumes a touch and the view's
 * own handling still runs.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.MotionEvent;
import android.view.View;

final class TouchIgnoreListener implements View.OnTouchListener {

        final PullListWidget owner;

        TouchIgnoreListener(PullListWidget owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onTouch(View v, MotionEvent e) {
            return false;
        }
    }
