/*
 * Notification list for a group, using loader id 20034 on the base notify widget. The "contact_id"
 * argument is looked up as an org. The found org's id drives the list loader, the click action and
 * clearNotify, and its name becomes the caption. The id has to be resolved before the base
 * loadView, which starts the loader through getLoaderId.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.extend.school.loader.NotifyListLoader;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.utils.ChatSender;
import cn.rallatra.mforce.widget.core.WidgetContext;

public class GroupNotifyListWidget extends NotifyLoaderWidget {

    private NotifyListLoader loader;
    /**
     * Stays null when no org is found for the argument id.
     */
    private String contactId3;

    @Override
    protected final View loadView(View contentView, LayoutInflater inflater, ViewGroup container) {

        if (contentView == null) {
            final WidgetContext wc = getWidgetContext();
            final Bundle args = wc.getArgs();
            String groupId = args.getString("contact_id");

            final Contact contact = Contact.findOrg(getWidgetContext().getContext(), groupId, UserInfo.getInstance().getUserId());
            String groupName = null;
            if (contact != null) {
                contactId3 = contact.getContactId();
                groupName = contact.getName();
            }

            contentView = super.loadView(contentView, inflater, container);
            // Set once the base view exists; an unknown group gives an empty caption.
            setCaption(groupName != null ? groupName : "");
        }

        return contentView;
    }


    @Override
    protected final int getLoaderId() {
        // Overrides the base id, so the base's initLoader, destroyLoader and onLoadFinished check
        // all use 20034.
        return 20034;
    }
    
    @Override
    protected final void clearNotify() {
        final WidgetContext widgetContext = getWidgetContext();
        // Passes true here, where the contact list widget passes false. Changed rows trigger an
        // app notify whose errors are ignored.
        int effectedRow = AppMessage.markPendingInCategory(widgetContext.getContext(),
                widgetContext.getAppId(), UserInfo.getInstance().getUserId(),
                contactId3, true);
        if (effectedRow > 0) {
            try {
                ChatSender.notifyApps(new String [] { widgetContext.getAppId() });
            } catch (Exception e) {}
        }
    }


    @Override
    public void onClick(View v) {
        WidgetContext mainContext = getWidgetContext();
        Bundle extras = new Bundle();
        extras.putString("contact_id", contactId3);
        ActionRouter.runAction(getProperty(), mainContext, extras);
    }

    @Override
    public Loader<Integer> onCreateLoader(int loaderId, Bundle args) {
        Loader<Integer> loader = null;
        switch (loaderId) {
            case 20034:
                final WidgetContext widgetContext = getWidgetContext();
                // One loader per widget: the first request builds it with flag true, and later
                // ones mark it changed. Unknown ids return null rather than reaching the base.
                if (this.loader == null) {
                    this.loader = new NotifyListLoader(widgetContext.getContext(),
                            widgetContext.getAppId(), UserInfo.getInstance().getUserId(),
                            contactId3, true);
                } else {
                    this.loader.onContentChanged();
                }
                loader = this.loader;
                break;

            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Integer> loader) {

    }


}
