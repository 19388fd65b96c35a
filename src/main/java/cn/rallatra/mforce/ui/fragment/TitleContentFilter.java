/*
 * Search filter for AppListAdapter. Android's Filter runs performFiltering on a worker thread and
 * publishResults on the UI thread. Matching reads the adapter's allItems, and publishing either
 * restores that full list or shows the matches.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.Filter;

import cn.rallatra.mforce.logic.model.SchoolEntityInfo;

import java.util.ArrayList;
import java.util.List;

final class TitleContentFilter extends Filter {
    final AppListAdapter adapter;
    
    TitleContentFilter(AppListAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    protected FilterResults performFiltering(CharSequence searchText) {
        FilterResults results = new FilterResults();
        
        // Empty text gives null values, which publishResults takes as a request to restore the
        // full list.
        if (searchText.length() <= 0) {
            results.values = null;
            results.count = 0;
        } else {
            List<SchoolEntityInfo> found = new ArrayList<SchoolEntityInfo>();
            results.values = found;
            
            if (adapter.allItems != null && !adapter.allItems.isEmpty()) {
                for (SchoolEntityInfo note : adapter.allItems) {
                    // Only items whose code is TITLE_CONTENT_ITEM are checked, and the text must
                    // appear, case-sensitively, within getIcon().
                    if (!"TITLE_CONTENT_ITEM".equals(note.getCode())) {
                        continue;
                    }
                    
                    String text = note.getIcon();
                    
                    if (text != null && text.contains(searchText)) {
                        found.add(note);
                    }
                }
            }
            results.count = found.size();
        }
        
        return results;
    }
    
    @Override
    protected void publishResults(CharSequence searchText, FilterResults results) {
        @SuppressWarnings("unchecked")
        List<SchoolEntityInfo> filtered = (List<SchoolEntityInfo>) results.values;
        
        // Empties the list published by the previous filtering before it is replaced.
        if (adapter.filteredItems != null) {
            adapter.filteredItems.clear();
        }
        
        if (filtered == null) {
            adapter.setItems(adapter.allItems);
        } else {
            adapter.setFilteredItems(filtered);
        }
        
        // This runs after either branch, so the list view redraws whether it now shows matches or
        // the full list.
        adapter.notifyDataSetChanged();
    }
}
