/*
 * Caches the title and count views of the close-group child row;
 * WorkbenchExpandableAdapter.buildChildView creates it and stores it as the row's view tag.
 */
package cn.rallatra.mforce.widget.adapter;

import android.widget.TextView;

import cn.rallatra.mforce.ui.view.NotifyNumberView;

/**
 * <关闭分组条目的 Holder>
 */
public final class CloseButtonHolder {

    /**
     * <构造函数>
     */
    public CloseButtonHolder(WorkbenchExpandableAdapter owner) {
        this.owner = owner;
    }

    public TextView keyText;
    public NotifyNumberView notifyNumber;

    final WorkbenchExpandableAdapter owner;
}
