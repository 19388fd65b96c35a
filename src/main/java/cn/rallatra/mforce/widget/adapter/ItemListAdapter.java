/*
 * List adapter over an in-memory list of message items, with two row kinds. Items with a non-empty
 * item id render as full message rows. The rest render as placeholder rows with an icon, a name,
 * and an add button shown only when the owner allows it. setItems replaces the backing list, and
 * counts and lookups read it directly, so it must be set before rows are requested.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.ui.adapter.BaseListAdapter;
import cn.rallatra.mforce.ui.adapter.EventItemViewHolder;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

final class ItemListAdapter extends BaseListAdapter {

	private LayoutInflater inflater;
	private ArrayList<AppMsgItem> items;
	final ItemListOwner owner;
	private MessageItemFields fieldReader;
	private Context context;

	public ItemListAdapter(ItemListOwner owner, Context context,
			MessageItemFields fieldReader) {
		this.owner = owner;
		this.fieldReader = fieldReader;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Returns 0 for a full row and 1 for a placeholder, including when getItem yields null.
	 */
	@Override
	public int getItemViewType(int position) {
		AppMsgItem item = (AppMsgItem) getItem(position);
		if (item != null && !StringUtils.isEmpty(item.getItemId())) {
			return 0;
		}
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns, so a recycled view
		// always matches the kind being drawn.
		return 2;
	}

	private void bindIcon(ContactIcon icon, AppMsgItem item) {
		String title = item.getTitle();
		String contentType = item.getKind();
		String formatType = item.getDateText();
		// The icon is chosen from the title, date text and kind together.
		int resId = ItemListOwner.resolveIconRes(title, formatType, contentType);
		icon.setImageResource(resId);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case 0:
			EventItemViewHolder holder;
			// Inflating and tagging happen only for a fresh view, so recycled rows reuse their
			// holder. The view-type split above keeps the tag's holder class matched to this
			// branch.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.app_msg_list_item_normal, parent, false);
				holder = new EventItemViewHolder();
				EventItemViewHolder.bindViews(convertView, holder);
				convertView.setTag(holder);
			} else {
				holder = (EventItemViewHolder) convertView.getTag();
			}

			AppMsgItem item = (AppMsgItem) getItem(position);
			ItemViewBinder.bindItemView(context, holder, fieldReader, item);
			MessageItemBinder.bindItemView(context, holder, fieldReader, item);
			// Set after both binders, so this image is the one left on contactIcon.
			bindIcon(holder.contactIcon, item);
			break;
		case 1:
			PlanEmptyHolder emptyHolder;
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.plan_empty_item, parent, false);
				emptyHolder = new PlanEmptyHolder();
				emptyHolder.icon = (ContactIcon) convertView.findViewById(R.id.icon);
				emptyHolder.name = (TextView) convertView.findViewById(R.id.name);
				emptyHolder.add = (ImageView) convertView.findViewById(R.id.add);
				convertView.setTag(emptyHolder);
			} else {
				emptyHolder = (PlanEmptyHolder) convertView.getTag();
			}
			AppMsgItem item2 = (AppMsgItem) getItem(position);
			bindIcon(emptyHolder.icon, item2);
			
			String string = item2.getName();
			// A null name shows as empty text.
			emptyHolder.name.setText(string != null ? string : "");
			
			// The add button's visibility is set on every bind, so a recycled row never keeps
			// another row's state.
			if (owner.isAddVisible(item2)) {
				emptyHolder.add.setVisibility(View.VISIBLE);
			} else {
				emptyHolder.add.setVisibility(View.GONE);
			}
			break;
		}

		return convertView;
	}

	public void setItems(ArrayList<AppMsgItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// An unset or empty list counts as zero rows.
		return items != null && !items.isEmpty() ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the list is unset or empty; otherwise the position must be in range.
		return items != null && !items.isEmpty() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

}
