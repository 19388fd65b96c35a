/*
 * Item helper for the app-message list that reports every item as not enabled, whatever the row.
 */
package cn.rallatra.mforce.widget.adapter;

public final class AppMsgListHelper extends BaseListHelper {

	final AppMsgListWidget owner;
	
	public AppMsgListHelper(AppMsgListWidget owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final boolean isItemEnabled() {
		return false;
	}

}
