package cn.rallatra.mforce.ui.fragment;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders app ids by their apps' sort value (ascending, as a number), then by their group's icon,
 * so that the apps of one group stay together.
 */
final class AppSortComparator implements Comparator<String> {
    private final HashMap<String, String> sorts;
    private final HashMap<String, String> icons;

    AppSortComparator(HashMap<String, String> sorts, HashMap<String, String> icons) {
        this.sorts = sorts;
        this.icons = icons;
    }

    @Override
    public int compare(String left, String right) {
        int bySort = Long.compare(number(sorts.get(left)), number(sorts.get(right)));
        if (bySort != 0) {
            return bySort;
        }
        String leftIcon = icons.get(left);
        String rightIcon = icons.get(right);
        if (leftIcon == null || rightIcon == null) {
            return leftIcon == null ? (rightIcon == null ? 0 : 1) : -1;
        }
        return leftIcon.compareTo(rightIcon);
    }

    private static long number(String value) {
        try {
            return value != null ? Long.parseLong(value.trim()) : Long.MAX_VALUE;
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }
}
