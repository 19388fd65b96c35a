/*
 * Supplies the row text for a choice list of CategoryEntry items: the entry's name, or an empty
 * string when the name is null.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;

import cn.rallatra.mforce.logic.store.CategoryEntry;
import cn.rallatra.mforce.ui.fragment.ChoiceAdapter;

final class ContactListAdapter extends ChoiceAdapter
{
    public ContactListAdapter(Context context)
    {
        super(context, true);
    }

    @Override
    protected final CharSequence getItemText(Object item)
    {
        String text = ((CategoryEntry)item).getName();

        return text != null ? text : "";
    }
}
