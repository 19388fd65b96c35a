/*
 * Shows a form widget only to certain users. On the first load it hides the widget (8 is
 * View.GONE) and makes it visible (0 is View.VISIBLE) when the current user is an admin or
 * Contact.hasContact, called with the user id in both positions, returns true. A reused view skips
 * the check.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.Contact;

public class ConditionalVisibilityWidget extends BaseFormWidget {
    @Override
    protected final View loadView(View view, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        if (view == null) {
            view = super.loadView(view, layoutInflater, viewGroup);
            setWidgetVisibility(8);
            Context context = view.getContext();
            getWidgetContext();
            String userId = UserInfo.getInstance().getUserId();
            if (UserRole.isAdmin(context, userId)) {
                setWidgetVisibility(0);
            } else if (Contact.hasContact(context, userId, userId)) {
                setWidgetVisibility(0);
            }
        }
        return view;
    }
}
