/*
 * Person row holder with a vip badge view, set by the adapters for type-13 contacts.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.widget.ImageView;

import cn.rallatra.mforce.ui.fragment.PersonItemHolder;

public final class ContactItemHolder extends PersonItemHolder {

    public ImageView vipIcon;

    protected ContactItemHolder() {
    }
}
