package cn.rallatra.mforce.ui.adapter;

import android.content.Context;

import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.ui.ContactLoader;
import cn.rallatra.mforce.ui.view.MessageListener;

/**
 * The listener of a feed row's replies (FootListAdapter): it keeps the contacts of the user that
 * the adapter was built for, by whom the replies are named.
 */
final class ItemClickHandler implements MessageListener<AppMessage> {
    final FootListAdapter adapter;
    private final Context context;
    private final ContactLoader contacts;

    ItemClickHandler(FootListAdapter adapter, String userId, Context context) {
        this.adapter = adapter;
        this.context = context;
        this.contacts = ContactLoader.getInstance(context, userId);
    }
}
