/*
 * Whenever the observed adapter's data changes or is invalidated, tells the owning list widget
 * that loading has finished; both callbacks make the same call.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.DataSetObserver;

final class AdapterDataObserver extends DataSetObserver {

        final PullListWidget owner;

        AdapterDataObserver(PullListWidget owner) {
            this.owner = owner;
        }

        @Override
        public final void onChanged() {
            owner.onLoadingFinish();
        }

        @Override
        public final void onInvalidated() {
            owner.onLoadingFinish();
        }
    }
