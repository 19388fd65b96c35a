/*
 * Holds the views of an avatar row (icon, round avatar, title, subtitle, badge and divider)
 * together with the FootListAdapter it belongs to.
 */
package cn.rallatra.mforce.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class AvatarHolder {
	public ImageView icon;
	public CircleImageView avatar;
	public TextView titleView;
	public TextView subtitleView;
	public TextView badgeView;
	public View divider;
	final FootListAdapter owner;

	public AvatarHolder(FootListAdapter footListAdapter) {
		this.owner = footListAdapter;
	}
}
