package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.ContactActions;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.loader.ItemQueryLoader;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.CompanyProperties;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactQuery2;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

/**
 * The teachers of an organisation ("organization_id") who haven't activated their account yet
 * (no vcard), under a message that tells what activation means. The title's right button sends
 * them all an SMS (getSmsText) that invites them to activate. Subclasses list other members
 * (onCreateLoader), pick some of them (createContactAdapter) and word the texts.
 */
public class ActivatedInfoFragment extends BaseFragment2 implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<ArrayList<Contact>> {

    /** The contact type the list shows: teachers. */
    private static final String TYPE_TEACHER = "1";

    protected String organizationId;

    private ListView contactListView;
    private ContactSelectionAdapter contactAdapter;
    private Button rightButton;
    private TextView messageView;

    public static ActivatedInfoFragment newInstance(Intent intent) {
        ActivatedInfoFragment f = new ActivatedInfoFragment();
        Bundle args = new Bundle();
        args.putString("organization_id", intent.getStringExtra("organization_id"));
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            organizationId = getArguments().getString("organization_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setTitle(view, R.string.activated_info_title);
        ViewUtils.setLeftButton(view, this);
        rightButton = ViewUtils.setRightButton(view, this);
        rightButton.setText(R.string.activated_message_send);
        view.findViewById(R.id.search_bar).setVisibility(View.GONE);

        contactListView = (ListView) view.findViewById(R.id.list);
        messageView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.activated_info_message,
                contactListView, false);
        messageView.setText(getMessageText());
        contactListView.addHeaderView(messageView, null, false);
        contactAdapter = createContactAdapter();
        contactListView.setAdapter(contactAdapter);

        View emptyView = view.findViewById(R.id.empty_item);
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(getEmptyTitle());
        emptyView.findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
        contactListView.setEmptyView(emptyView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDestroyView() {
        contactListView = null;
        contactAdapter = null;
        rightButton = null;
        messageView = null;
        super.onDestroyView();
    }

    /** The rows of the list; built once per view. */
    protected ContactSelectionAdapter createContactAdapter() {
        return new ContactSelectionAdapter(getActivity(), null, getDefaultIconResId());
    }

    protected final ContactSelectionAdapter getContactAdapter() {
        return contactAdapter;
    }

    protected final ListView getContactListView() {
        return contactListView;
    }

    protected final Button getRightButton() {
        return rightButton;
    }

    /** Loads the list again. */
    protected void refresh() {
        getLoaderManager().restartLoader(0, null, this);
    }

    /** The message above the list. */
    protected String getMessageText() {
        return getString(R.string.activated_message);
    }

    /** The SMS the right button sends. */
    protected String getSmsText() {
        return getString(R.string.activated_sms_message);
    }

    /** The icon of contacts without their own. */
    protected int getDefaultIconResId() {
        return R.drawable.ic_grow_contact_default;
    }

    protected String getEmptyTitle() {
        return getString(R.string.activated_empty_title);
    }

    /**
     * True leaves a contact of this role (its relation) and position out of the list; this screen
     * lists each of them.
     */
    protected boolean isFiltered(String role, String legend) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
                ArrayList<String> numbers = new ArrayList<String>();
                ArrayList<Contact> contacts = contactAdapter != null ? contactAdapter.getData() : null;
                if (contacts != null) {
                    for (Contact contact : contacts) {
                        if (!StringUtils.isEmpty(contact.getMobile()) && !numbers.contains(contact.getMobile())) {
                            numbers.add(contact.getMobile());
                        }
                    }
                }
                if (numbers.isEmpty()) {
                    showToast(R.string.activated_message_toast);
                } else {
                    ContactActions.sendSms(getActivity(), numbers.toArray(new String[numbers.size()]), getSmsText());
                }
                break;
            default:
                break;
        }
    }

    /** The organisation's teachers (its relations) whose account holds no card ("o_vcard") yet. */
    @SuppressWarnings("unchecked")
    @Override
    public Loader<ArrayList<Contact>> onCreateLoader(int id, Bundle args) {
        final String userId = UserInfo.getInstance().getUserId();
        return new ItemQueryLoader(getActivity(), organizationId, userId, TYPE_TEACHER) {
            @Override
            protected ArrayList<Contact> queryContacts() {
                ArrayList<Contact> teachers = ContactQuery2.queryContacts(getContext(), organizationId,
                        Integer.parseInt(TYPE_TEACHER), userId);
                ArrayList<Contact> unopened = new ArrayList<Contact>();
                for (int i = 0; teachers != null && i < teachers.size(); i++) {
                    String contactId = teachers.get(i).getContactId();
                    if (CompanyProperties.getValue(getContext(), contactId, "o_vcard", userId) == null) {
                        unopened.add(Contact.findById(getContext(), contactId, userId));
                    }
                }
                return unopened;
            }
        };
    }

    /** The loaded contacts, less those isFiltered leaves out, go into the list. */
    @Override
    public void onLoadFinished(Loader<ArrayList<Contact>> loader, ArrayList<Contact> data) {
        if (contactAdapter == null) {
            return;
        }
        ArrayList<Contact> shown = new ArrayList<Contact>();
        if (data != null) {
            for (Contact contact : data) {
                if (!isFiltered(contact.getRelation(), contact.getPosition())) {
                    shown.add(contact);
                }
            }
        }
        contactAdapter.setData(shown);
        contactAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Contact>> loader) {
        if (contactAdapter != null) {
            contactAdapter.setData(null);
            contactAdapter.notifyDataSetChanged();
        }
    }
}
