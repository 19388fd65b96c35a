/*
 * Holds a reply row's extra views beyond the event-item ones: the layout that takes the reply
 * background, and the media stub with its inflated media view.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.ViewStub;
import android.widget.RelativeLayout;

import cn.rallatra.mforce.ui.adapter.EventItemViewHolder;
import cn.rallatra.mforce.widget.base.card.CardMultiMediaView;

public final class ReplyItemViewHolder extends EventItemViewHolder {
    RelativeLayout contentLayout;
    final ReplyItemAdapter outerAdapter;
    ViewStub mediaStub;
    CardMultiMediaView mediaView;

    public ReplyItemViewHolder(ReplyItemAdapter replyItemAdapter) {
        this.outerAdapter = replyItemAdapter;
    }
}
