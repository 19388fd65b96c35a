/*
 * Supplies the label, sub-label and highlight state that a list adapter shows for each RankItem;
 * the sub-label is either a formatted activation figure or the item's own display text.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.mforce.extend.school.ui.adapter.LabelProvider;
import cn.rallatra.mforce.logic.transport.data.RankItem;
import cn.ixdevan.sxyf.R;

public final class RankItemLabelProvider implements LabelProvider {
    private Context context;
    private boolean showPercent;

    public RankItemLabelProvider(Context context, boolean showPercent) {
        this.context = context;
        this.showPercent = showPercent;
    }

    @Override
    public final String getLabel(Object data) {
        // The data must be a RankItem; any other object throws ClassCastException.
        RankItem item = (RankItem) data;
        return item.getName();
    }

    @Override
    public final String getSubLabel(Object data) {
        RankItem item = (RankItem) data;
        String text = null;
        if (this.showPercent) {
            // The format receives the activated count first and the total count second, e.g. 8
            // activated out of 20 gives activated_user_percent_fmt with 8 and 20.
            int activePercent = item.getTotalCount();
            int totalPercent = item.getActivatedCount();
            text = this.context.getString(R.string.activated_user_percent_fmt,
                    totalPercent, activePercent);
        } else {
            text = item.getDisplayText();
        }
        return text;
    }

    @Override
    public final boolean isHighlighted(Object data) {
        RankItem item = (RankItem) data;
        // Items with status 1 are highlighted.
        return item.getStatus() == 1;
    }
}
