package cn.rallatra.android.framework.ui.section;

/**
 * Gives each item the key a sectioned list is sorted by; keys compare as strings.
 */
public interface SortKeyProvider<T>
{

    String getSortKey(T item);
}
