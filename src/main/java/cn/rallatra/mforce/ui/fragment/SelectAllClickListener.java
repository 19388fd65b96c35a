/*
 * Forwards a tap on the select-all control to the fragment's onSelectAllClicked, passing along the
 * tapped view.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;

final class SelectAllClickListener implements View.OnClickListener
{
    final ContactListFragment fragment;

    SelectAllClickListener(ContactListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        fragment.onSelectAllClicked(view);
    }
}
