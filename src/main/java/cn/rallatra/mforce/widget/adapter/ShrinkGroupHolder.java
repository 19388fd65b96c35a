/*
 * Section holder carrying the collapse indicator that ExpandableItemAdapter looks up and sets for
 * each group.
 */
package cn.rallatra.mforce.widget.adapter;

import android.widget.ImageView;

import cn.rallatra.mforce.ui.adapter.SectionHolder;

public final class ShrinkGroupHolder extends SectionHolder {

	final ExpandableItemAdapter owner;

	public ShrinkGroupHolder(final ExpandableItemAdapter owner) {
		super();
		this.owner = owner;
	}

	public ImageView shrinkIcon;

}
