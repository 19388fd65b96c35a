package cn.rallatra.android.framework.ui.grouping;

/**
 * Last step of grouping a list: names the group an item goes to, from its status key (and its
 * sort key).
 */
public interface CategoryKeyResolver<T>
{

    String resolveCategoryKey(T item, String statusKey, String sortKey);
}
