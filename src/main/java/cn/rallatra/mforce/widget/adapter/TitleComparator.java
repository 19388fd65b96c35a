/*
 * Orders message items by title with String.compareTo, which is lexicographic and case-sensitive.
 */
package cn.rallatra.mforce.widget.adapter;

import java.util.Comparator;

import cn.rallatra.mforce.logic.loader.AppMsgItem;

public final class TitleComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		return ((AppMsgItem) lhs).getTitle().compareTo(((AppMsgItem) rhs).getTitle());
	}

}
