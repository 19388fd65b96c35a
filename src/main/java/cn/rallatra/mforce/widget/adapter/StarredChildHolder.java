/*
 * Child row holder carrying the star view that ExpandableItemAdapter fills from the item's
 * importance.
 */
package cn.rallatra.mforce.widget.adapter;

import android.widget.ImageView;

import cn.rallatra.mforce.ui.adapter.EventItemViewHolder;

public class StarredChildHolder extends EventItemViewHolder {

	final ExpandableItemAdapter owner;

	public StarredChildHolder(final ExpandableItemAdapter owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Stays null if the row has no R.id.starred view; bindChild checks before using it.
	 */
	public ImageView starredIcon;

}
