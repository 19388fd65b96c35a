package cn.rallatra.mforce.widget.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one row, plus the IconTextAdapter that owns it.
 */
public final class ItemViewHolder {
    public ImageView avatarView;
    public TextView titleView;
    public ImageView iconView;
    final IconTextAdapter parentAdapter;

    public ItemViewHolder(IconTextAdapter parent) {
        this.parentAdapter = parent;
    }
}
