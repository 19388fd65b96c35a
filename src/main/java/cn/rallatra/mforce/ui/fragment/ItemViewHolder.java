/*
 * Holds the icon, title and content views of one reused row.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

public class ItemViewHolder {
	public ImageView iconView;
	public TextView titleView, contentView;
}
