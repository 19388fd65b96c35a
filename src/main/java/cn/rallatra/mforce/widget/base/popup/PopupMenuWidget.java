/*
 * Drives a popup menu. It pairs a PopupMenuAdapter with a MenuPopup anchored to a view, and
 * forwards each row click to a PopupMenuListener along with the clicked item. The items live in
 * the adapter: setItems appends, and clearItems or clear empties the list. show, dismiss, reset
 * and isShowing pass straight to the MenuPopup.
 */
package cn.rallatra.mforce.widget.base.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.rallatra.mforce.widget.common.popupmenu.MenuPopup;
import cn.rallatra.mforce.widget.common.popupmenu.OnMenuItemClickListener;
import cn.ixdevan.sxyf.R;

import java.util.List;

public class PopupMenuWidget<T> implements OnMenuItemClickListener {
	private PopupMenuAdapter<T> adapter;
	private MenuPopup popupMenu;
	private PopupMenuListener listener;
	
	public PopupMenuWidget(Context context, View anchorView, PopupMenuListener listener) {
		// createAdapter is called from the constructor, so a subclass override runs before the
		// subclass's own fields are initialized.
		this.adapter = createAdapter(context);
		Drawable mDrawable = context.getResources().getDrawable(R.drawable.bg_menu_list);
		this.popupMenu = new MenuPopup(context, adapter, anchorView, this, mDrawable);
		this.listener = listener;
		popupMenu.setAnimationStyle(R.style.popup_menu_anim);
	}

	protected PopupMenuAdapter<T> createAdapter(Context context) {
		return new PopupMenuAdapter<T>(context);
	}
	
	public final void show() {
		popupMenu.show();
	}
	
	@Override
	public final void onMenuItemClick(int position) {
		// Passes the position from the popup to the adapter; a null listener throws here.
		this.listener.onItemClick(this, position, adapter.getItem(position));
	}
	
	public final void setItems(List<T> items) {
		// Appends to the current items; clearing first gives a full replacement.
		adapter.addItems(items);
		adapter.notifyDataSetChanged();
	}
	
	public final void clearItems(boolean refresh) {
		adapter.clearItems();
		// With refresh false, a showing popup keeps its old rows until the adapter is next
		// notified.
		if (refresh) {
			adapter.notifyDataSetChanged();
		}
	}

	public final T getItem(int position) {
		return this.adapter.getItem(position);
	}

	public final boolean isShowing() {
		return this.popupMenu.isShowing();
	}
	
	public final void dismiss() {
		popupMenu.dismiss();
	}
	
	public final void reset() {
		popupMenu.reset();
	}
	
	public final void clear() {
		clearItems(true);
	}

}
