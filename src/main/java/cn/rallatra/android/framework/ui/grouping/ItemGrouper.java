package cn.rallatra.android.framework.ui.grouping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups a list of items in place.
 */
public final class ItemGrouper
{

    private ItemGrouper()
    {
    }

    /**
     * Sorts the items by the sort keys that sortKeys gives (ties keep their order), names each
     * item's group through its status key, and refills list with each group's name (a String)
     * followed by its items, the groups in the order their first items come in.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> void groupItems(List list, ItemCategoryResolver<T> sortKeys,
            StatusKeyResolver<T> statusKeys, CategoryKeyResolver<T> categoryKeys)
    {
        List<Object[]> keyed = new ArrayList<Object[]>(list.size());
        for (Object item : list) {
            keyed.add(new Object[] {item, sortKeys.getCategoryKey((T) item)});
        }
        Collections.sort(keyed, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b)
            {
                return ((String) a[1]).compareTo((String) b[1]);
            }
        });
        Map<String, List<Object>> groups = new LinkedHashMap<String, List<Object>>();
        for (Object[] entry : keyed) {
            T item = (T) entry[0];
            String sortKey = (String) entry[1];
            String statusKey = statusKeys.resolveStatusKey(item, sortKey);
            String category = categoryKeys.resolveCategoryKey(item, statusKey, sortKey);
            List<Object> group = groups.get(category);
            if (group == null) {
                group = new ArrayList<Object>();
                groups.put(category, group);
            }
            group.add(item);
        }
        list.clear();
        for (Map.Entry<String, List<Object>> group : groups.entrySet()) {
            list.add(group.getKey());
            list.addAll(group.getValue());
        }
    }
}
