/*
 * Adds the checkbox that choice adapters show on group-type rows.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.CheckBox;

public final class GroupViewHolder extends BaseCheckHolder
{
    protected CheckBox checkBox;

    protected GroupViewHolder()
    {
    }
}
