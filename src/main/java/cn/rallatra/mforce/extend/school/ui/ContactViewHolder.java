/*
 * Adds a selection check box and a VIP badge to the person row holder; initItemViews fills both.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.widget.CheckBox;
import android.widget.ImageView;

import cn.rallatra.mforce.ui.fragment.PersonItemHolder;

public final class ContactViewHolder extends PersonItemHolder {
    protected CheckBox checkBox2;
    protected ImageView imageView;

    protected ContactViewHolder() {}
}
