/*
 * Binds each InfoItem into a grid holder: the icon from its url, resource id and type, and the
 * title, with null shown as empty text, plus the divider.
 */
package cn.rallatra.mforce.ui;

import android.view.View;

import cn.rallatra.mforce.logic.model.InfoItem;
import cn.rallatra.mforce.widget.base.grid.BaseGridAdapter;
import cn.rallatra.mforce.widget.base.grid.GridViewHolder;

/**
 * 信息列表的适配器
 */
public final class ItemListAdapter extends BaseGridAdapter<InfoItem> {

    private boolean showFooter;//是否显示尾部

    @Override
    protected void bindViewHolder(GridViewHolder holder, int position) {
        InfoItem item = getItemAt(position);
        holder.iconView.setIcon(item.getIconUrl(), item.getIconResId(), item.getIconType());
        if(null != holder.dividerView) {
            // Only the last row hides its divider, and only when no footer follows; INVISIBLE
            // keeps the row height. For example, with 5 items and showFooter false, position 4
            // hides its divider.
            if (position == getItemCount() -1 && !showFooter) {
                holder.dividerView.setVisibility(View.INVISIBLE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }
        String title = item.getTitle();
        holder.titleView.setText(title != null ? title : "");
    }

    /**
     * Only rows bound after this call see the new value; nothing here triggers a rebind.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }
}
