/*
 * Notification list for one contact, built on the base notify widget with loader id 20035.
 * loadView resolves the contact id from the arguments before calling the base loadView, because
 * the base starts the loader there and onCreateLoader here builds a list loader from that id. The
 * same resolved id goes into the routed action on click and into clearNotify, which the base runs
 * on detach to mark the category's pending messages and then notify the app.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.extend.school.loader.NotifyListLoader;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.utils.ChatSender;
import cn.rallatra.mforce.widget.core.WidgetContext;

public class ContactNotifyListWidget extends NotifyLoaderWidget {

    /**
     * Resolved id; for role type 13 it may differ from the "contact_id" argument.
     */
    private String contactId2;
    private NotifyListLoader loader2;

    @Override
    protected final View loadView(View contentView, LayoutInflater inflater, ViewGroup container) {

        if (contentView == null) {
            final WidgetContext wc = getWidgetContext();
            final Bundle args = wc.getArgs();
            contactId2 = args.getString("contact_id");

            wc.getContext();
            UserInfo.getInstance().getUserId();
            // For role 13 (a parent), a pupil's id is replaced by his class, the org found for it.
            // Any other id stays: a class's own (its org is its grade).
            if (13 == UserRole.getRoleType()) {
                final Contact contact = Contact.findOrg(wc.getContext(), contactId2, UserInfo.getInstance().getUserId());
                if (contact != null && 11 == contact.getType()) {
                    contactId2 = contact.getContactId();
                }
            }

            // This must follow the id resolution, because base loadView calls initLoader, which
            // reaches onCreateLoader below.
            contentView = super.loadView(contentView, inflater, container);
        }

        return contentView;
    }

    @Override
    protected final int getLoaderId() {
        return 20035;
    }

    @Override
    protected final void clearNotify() {
        final WidgetContext widgetContext = getWidgetContext();
        int effectedRow = AppMessage.markPendingInCategory(widgetContext.getContext(),
                widgetContext.getAppId(), UserInfo.getInstance().getUserId(),
                contactId2, false);
        // Apps are notified only when some row changed. An exception from the notify is swallowed,
        // and the marks stay in place.
        if (effectedRow > 0) {
            try {
                ChatSender.notifyApps(new String[]{widgetContext.getAppId()});
            } catch (Exception e) {
            }
        }
    }


    @Override
    public void onClick(View v) {
        WidgetContext mainContext = getWidgetContext();
        Bundle extras = new Bundle();
        extras.putString("contact_id", contactId2);
        ActionRouter.runAction(getProperty(), mainContext, extras);
    }

    @Override
    public Loader<Integer> onCreateLoader(int loaderId, Bundle args) {
        Loader<Integer> loader = null;
        switch (loaderId) {
            case 20035:
                // The loader is built once with flag false; a later create request marks its
                // content changed and returns the same loader. Other ids fall through to the base.
                if (this.loader2 == null) {
                    final WidgetContext widgetContext = getWidgetContext();
                    this.loader2 = new NotifyListLoader(widgetContext.getContext(),
                            widgetContext.getAppId(), UserInfo.getInstance().getUserId(), contactId2, false);
                } else {
                    this.loader2.onContentChanged();
                }
                loader = this.loader2;
                break;

            default:
                loader = super.onCreateLoader(loaderId, args);
                break;
        }
        return loader;
    }


}
