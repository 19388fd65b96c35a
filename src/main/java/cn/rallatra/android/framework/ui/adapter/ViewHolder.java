package cn.rallatra.android.framework.ui.adapter;

/**
 * The views of one list row, found once when the row is made and kept in its tag.
 */
public interface ViewHolder
{
}
