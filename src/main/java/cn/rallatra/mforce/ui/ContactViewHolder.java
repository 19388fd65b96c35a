/*
 * Person row holder with a vip icon slot, filled only for type-13 rows.
 */
package cn.rallatra.mforce.ui;

import android.widget.ImageView;

import cn.rallatra.mforce.ui.fragment.PersonItemHolder;

public final class ContactViewHolder extends PersonItemHolder {
    public ImageView vipIcon;

    protected ContactViewHolder() {}
}
