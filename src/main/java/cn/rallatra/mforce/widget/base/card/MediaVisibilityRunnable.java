package cn.rallatra.mforce.widget.base.card;

import android.view.View;

import cn.rallatra.mforce.widget.base.grid.GridItemHolder;

/**
 * Shows a downloaded voice cell: no progress, its length text.
 */
final class MediaVisibilityRunnable implements Runnable {
    final MediaGridAdapter owner;
    final GridItemHolder holder;

    MediaVisibilityRunnable(MediaGridAdapter owner, GridItemHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.progressView.setVisibility(View.GONE);
        holder.textView.setVisibility(View.VISIBLE);
    }
}
