package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.ui.ContactInfo2;

/**
 * AppMsgItem-backed item accessors. Each Object overload casts to AppMsgItem and delegates to the
 * typed overload, so subclasses override the typed one. Any other object type throws
 * ClassCastException.
 */
public class ItemDataAdapter extends ResourceBackedAdapter {

	public int getItemType(final AppMsgItem item) {
		return item.getItemType();
	}

	@Override
	public final String getTitle() {
		// The title is always null and cannot be overridden.
		return null;
	}

	public long getTimestamp(final AppMsgItem item) {
		return item.getTimestamp();
	}

	public int getStatus(final AppMsgItem item) {
		final int status = item.getLocalStatus();
		return status;
	}

	@Override
	public final String getCreatorId(final Object item) {
		return ((AppMsgItem) item).getCreatorId();
	}

	@Override
	public String getCategoryTitle(final Object item) {
		return getCategoryTitle((AppMsgItem) item);
	}

	@Override
	public int getItemType(final Object item) {
		return getItemType((AppMsgItem) item);
	}

	/**
	 * The category title is the sender's contact name. It is null when the sender id is empty or
	 * no contact matches. Note that it uses fromUserId, while getCreatorId uses the creator id.
	 */
	public String getCategoryTitle(final AppMsgItem item) {
		String categoryTitle = null;
		final String creatorId = item.getFromUserId();
		if (!StringUtils.isEmpty(creatorId)) {
			final ContactInfo2 contactNode = this.findContact(creatorId);
			if (contactNode != null) {
				categoryTitle = contactNode.getName();
			}
		}

		return categoryTitle;
	}

	public String getSubtitle(final AppMsgItem item) {
		return item.getSubtitle();
	}

	@Override
	public final String getPreview(final Object item) {
		return ((AppMsgItem) item).getPreview();
	}

	public int getLevel(final AppMsgItem item) {
		return item.getLevel();
	}

	@Override
	public String getSubtitle(final Object item) {
		return getSubtitle((AppMsgItem) item);
	}

	/**
	 * No-op hook.
	 */
	public void onChanged() {
		return;
	}

	public int getSortOrder(final AppMsgItem item) {
		return item.getSortOrder();
	}

	@Override
	public String getGroupId(final Object item) {
		return getGroupId((AppMsgItem) item);
	}

	public String getGroupId(final AppMsgItem item) {
		return item.getGroupId();
	}

	/**
	 * No-op hook, called from ExpandableItemAdapter.notifyDataSetChanged before each refresh.
	 */
	public void onReset() {
		return;
	}

	@Override
	public int getSortOrder(final Object item) {
		return getSortOrder((AppMsgItem) item);
	}

	@Override
	public long getTimestamp(final Object item) {
		return getTimestamp((AppMsgItem) item);
	}

	@Override
	public int getStatus(final Object item) {
		return getStatus((AppMsgItem) item);
	}

	@Override
	public int getLevel(final Object item) {
		return getLevel((AppMsgItem) item);
	}

}
