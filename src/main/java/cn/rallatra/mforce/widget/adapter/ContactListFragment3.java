/*
 * Lists the contacts the current user may open, choosing the query by role. Admins get the list
 * from Contact.listType11WithType12Children, and others get listWithRelation with relations "1"
 * and "2" for their role type. A single result skips the list and opens that contact directly.
 * Tapping a row runs the configured action with the contact's id and name under request code 3046,
 * and a successful result closes the widget context.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.widget.core.WidgetContext;

import java.util.ArrayList;

public class ContactListFragment3 extends ContactListWidget {
    @Override
    protected final boolean isAdminUser() {
        return UserRole.isAdmin(getWidgetContext().getContext(), UserInfo.getInstance().getUserId());
    }

    @Override
    protected final void showContacts() {
        ArrayList contacts;
        WidgetContext widgetContext = getWidgetContext();
        if (isAdminUser()) {
            contacts = Contact.listType11WithType12Children(widgetContext.getContext(), UserInfo.getInstance().getUserId());
        } else {
            Context context = widgetContext.getContext();
            String userId = UserInfo.getInstance().getUserId();
            contacts = Contact.listWithRelation(context, userId, new String[]{"1", "2"}, UserRole.getRoleType());
        }
        // a single contact is opened right away
        if (contacts != null && contacts.size() == 1) {
            Contact contact = (Contact) contacts.get(0);
            if (contact != null) {
                // postAtFrontOfQueue on a Handler bound to the calling thread's looper runs the
                // task ahead of pending messages, after showContacts returns. A null single entry
                // still returns without showing the list.
                new Handler().postAtFrontOfQueue(new SingleContactTask(this, contact));
                return;
            }
            return;
        }
        super.showContacts();
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // 3046 is the code onItemClick uses, so this handles the return from a contact's
            // action; a non-OK result leaves the widget open.
            case 3046:
                if (resultCode == Activity.RESULT_OK) {
                    ActionRouter.closeContext(getWidgetContext());
                    return;
                }
                return;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                return;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // Header rows are skipped. With one header, position 0 gives 0 - 1 = -1 and is ignored,
        // while position 1 maps to the first contact.
        if (!(adapterView instanceof ListView) || i - ((ListView) adapterView).getHeaderViewsCount() >= 0) {
            Contact contact = (Contact) adapterView.getItemAtPosition(i);
            if (contact != null) {
                Bundle bundle = new Bundle();
                bundle.putString("contact_id", contact.getContactId());
                bundle.putString("contact_name", contact.getName());
                ActionRouter.runActionForResult(getProperty(), getWidgetContext(), bundle, 3046);
            }
        }
    }
}
