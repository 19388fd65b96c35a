package cn.rallatra.android.framework.ui.section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts a list into sections.
 */
public final class SectionHelper
{

    private SectionHelper()
    {
    }

    /**
     * Sorts items in place by their sort keys (ties keep their order) and returns the sections
     * they then form: a new section starts wherever the section key changes, titled by the
     * title provider from its first item.
     */
    public static <T> SectionIndex buildIndex(List<T> items, SortKeyProvider<T> sortKeys,
            SectionKeyProvider<T> sectionKeys, SectionTitleProvider<T> titles)
    {
        SectionIndex index = new SectionIndex();
        if (items == null || items.isEmpty()) {
            return index;
        }
        List<Keyed<T>> keyed = new ArrayList<Keyed<T>>(items.size());
        for (T item : items) {
            keyed.add(new Keyed<T>(item, sortKeys.getSortKey(item)));
        }
        Collections.sort(keyed, new Comparator<Keyed<T>>() {
            @Override
            public int compare(Keyed<T> a, Keyed<T> b)
            {
                return a.sortKey.compareTo(b.sortKey);
            }
        });
        String lastKey = null;
        for (int i = 0; i < keyed.size(); i++) {
            Keyed<T> entry = keyed.get(i);
            items.set(i, entry.item);
            String key = sectionKeys.getSectionKey(entry.item, entry.sortKey);
            String title = null;
            if (!key.equals(lastKey)) {
                title = titles.getSectionTitle(entry.item, entry.sortKey, key);
                lastKey = key;
            }
            index.addItem(key, title);
        }
        return index;
    }

    private static final class Keyed<T>
    {

        final T item;

        final String sortKey;

        Keyed(T item, String sortKey)
        {
            this.item = item;
            this.sortKey = sortKey;
        }
    }
}
