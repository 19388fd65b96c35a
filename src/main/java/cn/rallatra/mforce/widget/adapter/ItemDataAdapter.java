/*
 * Supplies the per-item values ResourceBackedAdapter asks for by reading them from AppMsgItem.
 * Each Object-typed override casts and calls a typed overload, so a subclass such as
 * WorkTimeAdapter changes behaviour by overriding the typed version. An argument that is not an
 * AppMsgItem throws ClassCastException.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.ui.ContactInfo2;

public class ItemDataAdapter extends ResourceBackedAdapter {

	public int getItemType(final AppMsgItem item) {
		return item.getItemType();
	}

	@Override
	public final String getTitle() {
		return null;
	}

	public long getItemTime(final AppMsgItem item) {
		return item.getTimestamp();
	}

	public int getItemState(final AppMsgItem item) {
		final int status = item.getLocalStatus();
		return status;
	}

	/**
	 * The key is the creator id, while getItemTitle looks up the sender through fromUserId.
	 */
	@Override
	public String getItemKey(final Object item) {
		return ((AppMsgItem) item).getCreatorId();
	}

	@Override
	public String getItemTitle(final Object item) {
		return getItemTitle((AppMsgItem) item);
	}

	@Override
	public int getItemType(final Object item) {
		return getItemType((AppMsgItem) item);
	}

	/**
	 * Returns null when the sender id is empty or findTemplate finds no contact for it.
	 */
	public String getItemTitle(final AppMsgItem item) {
		String categoryTitle = null;
		final String creatorId = item.getFromUserId();
		if (!StringUtils.isEmpty(creatorId)) {
			final ContactInfo2 contactNode = this.findTemplate(creatorId);
			if (contactNode != null) {
				categoryTitle = contactNode.getName();
			}
		}

		return categoryTitle;
	}

	public String getItemSubtitle(final AppMsgItem item) {
		return item.getSubtitle();
	}

	@Override
	public String getPreview(final Object item) {
		return ((AppMsgItem) item).getPreview();
	}

	public int getItemLevel(final AppMsgItem item) {
		return item.getLevel();
	}

	@Override
	public String getItemSubtitle(final Object item) {
		return getItemSubtitle((AppMsgItem) item);
	}

	public void onChanged() {
		return;
	}

	/**
	 * The category number is the item's sort order.
	 */
	public int getItemCategory(final AppMsgItem item) {
		return item.getSortOrder();
	}

	@Override
	public String getTag(final Object item) {
		return getTag((AppMsgItem) item);
	}

	public String getTag(final AppMsgItem item) {
		return item.getGroupId();
	}

	/**
	 * No-op hook; ExpandableItemAdapter calls it before each notifyDataSetChanged.
	 */
	public void onReset() {
		return;
	}

	@Override
	public int getItemCategory(final Object item) {
		return getItemCategory((AppMsgItem) item);
	}

	@Override
	public long getItemTime(final Object item) {
		return getItemTime((AppMsgItem) item);
	}

	@Override
	public int getItemState(final Object item) {
		return getItemState((AppMsgItem) item);
	}

	@Override
	public int getItemLevel(final Object item) {
		return getItemLevel((AppMsgItem) item);
	}

}
