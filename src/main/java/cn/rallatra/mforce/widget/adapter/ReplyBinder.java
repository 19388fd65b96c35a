package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.widget.base.card.CardMultiMediaView;
import cn.ixdevan.sxyf.R;

import java.util.List;

/**
 * Fills the parts of a ReplyListFragment row that come from the fragment: the text the copy menu
 * takes, the row's link and the attachments the fragment loaded for the message.
 */
final class ReplyBinder {
    private final ReplyListFragment owner;

    ReplyBinder(ReplyListFragment owner) {
        this.owner = owner;
    }

    /** Cursor columns as in ReplyListFragment.PROJECTION: 1 msgId, 3 summary. */
    void bind(ReplyCursorAdapter.ReplyHolder holder, View view, Cursor cursor, String appId,
            View.OnClickListener listener) {
        view.setTag(R.id.text_to_copy, cursor.getString(3));

        TextView link = holder.urlView;
        if (link != null) {
            // no stored column names a reply's link (fun and fua are its sender's name and avatar)
            link.setVisibility(View.GONE);
            link.setTag(null);
        }

        String msgId = cursor.getString(1);
        List<AttachmentRecord> medias = owner.mediaMap != null ? owner.mediaMap.get(msgId) : null;
        if (holder.mediaStub == null) {
            return;
        }
        if (medias == null || medias.isEmpty()) {
            // A recycled row may still show the previous row's attachments.
            holder.mediaStub.setVisibility(View.GONE);
            return;
        }
        if (holder.mediaView == null) {
            holder.mediaView = (CardMultiMediaView) holder.mediaStub.inflate();
        }
        holder.mediaStub.setVisibility(View.VISIBLE);
        holder.mediaView.setData(medias, appId, msgId);
    }
}
