package cn.rallatra.mforce.widget.adapter;

import android.database.ContentObserver;
import android.os.Handler;

import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.widget.core.WidgetContext;

/**
 * Reloads an ItemGroupListFragment's groups whenever the page's message changes in the store.
 */
final class ItemGroupAdapter extends ContentObserver {
    private final WidgetContext context;
    private final ItemGroupListFragment owner;

    ItemGroupAdapter(WidgetContext context, ItemGroupListFragment owner) {
        super(new Handler());
        this.context = context;
        this.owner = owner;
    }

    void load() {
        ActionRouter.registerObserver(context, MessageUris.getUri(context.getAppId(), context.getMsgId()),
                true, this);
    }

    void release() {
        ActionRouter.unregisterObserver(context, this);
    }

    @Override
    public void onChange(boolean selfChange) {
        if (!ActionRouter.isInvalid(owner.getWidgetContext())) {
            ActionRouter.restartLoader(context, 20002);
        }
    }
}
