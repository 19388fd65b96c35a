package cn.rallatra.mforce.widget.base.grid;

import android.view.View;
import android.widget.AdapterView;

import cn.rallatra.mforce.widget.common.membergrid.MemberGridAdapter;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

/**
 * Wires a member grid to its listener and lets a long press on a member start removing.
 */
public final class GridDragHelper implements AdapterView.OnItemLongClickListener {
    private final MemberGridView grid;
    private final MemberGridAdapter adapter;

    public GridDragHelper(MemberGridView grid, MemberGridAdapter adapter, MemberGridListener listener) {
        this.grid = grid;
        this.adapter = adapter;
        grid.setMemberGridListener(listener);
    }

    void attach() {
        grid.setOnItemLongClickListener(this);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (grid.getMemberAdapter() != adapter || grid.isRemoving() || parent.getItemAtPosition(position) == null) {
            return false;
        }
        grid.setRemoving(true);
        return true;
    }
}
