/*
 * Content observer that passes each change notification for its URI to
 * NewMessageCountWidget.refreshCount, with the context, app id and user id captured at
 * construction.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

final class MessageCountObserver extends ContentObserver {

    private Handler handler;
    private Context context;
    private String appId, userId;
    final NewMessageCountWidget owner;

    public MessageCountObserver(NewMessageCountWidget widget, Context c, Handler handler, String appId, String userId) {
        // Passing the handler to super makes onChange run on that handler's thread.
        super(handler);
        this.owner = widget;
        context = c;
        this.handler = handler;
        this.appId = appId;
        this.userId = userId;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);

        owner.refreshCount(context, appId, userId);
    }

}
