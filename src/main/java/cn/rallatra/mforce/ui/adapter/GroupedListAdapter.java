/*
 * Provides a generic expandable adapter whose list holds AppMsgGroup objects. A group's header is
 * the group value and its items are the children, while items of other types give a null group and
 * no children. buildGroupView and buildChildView inflate or recycle a row, create and bind a
 * holder kept as the plain tag, and pass the data to bindSection or bindChild. Both also tag the
 * row with its positions, keyed by the section and item layout ids. Subclasses change layouts,
 * holders and binding by overriding the protected hooks.
 */
package cn.rallatra.mforce.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.logic.loader.AppMsgGroup;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.loader.FeedGroupHeader;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

public class GroupedListAdapter<GH extends SectionHolder, CH extends EventItemViewHolder, T, GT, CT> extends BaseExpandableAdapter {
	private Context context;
	/* Local inflater for inflating layout. */
	private LayoutInflater inflater;

	private ArrayList<T> items;

	public GroupedListAdapter(Context context, ArrayList<T> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	protected final LayoutInflater getInflater() {
		return inflater;
	}

	@Override
	public View buildChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View result = convertView;
		CH childHolder;
		if (result == null) {
			if (result == null) {
				// Inflated without a parent, so the layout root's XML layout params are not
				// applied, unlike section rows.
				result = inflater.inflate(getItemLayoutRes(), null, false);
			}
			childHolder = createItemHolder();
			bindItemHolder(result, childHolder);
		} else {
			@SuppressWarnings("unchecked")
			CH suppressCastResult = (CH) result.getTag();
			childHolder = suppressCastResult;
		}
		GT groupHeader = getGroup(groupPosition);
		CT child = getChild(groupPosition, childPosition);
		bindChild(result, childHolder, groupHeader,
				child, groupPosition,
				childPosition);
		// always set tag
		result.setTag(getSectionLayoutRes(),
                groupPosition);
		// Keyed tags need resource ids as keys, and layout ids qualify. A child row stores its
		// group index under the section layout id and its child index under the item layout id.
		result.setTag(getItemLayoutRes(),
		        childPosition);
		return result;
	}

	@Override
	public final View buildGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View result;
		GH viewHolder;
		if (convertView == null) {
			result = inflater.inflate(getSectionLayoutRes(), parent, false);
			// using an section view
			viewHolder = createSectionHolder();
			bindSectionHolder(result, viewHolder);
		} else {
			result = convertView;
			@SuppressWarnings("unchecked")
			GH suppressCastResult = (GH) result.getTag();
			viewHolder = suppressCastResult;
		}
		GT group = getGroup(groupPosition);
		bindSection(viewHolder, group, isExpanded, groupPosition,
				result);
		// always set tag
        result.setTag(getSectionLayoutRes(),
                groupPosition);
        // A group row stores -1 under the item layout id, which tells it apart from a child row.
        result.setTag(getItemLayoutRes(),
                -1);
		return result;
	}

	/**
	 * buildGroupView reads the holder back from the plain tag of recycled views, so an override
	 * must still set it.
	 */
	protected void bindSectionHolder(View result, GH holder) {
		// to be extended
		View title = result.findViewById(R.id.section_title);
		holder.titleView = (TextView) title;
		result.setTag(holder);
	}

	/**
	 * The tag set here is what buildChildView casts back to CH when a view is recycled.
	 */
	protected void bindItemHolder(View result, CH holder) {
		// to be extended
		EventItemViewHolder.bindViews(result, holder);
		View activityDescView = result.findViewById(R.id.activity);
		holder.activityView = (TextView) activityDescView;
		View activitIconWrapView = result.findViewById(R.id.widget_container);
		holder.widgetContainer = activitIconWrapView;
		result.setTag(holder);
	}

	protected void bindChild(View result, CH holder, GT groupHeader,
			CT child, int groupPosition, int childPosition) {
		// to be extended
	}

	protected void bindSection(GH holder, GT group, boolean isExpanded,
			int groupPosition, View result) {
		// to be extended
		if (group instanceof FeedGroupHeader) {
		    FeedGroupHeader groupHeader = (FeedGroupHeader) group;
			if (groupHeader.isShowCount() && groupHeader.getCount() > 0) {
				// With counting on and a count above 0, the title goes through assort_title with
				// the title and the count; a count of 0 shows only the title.
				holder.titleView.setText(context.getString(R.string.assort_title,
						groupHeader.getTitle() != null ? groupHeader.getTitle() : "", 
						groupHeader.getCount()));
			} else {
				holder.titleView.setText(groupHeader.getTitle() != null ? groupHeader.getTitle() : "");
			}
		}
	}

	public final void setItems(ArrayList<T> items) {
		this.items = items;
	}

	/**
	 * Get the current items.
	 * @return the items
	 */
	public final ArrayList<T> getItems() {
		return items;
	}
	
	protected int getSectionLayoutRes() {
		return R.layout.list_section_item_shrink;
	}

	protected int getItemLayoutRes() {
		return R.layout.app_msg_list_item_starred;
	}

	// to be extended, return a new ViewHolder to save all components
	protected GH createSectionHolder() {
		// A subclass whose GH type adds fields must override this, since this returns a plain
		// SectionHolder.
		@SuppressWarnings("unchecked")
		GH suppressCastResult = (GH) new SectionHolder();

		return suppressCastResult;
	}

	// to be extended, return a new ViewHolder to save widget components
	protected CH createItemHolder() {
		// Likewise, a CH type with extra fields needs an override that returns that type.
		@SuppressWarnings("unchecked")
		CH suppressCastResult = (CH) new EventItemViewHolder();

		return suppressCastResult;
	}

	/**
	 * Empties the list object itself, which is the same list passed to the constructor or
	 * setItems, then drops it so the adapter reports no groups.
	 */
	public final void clearItems() {
		if (items != null) {
			items.clear();
			items = null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public CT getChild(
			int groupPosition, int childPosition) {
		CT result = null;
		// An out-of-range group or a non-group item gives null; childPosition must lie within the
		// group's items.
		if (items != null && items.size() > groupPosition) {
			T item = items.get(groupPosition);
			if (item instanceof AppMsgGroup) {
				ArrayList<AppMsgItem> child = ((AppMsgGroup) item)
						.getItems();
				if (child != null) {
					result = (CT) child.get(childPosition);
				}
			}
		}
		return result;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		T item;
		// Unlike getChild, this needs groupPosition in range whenever items is set.
		if (items != null) {
			item = items
					.get(groupPosition);
		} else {
			item = null;
		}
		int result = 0;
		if (item instanceof AppMsgGroup) {
			ArrayList<AppMsgItem> child = ((AppMsgGroup)item).getItems();
			result = child != null ? child.size() : 0;
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public GT getGroup(int groupPosition) {
		GT result = null;
		if (items != null && items.size() > groupPosition) {
			T item = items.get(groupPosition);
			if (item instanceof AppMsgGroup) {
				result = (GT) ((AppMsgGroup) item).getHeader();
			}
		}
		return result;
	}

	@Override
	public int getGroupCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition,
			int childPosition) {
		return true;
	}

}
