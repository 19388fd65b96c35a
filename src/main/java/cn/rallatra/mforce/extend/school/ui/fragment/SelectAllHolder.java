/*
 * Holds the checkbox of the select-all row, checked while the fragment's selectAll is set.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.widget.CheckBox;

import cn.rallatra.mforce.ui.fragment.BaseViewHolder;

public final class SelectAllHolder extends BaseViewHolder {
    CheckBox checkBox;

    protected SelectAllHolder() {
    }
}
