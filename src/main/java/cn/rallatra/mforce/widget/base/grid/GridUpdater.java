package cn.rallatra.mforce.widget.base.grid;

import cn.rallatra.mforce.widget.common.membergrid.MemberGridAdapter;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

/**
 * Redraws a grid after its adapter's items changed.
 */
public final class GridUpdater {
    private final MemberGridView grid;
    private final MemberGridAdapter adapter;

    public GridUpdater(MemberGridView grid, MemberGridAdapter adapter) {
        this.grid = grid;
        this.adapter = adapter;
    }

    public void update() {
        if (grid.getMemberAdapter() == adapter) {
            grid.refresh();
        }
    }
}
