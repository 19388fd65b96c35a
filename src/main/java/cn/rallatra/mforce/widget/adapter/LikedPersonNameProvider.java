/*
 * Gives the liked-person grid each person's name; every data object must be a ContactItem, or the
 * cast throws ClassCastException.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.ui.view.NameProvider;

final class LikedPersonNameProvider implements NameProvider {
    LikedPersonNameProvider(
            PostFooterAdapter owner) {
        this.owner = owner;
    }

    @Override
    public String getDisplayName(Object data) {
        return ((ContactItem) data).getName();
    }

    final PostFooterAdapter owner;
}
