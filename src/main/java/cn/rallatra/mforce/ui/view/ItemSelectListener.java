/*
 * Callback that receives a chosen CategoryEntry.
 */
package cn.rallatra.mforce.ui.view;

import cn.rallatra.mforce.logic.store.CategoryEntry;

public interface ItemSelectListener
{

    public abstract void onItemSelected(CategoryEntry categoryentry);
}
