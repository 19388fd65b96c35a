package cn.rallatra.mforce.widget.base.popup;

/**
 * Told which item of a PopupMenuWidget was picked.
 */
public interface PopupMenuListener {

    void onItemClick(PopupMenuWidget<?> menu, int position, Object item);
}
