/*
 * Shows a contact's details with a chat button and opens chats from it. newInstance packs the
 * contact identity into the arguments through setContactArgs, and the two overrides below add the
 * chat button and the property rows. Tapping the chat button starts Chat for a result. When that
 * result comes back OK with a contact_id, a second Chat screen opens for that id; every other
 * result and click goes to the base fragment.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.rallatra.mforce.app.AppGlobals;
import cn.rallatra.mforce.logic.ContactPickerFactory;
import cn.rallatra.mforce.logic.store.CompanyProperties;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.Chat;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

public final class ChatContactInfoFragment extends BaseContactFragment {

    public static ChatContactInfoFragment newInstance(int contactImType, String clientId, String imId, String contactId, boolean deleted) {

        ChatContactInfoFragment f = new ChatContactInfoFragment();

        setContactArgs(f, contactImType, clientId, imId, contactId, deleted);

        return f;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with the chat request code is handled here; cancelled results and
        // other request codes fall through to the base fragment.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CHAT: {
                    // The returned intent names the contact to chat with under contact_id. The
                    // follow-up Chat is started without a result, so its outcome does not come
                    // back here.
                    String employeeId = data.getStringExtra("contact_id");
                    Intent intent = Chat.newIntent(getActivity(), employeeId);
                    startActivity(intent);
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Id -11 is the chat button added in addExtraViews. Starting it for a result lets
            // onActivityResult open the contact that the chat screen hands back.
            case -11: {
                String contactId = getContactId();
                Intent intent = Chat.newIntent(getActivity(), contactId);
                startActivityForResult(intent, REQUEST_CODE_CHAT);
                break;
            }
            case -12: {
                // The widget screen receives the current contact id under widget_person_selector.
                Bundle bundle = new Bundle();
                bundle.putString("widget_person_selector", getContactId());
                Intent intent = WidgetActivity.newIntent(getActivity(), "575757",
                        null, "5757572",
                        bundle);
                startActivity(intent);
                break;
            }
            default:
                super.onClick(view);
        }
    }

    @Override
    protected void addExtraViews(LayoutInflater inflater) {
        // The chat button appears only once a contact has been loaded; a null contact gives no
        // button.
        if (getContact() != null) {
            addChatButton(inflater, getActivity(), -11);
        }
    }

    @Override
    protected void addPropertiesFor(LayoutInflater inflater, Contact contact, String contactId) {
        // Rows are added in a fixed order: phones, mobiles, VPM, emails, remarks, then custom
        // multi-line values. The contact's own phone and email come before the matching property
        // entries and share their label.
        ArrayList<CompanyProperties> properties = queryProperties(contactId);

        addPhoneItem(inflater, contact, getString(R.string.service_contact_info_phone));

        addPhones(inflater, properties, getString(R.string.service_contact_info_phone));

        addMobile(inflater, contact);

        addMobileNumbers(inflater, properties);

        addVpm(inflater, properties);

        ContactPickerFactory factory = AppGlobals.contactPickerFactory;

        addEmailItem(inflater, contact, getString(R.string.service_contact_info_email));

        addEmails(inflater, properties, getString(R.string.service_contact_info_email));

        addRemarks(inflater, properties);

        addPropertyValues(inflater, "o_custom", null, R.layout.pref_item_multi_lines, -13,
                properties);

        // The property list is emptied once all rows are built; the null check covers a query that
        // returned nothing.
        if (properties != null) {
            properties.clear();
        }

    }

    private static final int REQUEST_CODE_CHAT = 4001;
}
