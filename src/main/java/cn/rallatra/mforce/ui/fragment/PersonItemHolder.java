/*
 * Adds the mobile, org and position text views of a person row.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.TextView;

public class PersonItemHolder extends ItemHolder
{
    public TextView mobileView;
    public TextView orgView;
    public TextView positionView;

    protected PersonItemHolder() {
    }
}
