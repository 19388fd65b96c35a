package cn.rallatra.mforce.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder of a single-text row: an icon and a name.
 */
public class BaseViewHolder {
    public ImageView iconView;
    public TextView nameView;

    public BaseViewHolder() {
    }
}
