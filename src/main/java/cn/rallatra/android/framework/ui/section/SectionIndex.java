package cn.rallatra.android.framework.ui.section;

import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

/**
 * The sections of a sorted list: for each, its key, its title (null for none), the position of
 * its first item and its item count.
 */
public final class SectionIndex implements SectionIndexer
{

    private final List<String> keys = new ArrayList<String>();

    private final List<String> titles = new ArrayList<String>();

    private final List<Integer> starts = new ArrayList<Integer>();

    private int itemCount;

    void addItem(String key, String title)
    {
        int last = keys.size() - 1;
        if (last < 0 || !key.equals(keys.get(last))) {
            keys.add(key);
            titles.add(title);
            starts.add(itemCount);
        }
        itemCount++;
    }

    /**
     * The number of sections.
     */
    public int getCount()
    {
        return keys.size();
    }

    public String getKey(int section)
    {
        return keys.get(section);
    }

    public String getTitle(int section)
    {
        return titles.get(section);
    }

    /**
     * The number of items in the section.
     */
    public int getSize(int section)
    {
        int end = section + 1 < starts.size() ? starts.get(section + 1) : itemCount;
        return end - starts.get(section);
    }

    /**
     * The titles of the sections, for a fast-scroll index.
     */
    @Override
    public Object[] getSections()
    {
        return titles.toArray();
    }

    /**
     * The position of the section's first item; sections past the last give the item count.
     */
    @Override
    public int getPositionForSection(int section)
    {
        if (section < 0) {
            return 0;
        }
        return section < starts.size() ? starts.get(section) : itemCount;
    }

    /**
     * The section the item at position lies in.
     */
    @Override
    public int getSectionForPosition(int position)
    {
        int section = 0;
        while (section + 1 < starts.size() && starts.get(section + 1) <= position) {
            section++;
        }
        return section;
    }
}
