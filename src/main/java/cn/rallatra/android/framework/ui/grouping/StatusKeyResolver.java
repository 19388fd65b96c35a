package cn.rallatra.android.framework.ui.grouping;

/**
 * Second step of grouping a list: reads an item's status key from its sort key.
 */
public interface StatusKeyResolver<T>
{

    String resolveStatusKey(T item, String sortKey);
}
