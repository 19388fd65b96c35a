/*
 * A contact selection adapter that reports its rows as checkable and without an arrow. Each row's
 * checkbox state comes from a list of checked ids that the owning fragment supplies, and contacts
 * are matched by mobile number, not by contact id.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Context;

import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.utils.ViewUtils;

import java.util.ArrayList;

public final class MemberSelectAdapter extends ContactSelectionAdapter {

    private ArrayList<String> checkedIds;

    public MemberSelectAdapter(Context context, int defaultIconResourceId) {
        super(context, null, defaultIconResourceId);
    }

    @Override
    protected final void setItemBackground(ViewHolder vh, int position, int count) {
        ViewUtils.setItemBackground(vh.itemView, position, count);
    }

    @Override
    public final void bindContact(ViewHolder vh, Contact contact, int defaultIconResourceId) {
        super.bindContact(vh, contact, defaultIconResourceId);
        String id = contact.getMobile();
        // A null checked list leaves every checkbox cleared. Both branches set the state
        // explicitly because rows are recycled and would otherwise keep an old check.
        if (checkedIds != null && checkedIds.contains(id)) {
            vh.checkBox.setChecked(true);
        } else {
            vh.checkBox.setChecked(false);
        }
    }

    @Override
    protected final boolean isCheckable() {
        return true;
    }

    @Override
    protected final boolean isArrowVisible() {
        return false;
    }

    public final void setCheckedIds(ArrayList<String> checkedIds) {
        this.checkedIds = checkedIds;
    }

}
