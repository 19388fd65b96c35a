package cn.rallatra.mforce.widget.base.grid;

import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

/**
 * Decides whether a grid offers its add cell: a grid for a single member offers it only while it
 * is empty.
 */
public final class GridFilter {
    private final boolean single;
    private final MemberGridView grid;

    public GridFilter(boolean single, MemberGridView grid) {
        this.single = single;
        this.grid = grid;
    }

    public boolean allowsAdd() {
        return !single || grid.getItemCount() == 0;
    }
}
