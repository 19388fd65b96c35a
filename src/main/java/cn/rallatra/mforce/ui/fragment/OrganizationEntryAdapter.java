/*
 * Contact list adapter that draws each entry with the organization item layout. After the base
 * class builds a row, it sets the right margin of the row's arrow view to zero.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.store.Contact;
import cn.ixdevan.sxyf.R;

public final class OrganizationEntryAdapter extends BaseContactAdapter {

    public OrganizationEntryAdapter(Context context) {
        super(context);
    }

    @Override
    protected final int getLayoutForEntry(Contact contact) {
        return R.layout.contact_list_org_entry_item;
    }

    @Override
    protected final View createItemView(int position, Contact contact, ViewGroup parent) {
        View v = super.createItemView(position, contact, parent);
        View arrow = v.findViewById(R.id.arrow);
        // The cast requires the arrow's parent layout to give it margin params. The margin is
        // changed on the existing params object, so no new params are set.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)arrow.getLayoutParams();
        mlp.rightMargin = 0;
        
        return v;
    }
}
