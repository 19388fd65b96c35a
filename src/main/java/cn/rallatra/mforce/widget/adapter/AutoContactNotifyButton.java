/*
 * Notify button that falls back to the first contact queried for the current user when no contact
 * id arrives in the widget arguments. The chosen id is stored before the base attach runs, because
 * that attach starts loader 20036, and loader creation here reads the id. Clicks then route the
 * action with the same id.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.loader.ContactNotifyLoader;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactQuery2;
import cn.rallatra.mforce.widget.core.WidgetContext;

import java.util.ArrayList;

/**
 * 未指定联系人时自动取第一个联系人
 */
public class AutoContactNotifyButton extends NotifyButton {


    /**
     * These are this class's own loader and id, separate from the base class's private fields of
     * the same names. The onCreateLoader and onClick in this class read only these.
     */
    private ContactNotifyLoader loader;
    private String contactId;

    @Override
    protected final void attachView(View rootView) {
        final String contactId = getWidgetContext().getArgs().getString("contact_id");
        WidgetContext ctn = getWidgetContext();
        // With no "contact_id", the list is queried with the fixed argument 12 and the first entry
        // is taken. A null or empty list leaves the id null, so clicks do nothing.
        if (StringUtils.isEmpty(contactId)) {
            ArrayList<Contact> contactList = ContactQuery2.queryContacts(ctn.getContext(), UserInfo.getInstance().getUserId(),
                    12, UserInfo.getInstance().getUserId());
            if (contactList != null && !contactList.isEmpty()) {
                final Contact contact = contactList.get(0);
                this.contactId = contact.getContactId();
            }
        } else {
            this.contactId = contactId;
        }
        super.attachView(rootView);
    }


    @Override
    public void onClick(View v) {
        if (!StringUtils.isEmpty(contactId)) {
            WidgetContext mainContext = getWidgetContext();
            Bundle extras = new Bundle();
            extras.putString("contact_id", contactId);
            ActionRouter.runAction(getProperty(), mainContext, extras);
        }
    }

    @Override
    public Loader<Integer> onCreateLoader(int loaderId, Bundle args) {
        Loader<Integer> loader = null;
        switch (loaderId) {
            case 20036:
                final WidgetContext widgetContext = getWidgetContext();
                // The first call builds the loader with flag true. Later calls flag its content as
                // changed and hand back the same instance.
                if (this.loader == null) {
                    this.loader = new ContactNotifyLoader(widgetContext.getContext(),
                            widgetContext.getAppId(), UserInfo.getInstance().getUserId(), contactId, true);
                } else {
                    this.loader.onContentChanged();
                }
                loader = this.loader;
                break;

            default:
                loader = super.onCreateLoader(loaderId, args);
                break;
        }
        return loader;
    }


}
