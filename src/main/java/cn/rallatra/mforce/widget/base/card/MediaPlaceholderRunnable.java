/*
 * Puts an audio grid cell into its loading state when MediaGridAdapter posts it for a record with
 * status 1. It shows the progress view, hides the text and sets the btn_margin drawable, matching
 * what CardMultiMediaView does when it starts a download.
 */
package cn.rallatra.mforce.widget.base.card;

import android.view.View;

import cn.rallatra.mforce.widget.base.grid.GridItemHolder;
import cn.ixdevan.sxyf.R;

final class MediaPlaceholderRunnable implements Runnable {
    final MediaGridAdapter owner;
    final GridItemHolder holder;

    MediaPlaceholderRunnable(MediaGridAdapter owner, GridItemHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.progressView.setVisibility(View.VISIBLE);
        holder.textView.setVisibility(View.GONE);
        holder.iconView.setImageResource(R.drawable.btn_margin);
    }
}
