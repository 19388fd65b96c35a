package cn.rallatra.mforce.extend.school.ui.fragment;

import cn.rallatra.mforce.extend.school.report.ContactActive;

import java.util.Comparator;

/**
 * Orders the classes of the activation rank by their share of activated accounts, highest first;
 * a class without accounts comes last.
 */
final class PrimaryOrderComparator implements Comparator<ContactActive> {

    private static double rate(ContactActive active) {
        return active.getTotalCount() > 0 ? (double) active.getActiveCount() / active.getTotalCount() : -1;
    }

    @Override
    public int compare(ContactActive first, ContactActive second) {
        return Double.compare(rate(second), rate(first));
    }
}
