/*
 * Holds the icon and name views of one member grid row; the byte constructor only calls the
 * private one.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.TextView;

import cn.rallatra.mforce.ui.view.ContactIcon;

final class ContactGridHolder
{
    protected ContactIcon icon;
    protected TextView nameView;

    private ContactGridHolder() {
    }

    ContactGridHolder(byte marker) {
        this();
    }
}
