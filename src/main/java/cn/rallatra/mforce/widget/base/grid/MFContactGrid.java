package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.util.AttributeSet;

import cn.rallatra.mforce.widget.common.membergrid.MemberGridAdapter;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

/**
 * The member grid of a group or class: contacts with add and remove cells.
 */
public class MFContactGrid extends MemberGridView {

    public MFContactGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragHelper(GridDragHelper helper) {
        helper.attach();
    }

    /**
     * True when the grid shows this adapter.
     */
    public static boolean isAdapterAttached(MFContactGrid grid, MemberGridAdapter adapter) {
        return grid.getMemberAdapter() == adapter;
    }

    /**
     * True while the grid shows this adapter and is removing members.
     */
    public static boolean isLocked(MFContactGrid grid, MemberGridAdapter adapter) {
        return isAdapterAttached(grid, adapter) && grid.isRemoving();
    }
}
