/*
 * Gives the content, icon and title strings for a list item.
 */
package cn.rallatra.mforce.ui.fragment;

public interface ItemFormatter<T> {
    String getContent(T item);
    
    String getIcon(T item);
    
    String getTitle(T item);
}
