package cn.rallatra.mforce.extend.school.ui.fragment;

import cn.rallatra.mforce.extend.school.report.ContactActive;

import java.util.Comparator;

/**
 * Orders the classes of the activation rank by their number of activated accounts, most first:
 * the order of classes whose shares are equal.
 */
final class SecondaryOrderComparator implements Comparator<ContactActive> {

    @Override
    public int compare(ContactActive first, ContactActive second) {
        return second.getActiveCount() - first.getActiveCount();
    }
}
