/*
 * Callbacks for a category list: edit one entry, or add a new one.
 */
package cn.rallatra.mforce.ui.view;

import cn.rallatra.mforce.logic.store.CategoryEntry;

public abstract interface ContactListListener
{
    public abstract boolean onEditItem(CategoryEntry categoryEntry);

    public abstract void onAddClick();
}
