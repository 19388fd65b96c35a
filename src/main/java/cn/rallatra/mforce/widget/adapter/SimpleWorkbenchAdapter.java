/*
 * Item helper for WorkbenchListFragment that enables no items. In empty mode, which
 * createItemHelper sets when another user's workbench is shown, every item gets category 1;
 * otherwise the inherited category is used.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.AppMsgItem;

final class SimpleWorkbenchAdapter extends ItemDataAdapter {
   
    
    private boolean isEmptyMode;

    public final void setEmptyMode(boolean isEmptyMode) {
        this.isEmptyMode = isEmptyMode;
    }

    SimpleWorkbenchAdapter(WorkbenchListFragment owner) {
        super();
        this.owner = owner;

    }

    @Override
    public final int getItemType(Object item) {
        return getItemCategory((AppMsgItem) item);
    }

    @Override
    public final boolean isItemEnabled() {
        return false;
    }

    @Override
    public final int getItemCategory(AppMsgItem item) {
        return isEmptyMode ? 1 : super.getItemCategory(item);
    }
    
    final WorkbenchListFragment owner;
}
