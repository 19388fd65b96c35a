/*
 * A BaseAdapter for popup menu rows. It keeps its items in its own list, which starts empty, and
 * appends to it through addItems. getView inflates popup_menu_list_item once per row, caches the
 * title view in a PopupMenuItemHolder tag, and reuses it when a row is recycled. bindView then
 * writes the item's string form into the title.
 */
package cn.rallatra.mforce.widget.base.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuAdapter<T> extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<T> items;

	public PopupMenuAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList<T>();
		this.inflater = LayoutInflater.from(context);
	}
	
	public final void clearItems() {
		items.clear();
	}
	
	public final void addItems(List<T> items) {
		// Appends rather than replaces; clearItems must come first to replace the contents.
		this.items.addAll(items);
	}
	
	@Override
	public int getCount() {
		return items != null ? this.items.size() : 0;
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id -1, so ids cannot tell rows apart.
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PopupMenuItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.popup_menu_list_item, parent, false);
			holder = new PopupMenuItemHolder();
			convertView.setTag(holder);
			holder.title = (TextView) convertView.findViewById(R.id.title);
		} else {
			// A recycled row must have been created by this method, because its tag is read back
			// as a PopupMenuItemHolder.
			holder = (PopupMenuItemHolder) convertView.getTag();
		}
		bindView(holder, position);
		return convertView;
	}

	/**
	 * Shows the item's text; subclasses may show more.
	 */
	protected void bindView(PopupMenuItemHolder holder, int position) {
		// String.valueOf turns a null item into the text "null" rather than throwing.
		holder.title.setText(String.valueOf(getItem(position)));
	}
}
