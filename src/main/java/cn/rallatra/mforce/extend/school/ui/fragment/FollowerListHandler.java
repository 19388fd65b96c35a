/*
 * Applies list updates for FollowerContactListFragment on the handler's looper: message 0 puts a
 * loaded list into the fragment's adapter, and message 1 sets the loading flag and starts the
 * fragment's loader.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

final class FollowerListHandler extends Handler {
	final FollowerContactListFragment fragment;
	
	FollowerListHandler(FollowerContactListFragment fragment) {
		this.fragment = fragment;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what) {
		// loaded items for the list
		case 0:
			// The raw cast accepts whatever list onItemsLoaded posted.
			ArrayList list = (ArrayList)msg.obj;
			this.fragment.listAdapter.setItems(list);
			this.fragment.listAdapter.notifyDataSetChanged();
			break;
		// contact data changed
		case 1:
			this.fragment.loadingFlag = Boolean.valueOf(true);
			this.fragment.listLoader.startLoading();
			break;
		}
	}
}
