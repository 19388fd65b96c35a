/*
 * Adds the checkbox that choice adapters show on person-type rows.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.CheckBox;

public final class ContactViewHolder2 extends PersonItemHolder
{
    protected CheckBox checkBox3;

    protected ContactViewHolder2()
    {
    }
}
