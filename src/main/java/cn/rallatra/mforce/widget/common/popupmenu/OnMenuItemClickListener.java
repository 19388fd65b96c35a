package cn.rallatra.mforce.widget.common.popupmenu;

/**
 * Told which row of a MenuPopup was tapped.
 */
public interface OnMenuItemClickListener {

    void onMenuItemClick(int position);
}
