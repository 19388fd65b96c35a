/*
 * Orders message groups by their header sort key in ascending string order; the package-visible
 * constructor takes an ignored byte.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.AppMsgGroup;

import java.util.Comparator;

final class SortKeyComparator implements Comparator {
    private SortKeyComparator() {
    }

    SortKeyComparator(byte unused) {
        this();
    }

    @Override
    public final int compare(Object src, Object dest) {
        AppMsgGroup msgGroup = (AppMsgGroup)src;
        AppMsgGroup appMsgGroup1 = (AppMsgGroup)dest;
        return msgGroup.getHeader().getSortKey().compareTo(appMsgGroup1.getHeader().getSortKey());
    }
}
