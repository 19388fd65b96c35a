/*
 * View cache for one WorkbenchListAdapter row, made in its createItemHolder; because one layout
 * serves every row, bindChild uses these views to switch between the close row, empty day
 * placeholders and real items.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.NotifyNumberView;

public final class WorkbenchGroupHolder extends StarredChildHolder {

    public WorkbenchGroupHolder(WorkbenchListAdapter owner) {
        super(owner);
        this.owner = owner;
    }

    /**
     * Filled in WorkbenchListAdapter.bindItemHolder. arrow and onlyTitle show only on the close
     * row.
     */
    public View arrow;
    public TextView emptyText;
    public View addButton;
    public TextView onlyTitle;
    
    public NotifyNumberView closeNotify;
    
    public View iconWrapper;
    final WorkbenchListAdapter owner;
}
