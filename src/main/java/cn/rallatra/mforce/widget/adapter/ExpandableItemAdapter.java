/*
 * Expandable list adapter for grouped app messages that adds a collapse indicator to section
 * headers and a star marker to child rows on top of GroupedListAdapter. The create*Holder methods
 * return ShrinkGroupHolder and StarredChildHolder. The bind*Holder methods look up their extra
 * views, and bindSection and bindChild set those views for the bound group or item. Row content is
 * filled by ItemViewBinder and MessageItemBinder using the shared ItemHelper, which
 * notifyDataSetChanged resets first when it is an ItemDataAdapter.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.loader.FeedGroupHeader;
import cn.rallatra.mforce.ui.adapter.EventItemViewHolder;
import cn.rallatra.mforce.ui.adapter.GroupedListAdapter;
import cn.rallatra.mforce.ui.adapter.SectionHolder;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

public class ExpandableItemAdapter extends GroupedListAdapter {

	final AppMsgListBase owner;

	private Context context;

	public ExpandableItemAdapter(final AppMsgListBase owner, final Context context,
			final ArrayList groups, final ItemHelper groupModel) {
		super(context, groups);
		this.owner = owner;
		this.context = context;
		this.groupModel = groupModel;
	}

	/**
	 * Item helper handed to both row binders for every child. It is set once in the constructor.
	 */
	private ItemHelper groupModel;

	@Override
	protected int getDividerResource(final int groupPosition,
			final int childPosition, final boolean isLastChild,
			final boolean isExpanded) {
		// Four outcomes: completed items use the completed divider pair, others the app-message
		// pair. Within each pair, the group's last child gets the plain drawable and every other
		// child the "_none" variant.
		final FeedGroupHeader group = (FeedGroupHeader) getGroup(groupPosition);
		final AppMsgItem item = (AppMsgItem) getChild(groupPosition, childPosition);
		final boolean completed = owner.isCompleted(group, item);
		if (completed) {
			if (isLastChild) {
				return R.drawable.bg_list_item_completed_divider;
			} else {
				return R.drawable.bg_list_item_completed_divider_none;
			}
		}
		if (isLastChild) {
			return R.drawable.bg_app_msg_list_item_divider;
		}
		return R.drawable.bg_app_msg_list_item_divider_none;
	}

	@Override
	protected void bindSectionHolder(final View convertView, final SectionHolder holder) {
		super.bindSectionHolder(convertView, holder);
		// createSectionHolder builds ShrinkGroupHolder instances, which this cast expects.
		final ShrinkGroupHolder groupHolder = (ShrinkGroupHolder) holder;
		groupHolder.shrinkIcon = (ImageView) convertView.findViewById(R.id.widget_shrink);
	}

	@Override
	protected void bindItemHolder(final View convertView, final EventItemViewHolder holder) {
		super.bindItemHolder(convertView, holder);
		// createItemHolder builds StarredChildHolder instances, which this cast expects.
		final StarredChildHolder childHolder = (StarredChildHolder) holder;
		childHolder.starredIcon = (ImageView) convertView.findViewById(R.id.starred);
	}

	@Override
	protected void bindChild(final View convertView, final EventItemViewHolder holder,
			final Object group, final Object child, final int groupPosition, final int childPosition) {
		super.bindChild(convertView, holder, group, child, groupPosition, childPosition);
		final AppMsgItem item = (AppMsgItem) child;
		// The row has no icon of its own: a child without one shows none, not a recycled row's.
		if (holder.iconView != null) {
			MForceApp.getImageLoader().cancelDisplayTask(holder.iconView);
			holder.iconView.setImageDrawable(null);
		}
		ItemViewBinder.bindItemView(context, holder, groupModel, item);
		MessageItemBinder.bindItemView(context, holder, groupModel, item);
		// Importance "1" shows the star. Anything else clears the image and hides the view, so a
		// recycled row does not keep an earlier item's star.
		final StarredChildHolder childHolder = (StarredChildHolder) holder;
		if (childHolder.starredIcon != null) {
			final String importance = item.getImportance();
			if ("1".equals(importance)) {
				childHolder.starredIcon.setImageResource(R.drawable.ic_starred_on);
				childHolder.starredIcon.setVisibility(View.VISIBLE);
			} else {
				childHolder.starredIcon.setImageDrawable(null);
				childHolder.starredIcon.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void bindSection(final SectionHolder holder, final Object group,
			final boolean isExpanded, final int groupPosition, final View convertView) {
		super.bindSection(holder, group, isExpanded, groupPosition, convertView);
		// Only FeedGroupHeader sections have their shrink icon touched; other group objects are
		// left as the base bind set them.
		if (group instanceof FeedGroupHeader) {
			final FeedGroupHeader groupHeader = (FeedGroupHeader) group;
			final ShrinkGroupHolder groupHolder = (ShrinkGroupHolder) holder;
			// Expanded collapsible groups show shrink_icon and collapsed ones un_shrink_icon.
			// Non-collapsible groups hide the icon entirely.
			if (groupHeader.isCollapsible()) {
				if (isExpanded) {
					groupHolder.shrinkIcon.setBackgroundResource(R.drawable.shrink_icon);
				} else {
					groupHolder.shrinkIcon.setBackgroundResource(R.drawable.un_shrink_icon);
				}
				groupHolder.shrinkIcon.setVisibility(View.VISIBLE);
			} else {
				groupHolder.shrinkIcon.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected SectionHolder createSectionHolder() {
		return new ShrinkGroupHolder(this);
	}

	protected final ItemHelper getGroupModel() {
		return this.groupModel;
	}

	@Override
	protected EventItemViewHolder createItemHolder() {
		return new StarredChildHolder(this);
	}

	public void refresh() {
	}

	@Override
	public void notifyDataSetChanged() {
		// onReset runs before the base notification, so the helper is reset before any row is
		// rebound.
		if (this.groupModel instanceof ItemDataAdapter) {
			((ItemDataAdapter) this.groupModel).onReset();
		}
		super.notifyDataSetChanged();
	}

}
