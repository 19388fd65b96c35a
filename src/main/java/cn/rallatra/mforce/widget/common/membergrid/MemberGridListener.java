package cn.rallatra.mforce.widget.common.membergrid;

import android.view.View;

/**
 * Told of a tap in a member grid: action 0 is the add cell, 1 the remove cell, otherwise the
 * adapter's item type of the tapped item (2 for members).
 */
public interface MemberGridListener {

    /**
     * @return true when the tap was handled
     */
    boolean onMemberAction(MemberGridView grid, int action, View view, Object item);
}
