package cn.rallatra.mforce.widget.base.grid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.ContactIcon;

/**
 * The views of a contact cell.
 */
public final class GridViewHolder {
    public ContactIcon avatarView;
    public ImageView iconView;
    public TextView nameView;
    public TextView titleView;
    public View dividerView;
}
