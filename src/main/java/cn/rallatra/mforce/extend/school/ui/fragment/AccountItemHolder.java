/*
 * Row holder for AccountItemAdapter that adds the follow button to the views ContactViewHolder
 * keeps.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.widget.Button;

public final class AccountItemHolder extends ContactViewHolder {
    final AccountItemAdapter adapter2;
    public Button followButton;

    public AccountItemHolder(AccountItemAdapter adpater) {
        super(adpater);
        this.adapter2 = adpater;
    }
}
