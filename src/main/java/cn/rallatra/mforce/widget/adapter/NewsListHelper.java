/*
 * List helper for NewsList that gives every item the same empty key and makes no item selectable.
 */
package cn.rallatra.mforce.widget.adapter;

final class NewsListHelper extends BaseListHelper {
	
	private final NewsList owner;
	
	NewsListHelper(NewsList owner) {
		this.owner = owner;
	}

	@Override
	public final String getItemKey(Object item) {
		return "";
	}

	@Override
	public final boolean isSelectable() {
		return false;
	}
}
