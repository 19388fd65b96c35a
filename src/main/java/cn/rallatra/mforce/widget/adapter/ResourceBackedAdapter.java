/*
 * Item helper that looks up the contact for an item's key; the view type comes from it, or is 1
 * when none is found, and the text is its avatar, or null.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.ui.ContactInfo2;

public abstract class ResourceBackedAdapter<T> extends ItemHelper<T> {

	@Override
	public final int getItemViewType(T item) {
		final ContactInfo2 ti = findTemplate(getItemKey(item));
		return ti != null ? ti.getType() : 1;
	}

	@Override
	public String getItemText(T item) {
		final ContactInfo2 ti = findTemplate(getItemKey(item));
		return ti != null ? ti.getAvatar() : null;
	}
}
