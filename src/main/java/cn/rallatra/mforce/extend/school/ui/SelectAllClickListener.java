/*
 * Toggles the select-all header. Turning it on adds every id in allIds to selectedIds without
 * duplicates. Turning it off clears selectedIds completely, including ids picked by hand that are
 * not in allIds. After either change, it refreshes the list through updateCountText, sets the
 * header text, notifies the unwrapped adapter and syncs the check box.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

final class SelectAllClickListener implements View.OnClickListener {
    final ContactSelectFragment owner;

    SelectAllClickListener(ContactSelectFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Flips the stored flag instead of reading the check box. updateCountText may then
        // recompute it; if allIds is null, the flag stays as flipped.
        owner.allSelected = !owner.allSelected;
        if (owner.allSelected) {

            if (owner.selectedIds == null) {
                owner.selectedIds = new ArrayList<String>();
            }
            if (owner.allIds != null) {
                for (String id : owner.allIds) {
                    if (!owner.selectedIds.contains(id)) {
                        owner.selectedIds.add(id);
                    }
                }
            }
            owner.updateCountText();
            owner.selectAllText.setText(R.string.unselect_all);

        } else {

            if (owner.selectedIds != null) {
                owner.selectedIds.clear();
            }
            owner.updateCountText();
            owner.selectAllText.setText(R.string.select_all);
        }

        ListAdapter adapter = owner.getHost().getAdapter();

        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }

        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
        // The check box follows the flag as it stands after updateCountText.
        owner.selectAllCheck.setChecked(owner.allSelected);
    }
}
