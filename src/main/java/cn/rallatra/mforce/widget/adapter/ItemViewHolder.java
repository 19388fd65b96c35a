package cn.rallatra.mforce.widget.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one row, plus the WorkbenchExpandableAdapter that owns it.
 */
public final class ItemViewHolder {
    public ImageView avatarView;
    public TextView titleView;
    public ImageView iconView;
    final WorkbenchExpandableAdapter parentAdapter;

    public ItemViewHolder(WorkbenchExpandableAdapter parent) {
        this.parentAdapter = parent;
    }
}
