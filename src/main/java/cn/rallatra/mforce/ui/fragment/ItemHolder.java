/*
 * Shared view references of one contact row, filled by the inflate helpers and stored as the row's
 * tag.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.ContactIcon;

public class ItemHolder
{
    public ContactIcon iconView;
    public TextView nameView;
    public CheckBox checkBox;
    public View rootView;

    protected ItemHolder() {
    }
}
