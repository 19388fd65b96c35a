package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.ixdevan.sxyf.R;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.utils.ImageUtils2;
import cn.rallatra.mforce.widget.core.WidgetContext;

/**
 * A list of the user's contacts (people and groups); a tap runs the widget's action with the
 * contact ("contact_id", "contact_name"). Administrators also see empty groups.
 */
public class ContactListWidget extends PullListWidget {

    /** The request code of the action a contact opens. */
    static final int REQUEST_OPEN_CONTACT = 3046;

    private final ContactAdapter adapter = new ContactAdapter();

    protected boolean isAdminUser() {
        return false;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean isFooterEnabled() {
        return false;
    }

    @Override
    protected void loadOnShow() {
        super.loadOnShow();
        showContacts();
    }

    /** Reads the contacts and shows them. */
    protected void showContacts() {
        WidgetContext context = getWidgetContext();
        ArrayList<Contact> contacts = Contact.listByTypes(context.getContext(), UserInfo.getInstance().getUserId(),
                new int[]{1, 2}, null, !isAdminUser());
        adapter.contacts = contacts != null ? contacts : new ArrayList<Contact>();
        if (getListAdapter() != adapter) {
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        onLoadCompleted();
    }

    /** Runs the widget's action for the contact. */
    protected void openContact(Contact contact) {
        Bundle bundle = new Bundle();
        bundle.putString("contact_id", contact.getContactId());
        bundle.putString("contact_name", contact.getName());
        ActionRouter.runActionForResult(getProperty(), getWidgetContext(), bundle, REQUEST_OPEN_CONTACT);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Contact) {
            openContact((Contact) item);
        }
    }

    private final class ContactAdapter extends BaseAdapter {

        ArrayList<Contact> contacts = new ArrayList<Contact>();

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_contact_item, parent, false);
            }
            Contact contact = contacts.get(position);
            ((TextView) convertView.findViewById(R.id.name)).setText(contact.getName());
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.ic_app_msg_default);
            if (!StringUtils.isEmpty(contact.getAvatar())) {
                ImageUtils2.loadImage(icon, contact.getAvatar());
            }
            return convertView;
        }
    }
}
