package cn.rallatra.android.framework.ui.grouping;

/**
 * First step of grouping a list: gives each item its sort key. The list is sorted by these keys,
 * and the status key is read from them.
 */
public interface ItemCategoryResolver<T>
{

    String getCategoryKey(T item);
}
