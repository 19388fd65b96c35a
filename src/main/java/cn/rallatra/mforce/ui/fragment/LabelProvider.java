package cn.rallatra.mforce.ui.fragment;

/**
 * Gives the text a list row shows for an item.
 */
public interface LabelProvider {

    String getItemText(Object item);
}
