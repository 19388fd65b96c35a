/*
 * Adapter for SchoolEntityInfo items that a search can narrow. setItems records the full list in
 * allItems. TitleContentFilter shows its matches through setFilteredItems, so when the search text
 * is empty it can hand allItems back to setItems.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import cn.rallatra.mforce.logic.model.SchoolEntityInfo;
import cn.rallatra.mforce.ui.adapter.SimpleListAdapter;

import java.util.List;

public final class AppListAdapter extends SimpleListAdapter implements Filterable {
	List<? extends SchoolEntityInfo> allItems;
	List<? extends SchoolEntityInfo> filteredItems;
	private TitleContentFilter titleFilter;
	
	public AppListAdapter(Context context, String userId) {
		super(context, userId);
	}
	
	@Override
	public void setItems(List<? extends SchoolEntityInfo> apps) {
		super.setItems(apps);
		allItems = apps;
	}
	
	/**
	 * Creates the filter on first use; later calls, including getFilter, return that same
	 * instance.
	 */
	public TitleContentFilter getTitleFilter() {
		if (titleFilter == null) {
			titleFilter = new TitleContentFilter(this);
		}
		return titleFilter;
	}
	
	@Override
	public Filter getFilter() {
		return getTitleFilter();
	}
	
	// shows filter results without replacing the unfiltered list
	void setFilteredItems(List<? extends SchoolEntityInfo> apps) {
		filteredItems = apps;
		super.setItems(apps);
	}
}
