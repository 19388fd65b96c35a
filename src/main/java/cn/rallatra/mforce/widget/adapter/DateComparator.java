/*
 * Orders message items by their date text using String.compareTo, so the order is lexicographic on
 * that text rather than on a parsed date.
 */
package cn.rallatra.mforce.widget.adapter;

import java.util.Comparator;

import cn.rallatra.mforce.logic.loader.AppMsgItem;

public final class DateComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		return ((AppMsgItem) lhs).getDateText().compareTo(
				((AppMsgItem) rhs).getDateText());
	}

}
