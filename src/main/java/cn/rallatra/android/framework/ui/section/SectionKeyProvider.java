package cn.rallatra.android.framework.ui.section;

/**
 * Gives the section an item belongs to, from the item and its sort key. Items next to each other
 * in sort order with the same section key form one section.
 */
public interface SectionKeyProvider<T>
{

    String getSectionKey(T item, String sortKey);
}
