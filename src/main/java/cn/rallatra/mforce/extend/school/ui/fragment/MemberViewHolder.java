/*
 * Caches one member row's icon, name, position and flower views; ContactListAdapter.getView stores
 * it as the row's tag for reuse.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.ContactIcon;

final class MemberViewHolder {

    final ContactListAdapter adapter;
    ContactIcon icon;
    TextView nameView;
    TextView positionView;
    ImageView flowerCountView;

    MemberViewHolder(ContactListAdapter adapter) {
        this.adapter = adapter;
    }

}
