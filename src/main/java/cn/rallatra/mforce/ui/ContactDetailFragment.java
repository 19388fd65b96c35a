package cn.rallatra.mforce.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.fragment.ListFragmentHost;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * 单个客户的联系人列表
 */
public final class ContactDetailFragment extends BaseTitleFragment {

    private String contactId;
    private String contactName;
    private boolean readOnly;

    /**
     * departmentId is stored under both "contact_id" and "parent_contact_id".
     */
    public static ContactDetailFragment newInstance(final int flags, final String departmentId,
            final String departmentName, final boolean readOnly) {
        final ContactDetailFragment fragment = new ContactDetailFragment();
        setFlags(fragment, flags);

        final Bundle bundle = fragment.getArguments();
        bundle.putString("contact_id", departmentId);
        bundle.putString("contact_name", departmentName);
        bundle.putString("parent_contact_id", departmentId);
        bundle.putBoolean("read_only", readOnly);
        return fragment;
    }

    @Override
    protected final void onContactClick(final Contact contact) {
        // Type 5 contacts open ContactInfo and keep this screen's read-only state; null and all
        // other types go to the base handler.
        if (contact == null || contact.getType() != 5) {
            super.onContactClick(contact);
        } else {
            final Context context = getActivity();
            Intent info = ContactInfo.newIntent(context, contact.getType(), contact.getContactId(), contact.getName(),
                    contact.getAvatar(), readOnly);
            startActivity(info);
        }
    }


    @Override
    protected final boolean isSearchable() {
        // This list has no search.
        return false;
    }
    
    @Override
    protected final int getListType() {
        return 0;
    }

    //----------------------------------
    //  Fragment interface
    //----------------------------------

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Bundle bundle = getArguments();
        contactId = bundle.getString("contact_id");
        contactName = bundle.getString("contact_name");
        // A missing flag means read-only, which hides the add button.
        readOnly = bundle.getBoolean("read_only", true);

        final View view = getView();
        // A null name gives an empty title.
        ViewUtils.setTitle(view, contactName != null ? contactName : "");

        if (!readOnly) {
            ViewUtils.setRightButton(view, this, R.drawable.ic_add);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK always go to the base handler.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            // Request 1 comes from the info header. The name is reloaded because ContactInfo may
            // have changed it.
            case 1:
                Contact contact = Contact.findById(getActivity(), contactId,
                        UserInfo.getInstance().getUserId());
                if (contact != null) {
                    contactName = contact.getName();
                    if (contactName == null) {
                        contactName = "";
                    }
                    ViewUtils.setTitle(getView(), contactName);
                }
                // If the customer was deleted, the result is passed on and this screen closes,
                // because its list is no longer valid.
                if (data != null && data.getBooleanExtra("delete_success", false)) {
                    finishWithResult(data);
                    return;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
        case R.id.item:
            // Opens the customer itself as type 6, under request code 1, handled in
            // onActivityResult.
            startActivityForResult(ContactInfo.newIntent(getActivity(), 6,
                    contactId, contactName, readOnly), 1);
            break;
        case R.id.title_right_btn:
            // Request code 0 is not handled here, so its result goes to the base handler.
            startActivityForResult(EditCustomerContact.newIntent(getActivity(), contactId), 0);
            break;
        default:
            super.onClick(view);
            break;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Overrides the "home" label set by BaseTitleFragment; this screen is always reached from
        // another list.
        ViewUtils.getLeftButton(view).setText(R.string.back);

        final ListFragmentHost host = getListHolder();
        final ListView listView = host.getListView();
        final LayoutInflater inflater = getLayoutInflater(savedInstanceState);

        // Inflated with the list as parent but not attached, so list layout params apply before
        // addHeaderView.
        final View info = inflater.inflate(R.layout.list_button_item_with_section_indexer, listView, false);
        // The headers are added in this order: first the info row, then the section title.
        host.addHeaderView(info, false);
        ((TextView) info.findViewById(R.id.key)).setText(R.string.view_customer_contact_list_action_info);
        View item = info.findViewById(R.id.item);
        item.setOnClickListener(this);
        ViewUtils.setBackground(item, R.drawable.bg_contact_list_item_divider_none);

        View sectionItem = inflater.inflate(R.layout.list_section_item, listView, false);
        ((TextView) sectionItem.findViewById(R.id.section_title)).setText(R.string.view_customer_contact_list_section);
        host.addHeaderView(sectionItem, false);
    }

}
