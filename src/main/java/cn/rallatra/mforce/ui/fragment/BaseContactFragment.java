/*
 * Shows one contact's card: a header with icon, name and position, a column of property rows
 * (phones, mobiles, VPM numbers, emails, remark) and a column of action buttons. onCreate reads
 * the contact id, type, read-only flag and avatar from the arguments. onActivityCreated registers
 * a ContactContentObserver on ContactsUri.CONTENT_URI, loads the contact from the store and sends
 * a request for fresh data. Store changes reach the fragment through that observer: while resumed
 * it posts message 0 to the shared handler, which rebinds the header and rows, and while paused it
 * sets refreshOnResume so onResume reloads. Each refresh rebuilds the rows, keeping the old row
 * views in stacks per layout resource for addItem to reuse; onDestroyView unregisters the
 * observer, drops pending messages and empties those stacks.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.android.framework.util.ContactActions;
import cn.rallatra.mforce.app.AppGlobals;
import cn.rallatra.mforce.logic.FeatureConfig;
import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AppEntry;
import cn.rallatra.mforce.logic.store.CompanyProperties;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactsUri;
import cn.rallatra.mforce.logic.transport.data.ContactUserList;
import cn.rallatra.mforce.logic.transport.data.ContactUserRef;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.ContactIconDisplay;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.utils.ChatSender;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Subclasses pick the layout, add extra views and buttons through addExtraViews, and decide
 * whether editing is allowed. This base builds the rows but adds no buttons itself.
 */
public abstract class BaseContactFragment extends ContactBaseFragment
        implements Handler.Callback, View.OnClickListener {
    protected ContactIcon iconView;
    protected TextView nameView;
    protected TextView positionNameView;
    protected LinearLayout propsView;
    protected LinearLayout actionsView;
    private View notFoundView;
    /**
     * Old row views keyed by the layout resource stored in their R.id.tag_layout tag. refreshProps
     * fills it before a rebuild and addItem drains it; it is created lazily and set to null in
     * onDestroyView.
     */
    protected SparseArray<Stack<View>> recycledViews;
    protected LayoutInflater layoutInflater;
    protected LinearLayout.LayoutParams itemParams;
    protected LinearLayout.LayoutParams buttonParams;
    /**
     * Read from the "read_only" argument, true when that argument is absent; while true the edit
     * button stays hidden.
     */
    protected boolean readOnly;
    protected String contactId;
    protected int contactType;
    protected String avatar;
    protected Contact contact;
    protected ContactContentObserver contentObserver;
    /**
     * Shared with the content observer, where message 0 means the contact data changed. Built with
     * this fragment as callback, so handleMessage runs on the looper of the thread that creates
     * the fragment.
     */
    protected Handler handler = new Handler(this);
    protected boolean initialized;
    /**
     * These two flags are package-private so ContactContentObserver can read paused and set
     * refreshOnResume, deferring a change seen while paused until onResume.
     */
    boolean refreshOnResume;
    boolean paused;

    /**
     * Layout inflated by onCreateView. A replacement layout still needs the name, position_name,
     * props and actions views, because later code uses them without null checks.
     */
    protected int layoutRes() {
        return R.layout.contact_info_person;
    }

    protected final Contact getContact() {
        return contact;
    }

    protected final String getContactId() {
        return contactId;
    }

    protected final int getContactType() {
        return contactType;
    }

    protected final boolean isReadOnly() {
        return readOnly;
    }

    protected final ViewGroup getPropsView() {
        return propsView;
    }

    /**
     * Created from the activity on first use and cached, so the first call needs the fragment to
     * be attached.
     */
    protected final LayoutInflater layoutInflater() {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(getActivity());
        }

        return layoutInflater;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(layoutRes(), container, false);
        return view;
    }

    /**
     * Runs from onViewCreated, so before onActivityCreated loads the contact. The icon is optional
     * here, and when the layout has no not_found view the not-found state shows no marker.
     */
    protected void initViews(View view, Bundle savedInstanceState) {
        ViewUtils.setTitle(view, R.string.person_info_title);

        iconView = (ContactIcon) view.findViewById(R.id.icon);
        nameView = (TextView) view.findViewById(R.id.name);
        positionNameView = (TextView) view.findViewById(R.id.position_name);
        propsView = (LinearLayout) view.findViewById(R.id.props);
        actionsView = (LinearLayout) view.findViewById(R.id.actions);

        if (iconView != null) {
            iconView.setOnClickListener(this);
        }

        ViewUtils.setLeftButton(view, this).setText(R.string.back);
        notFoundView = view.findViewById(R.id.not_found);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        initViews(view, savedInstanceState);

    }

    protected void bindHeader(Contact contact) {
        iconView.setContact(contact.getType(), contact.getContactId(), contact.getAvatar());
        nameView
                .setText(contact.getName() != null ? contact.getName() : "");

        bindPosition(contact);
    }

    /**
     * With a relation, relation and position are both passed to the person_info_position_format
     * string, with an empty position when it is null. Without a relation only the position is
     * shown.
     */
    protected void bindPosition(Contact contact) {
        if (contact.getRelation() != null) {
            positionNameView.setText(getString(
                    R.string.person_info_position_format, contact.getRelation(),
                    contact.getPosition() != null ? contact.getPosition() : ""));
        } else {
            positionNameView
                    .setText(contact.getPosition() != null ? contact.getPosition() : "");
        }
    }

    /**
     * Hook called on every load with the found contact, or null, before the header and rows are
     * bound. inited is true only for the first load from onActivityCreated.
     */
    protected void onContactLoaded(Contact contact, boolean inited) {

    }

    /**
     * Looks up the contact with its details for the current user, keeps it in the field and
     * rebinds the screen. When nothing is found, the property and action columns are hidden rather
     * than cleared.
     */
    private void loadContact(String contactId, boolean inited) {
        Contact contact = Contact.findWithDetails(getActivity(), contactId,
                UserInfo.getInstance().getUserId());
        this.contact = contact;

        onContactLoaded(contact, inited);

        // The edit button shows only for a found contact on a writable screen whose subclass
        // allows editing; a layout without that button is skipped.
        View editButton = getView() != null ? getView().findViewById(R.id.title_right_btn) : null;
        if (editButton != null) {
            editButton.setVisibility(contact != null && !readOnly && canEdit() ? View.VISIBLE : View.GONE);
        }

        if (contact != null) {
            bindHeader(contact);

            refreshProps(layoutInflater(), contact, contactId);

            // Runs once per view hierarchy, on the first load that finds a contact, so later
            // reloads do not add the extra views again.
            if (!initialized) {
                initialized = true;
                addExtraViews(layoutInflater());
            }

            propsView.setVisibility(View.VISIBLE);
            actionsView.setVisibility(View.VISIBLE);
        } else {
            propsView.setVisibility(View.GONE);
            actionsView.setVisibility(View.GONE);
        }
    }

    /**
     * Hook for subclasses to add action buttons or other views; loadContact calls it once per view
     * hierarchy.
     */
    protected void addExtraViews(LayoutInflater inflater) {

    }

    /**
     * Whether the loaded contact may be edited from this screen; the title's right button shows
     * only then. Subclasses with an editor decide; the base has none.
     */
    protected boolean canEdit() {
        return false;
    }

    /**
     * Entry point for reloads after the first one; onContactLoaded gets inited=false.
     */
    protected final void loadContact(String contactId) {
        loadContact(contactId, false);
    }

    /**
     * Rebuilds the rows in three steps: each current child goes onto the stack for its layout, the
     * column is emptied, and addPropertiesFor adds rows again, reusing those views. Each child
     * must have been added by addItem, which sets the R.id.tag_layout tag read here.
     */
    private void refreshProps(LayoutInflater layoutInflater, Contact contact,
                              String contactId) {
        LinearLayout propsView = this.propsView;
        int N = propsView.getChildCount();
        for (int i = 0; i < N; i++) {
            View childView = propsView.getChildAt(i);
            int layout = (Integer) childView.getTag(R.id.tag_layout);
            if (recycledViews == null) {
                recycledViews = new SparseArray<Stack<View>>();
            }
            Stack<View> views = recycledViews.get(layout);
            if (views == null) {
                views = new Stack<View>();
                recycledViews.put(layout, views);
            }
            views.push(childView);
        }
        propsView.removeAllViews();
        addPropertiesFor(layoutInflater, contact, contactId);

        // hideEmptyProps runs only when at least one row was added.
        if (this.propsView.getChildCount() > 0) {
            hideEmptyProps();
        }
    }

    protected void hideEmptyProps() {
        ViewUtils.hideIfEmpty(propsView);
    }

    /**
     * Queries the company properties for the contact, builds the rows from them, then empties the
     * list.
     */
    protected void addPropertiesFor(LayoutInflater layoutInflater,
                                    Contact contact, String contactId) {
        ArrayList<CompanyProperties> properties = queryProperties(contactId);

        addProperties(layoutInflater, contact, properties);

        if (properties != null) {
            properties.clear();
        }
    }

    /**
     * Row order: the contact's phone (addPhoneItems), company phones, the contact's mobile, company
     * mobiles and VPM numbers (addPropertyItems), the contact's email, company emails, and last the latest remark.
     */
    protected void addProperties(LayoutInflater layoutInflater, Contact contact,
                                 ArrayList<CompanyProperties> properties) {
        addPhoneItems(layoutInflater, contact);
        addPropertyItems(layoutInflater, properties);

        FeatureConfig featureConfig = AppGlobals.featureConfig;

        addEmailRow(layoutInflater, contact);
        addEmails(layoutInflater, properties,
                getString(R.string.person_info_prop_email));

        addRemarks(layoutInflater, properties);
    }

    /** The contact's own phone row. */
    protected void addPhoneItems(LayoutInflater layoutInflater, Contact contact) {
        addPhoneRow(layoutInflater, contact);
    }

    /** The company phones, the contact's own mobile, the company mobiles and VPM rows. */
    protected void addPropertyItems(LayoutInflater layoutInflater,
                                    ArrayList<CompanyProperties> properties) {
        addPhones(layoutInflater, properties,
                getString(R.string.person_info_prop_phone));
        addMobile(layoutInflater, contact);
        addMobileNumbers(layoutInflater, properties);
        addVpm(layoutInflater, properties);
    }

    /** Rows a subclass shows before the ones it builds from the contact's relations; none here. */
    protected void addHeaderItems(LayoutInflater layoutInflater, String contactId) {
    }

    /**
     * Lists the company property records stored for this contact under the current user id.
     */
    protected final ArrayList<CompanyProperties> queryProperties(String contactId) {
        ArrayList<CompanyProperties> properties = CompanyProperties
                .listByContact(getActivity(), UserInfo.getInstance().getUserId(),
                        contactId);
        return properties;
    }

    /**
     * Adds one row for each property whose key equals key and whose value is non-empty, in list
     * order, labelled with the property's own label or else defLabel. Example: two o_phone
     * entries, one labelled "Office" and one unlabelled, give two rows, the second labelled with
     * defLabel. A null or empty list adds nothing.
     */
    protected final void addPropertyValues(LayoutInflater layoutInflater,
                                           String key, String defLabel, int layout, int id,
                                           ArrayList<CompanyProperties> properties) {
        if (properties == null || properties.isEmpty()) {
            return;
        }

        for (CompanyProperties item : properties) {
            if (!StringUtils.isEqual(key, item.getKey())) {
                continue;
            }
            String value = item.getValue();
            if (StringUtils.isEmpty(value)) {
                continue;
            }

            String label = item.getLabel();
            if (!StringUtils.isEmpty(label)) {
                addItem(layoutInflater, label, value, layout, id);
            } else {
                addItem(layoutInflater, defLabel, value, layout, id);
            }
        }
    }

    /**
     * Same filter as addPropertyValues for the o_mobile key, but each row goes through
     * addMobileItem so it gets the SMS button.
     */
    protected void addMobileNumbers(LayoutInflater layoutInflater,
                                    ArrayList<CompanyProperties> properties) {
        final String defLabel = getString(R.string.person_info_prop_mobile);
        if (properties == null || properties.isEmpty()) {
            return;
        }
        for (CompanyProperties item : properties) {
            if (!"o_mobile".equals(item.getKey())) {
                continue;
            }
            String value = item.getValue();
            if (StringUtils.isEmpty(value)) {
                continue;
            }
            String label = item.getLabel();
            if (StringUtils.isEmpty(label)) {
                label = defLabel;
            }
            addMobileItem(layoutInflater, label, value);
        }
    }

    /**
     * Mobile rows use id -1, which onClick turns into a call. The sms child must sit directly in
     * the row, because onClick reads the number from the sms view's parent.
     */
    protected final View addMobileItem(LayoutInflater layoutInflater,
                                       String labelRes, String value) {
        View view = addItem(layoutInflater, labelRes, value,
                R.layout.person_info_mobile_item, -1);
        view.findViewById(R.id.sms).setOnClickListener(this);
        return view;
    }

    /**
     * Takes a view for the layout from the recycle stack, or inflates one and tags it with its
     * layout, then sets the label and summary and appends it to propsView. The id decides what
     * onClick does with the row. A null value is shown as empty text.
     */
    protected final View addItem(LayoutInflater layoutInflater,
                                 String labelRes, String value, int layout, int id) {

        if (recycledViews == null) {
            recycledViews = new SparseArray<Stack<View>>();
        }
        Stack<View> views = recycledViews.get(layout);
        if (views == null) {
            views = new Stack<View>();
            recycledViews.put(layout, views);
        }

        final View view;
        if (views.empty()) {
            view = layoutInflater.inflate(layout, propsView, false);
            view.setTag(R.id.tag_layout, layout);
        } else {
            view = views.pop();
        }

        ViewUtils.setLabel(view, labelRes);
        if (value == null) {
            value = "";
        }
        ViewUtils.setSummary(view, value);
        view.setId(id);
        view.setOnClickListener(this);

        // Created on first use and shared by every row.
        if (itemParams == null) {
            itemParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        propsView.addView(view, itemParams);

        ViewUtils.setVisibleIfNotEmpty(view, value);
        ViewUtils.updateBackgrounds(propsView);

        return view;
    }

    /**
     * Needs a loaded contact, because contact.getContactId() is read. No button is added for the current
     * user's own card, or when the screen was opened from a chat with this same contact (passed as
     * "from_chatting_contact_id"). Otherwise the button also depends on the AppEntry check for the
     * user.
     */
    protected final void addChatButton(LayoutInflater layoutInflater, Context context, int id) {
        final String myId = UserInfo.getInstance().getUserId();
        final String targetId = contact.getContactId();
        final String chattingContactId;

        Bundle args = getArguments();
        if (args != null) {
            chattingContactId = args.getString("from_chatting_contact_id");
        } else {
            chattingContactId = null;
        }

        // A null chat id never equals a real contact id, so a screen opened without
        // "from_chatting_contact_id" can still add the button.
        final boolean isMe = StringUtils.isEqual(myId, targetId);
        final boolean hasChatted = StringUtils.isEqual(chattingContactId, targetId);
        if (!isMe && !hasChatted) {
            // The button is added only when AppEntry reports an active app for this id and the
            // current user.
            boolean isEnabled = AppEntry.hasActiveApp(context, "515151", myId);

            if (isEnabled) {
                addButton(layoutInflater, getString(R.string.person_info_action_chat), id);
            }
        }
    }

    /**
     * Each button is appended to actionsView with a blue background and this fragment as its click
     * listener. The base onClick ignores ids it does not know, so a subclass must handle the
     * button's id itself.
     */
    protected final void addButton(LayoutInflater layoutInflater, String text, int id) {
        final Button button = (Button) layoutInflater.inflate(
                R.layout.btn_normal, actionsView, false);
        button.setBackgroundResource(R.drawable.btn_blue);
        button.setText(text);
        button.setId(id);
        button.setOnClickListener(this);

        // Built once with the button group margins and shared by all buttons.
        if (buttonParams == null) {
            buttonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            Resources res = getResources();
            buttonParams.topMargin = res
                    .getDimensionPixelSize(R.dimen.button_group_space_height);
            buttonParams.leftMargin = res
                    .getDimensionPixelSize(R.dimen.button_group_space_left);
            buttonParams.rightMargin = res
                    .getDimensionPixelSize(R.dimen.button_group_space_right);
        }

        actionsView.addView(button, buttonParams);
    }

    protected final void addPhoneRow(LayoutInflater layoutInflater,
                                     Contact contact) {
        addPhoneItem(layoutInflater, contact,
                getString(R.string.person_info_prop_phone));
    }

    /**
     * The contact's own mobile, skipped when empty. Unlike the other row helpers it is not final,
     * so subclasses may replace it.
     */
    protected void addMobile(LayoutInflater layoutInflater, Contact contact) {
        final String value = contact.getMobile();

        if (!StringUtils.isEmpty(value)) {
            addMobileItem(layoutInflater,
                    getString(R.string.person_info_prop_mobile), value);
        }
    }

    /**
     * Phone rows use id -2, which onClick turns into a call; an empty phone adds no row.
     */
    protected final void addPhoneItem(LayoutInflater layoutInflater,
                                      Contact contact, String labelRes) {
        final String value = contact.getPhone();

        if (!StringUtils.isEmpty(value)) {
            addItem(layoutInflater, labelRes, value,
                    R.layout.pref_item_multi_lines, -2);
        }
    }

    /**
     * VPM numbers use the mobile row layout and id -1, so they get the SMS button and call when
     * clicked.
     */
    protected final void addVpm(LayoutInflater layoutInflater,
                                ArrayList<CompanyProperties> properties) {
        addPropertyValues(layoutInflater, "o_vpm",
                getString(R.string.person_info_prop_vpm),
                R.layout.person_info_mobile_item, -1, properties);
    }

    protected final void addEmailRow(LayoutInflater layoutInflater,
                                     Contact contact) {
        addEmailItem(layoutInflater, contact,
                getString(R.string.person_info_prop_email));
    }

    /**
     * Email rows use id -3, which onClick turns into an email; an empty address adds no row.
     */
    protected final void addEmailItem(LayoutInflater layoutInflater,
                                      Contact contact, String labelRes) {
        final String value = contact.getEmail();

        if (!StringUtils.isEmpty(value)) {
            addItem(layoutInflater, labelRes, value,
                    R.layout.pref_item_multi_lines, -3);
        }
    }

    protected final void addPhones(LayoutInflater layoutInflater,
                                   ArrayList<CompanyProperties> properties, String defLabelRes) {
        addPropertyValues(layoutInflater, "o_phone", defLabelRes,
                R.layout.pref_item_multi_lines, -2, properties);
    }

    protected final void addEmails(LayoutInflater layoutInflater,
                                   ArrayList<CompanyProperties> properties, String defLabelRes) {
        addPropertyValues(layoutInflater, "o_email", defLabelRes,
                R.layout.pref_item_multi_lines, -3, properties);
    }

    /**
     * Keeps only the o_remark entry with the largest time and shows it under id -4, which onClick
     * does not act on. Example: remarks at times 5, 9 and 9 keep the first one at 9, because an
     * equal later time does not replace it. Entries with time 0 or less are never picked; if none
     * qualifies, properties becomes null and no row is added.
     */
    protected final void addRemarks(LayoutInflater layoutInflater,
                                    ArrayList<CompanyProperties> properties) {
        String key = "o_remark";
        if (properties != null && !properties.isEmpty()) {
            ArrayList<CompanyProperties> result = null;
            long max = 0;
            for (CompanyProperties property : properties) {
                if (key.equals(property.getKey())) {
                    long time = property.getTime();
                    if (time > max) {
                        max = time;
                        if (result == null) {
                            result = new ArrayList<CompanyProperties>();
                        } else {
                            result.clear();
                        }
                        result.add(property);
                    }
                }
            }
            properties = result;
        }
        addPropertyValues(layoutInflater, key,
                getString(R.string.person_info_prop_remark),
                R.layout.pref_item_multi_lines, -4, properties);
        // Clears the one-entry list built above; a caller's list that was null or empty is left as
        // it was.
        if (properties != null) {
            properties.clear();
        }
    }

    /**
     * Message 0, posted by the content observer, rebinds the header and rows from the contact
     * already held, without querying the store again. It is ignored once the fragment is no longer
     * added, and does nothing when no contact is loaded.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (isAdded()) {
            switch (msg.what) {
                case 0: {
                    if (contact != null) {
                        bindHeader(contact);

                        refreshProps(layoutInflater(), contact, contactId);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The extra views belonged to this view hierarchy; the next view needs them added again.
        initialized = false;

        // The observer was registered in onActivityCreated; unregistering it stops changes from
        // reaching a destroyed view.
        if (contentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(
                    contentObserver);
        }

        // Drops a delayed refresh so it cannot run against the destroyed views.
        if (handler != null) {
            handler.removeMessages(0);
        }

        // Recycled views belong to the old hierarchy and must not be reused by the next one.
        if (recycledViews != null) {
            final int N = recycledViews.size();
            for (int i = 0; i < N; i++) {
                Stack<View> views = recycledViews.valueAt(i);
                if (views != null) {
                    views.clear();
                }
            }
            recycledViews.clear();
            recycledViews = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;

        // A change seen while paused triggers a full reload from the store here, but only if a
        // contact had been loaded before.
        if (refreshOnResume) {
            refreshOnResume = false;
            if (contact != null) {
                loadContact(contactId);

                if (contact != null) {
                    refreshProps(layoutInflater(), contact, contactId);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The observer watches the contacts URI and its descendants (notifyForDescendants is true)
        // and posts through the shared handler.
        contentObserver = new ContactContentObserver(this, handler);
        getActivity().getContentResolver().registerContentObserver(ContactsUri.CONTENT_URI,
                true, contentObserver);

        Bundle args = getArguments();
        // contactId comes from the arguments read in onCreate; this first load passes inited=true.
        if (contactId != null) {
            loadContact(contactId, true);

            if (contact != null) {
                // A server request for fresh data is sent only when the contact exists locally.
                getLatestUserInfo(contactId);
            }
        }

        // Not-found state: shows the "contact_name" argument and the avatar from the arguments,
        // plus the not_found marker if the layout has one.
        if (contact == null) {
            String contactName = args.getString("contact_name");
            nameView.setText(contactName != null ? contactName : "");
            iconView.setContact(contactType, contactId, avatar);

            if (notFoundView != null) {
                notFoundView.setVisibility(View.VISIBLE);
            }
        }

        // The bottom bar shows only for subclasses that return true from hasHeaderSpace.
        if (hasHeaderSpace()) {
            ViewUtils.getBottomBar(getView()).setVisibility(View.VISIBLE);
        } else {
            ViewUtils.getBottomBar(getView()).setVisibility(View.GONE);
        }
    }

    protected boolean hasHeaderSpace() {
        return false;
    }

    /**
     * 获取最新联系人信息
     */
    private void getLatestUserInfo(String contactId) {
        // Builds a request with a fixed app id and type and a fresh ref id, with a JSON body
        // listing this one user id, then sends it. A send failure is only logged.
        MqttMessage msg = new MqttMessage();
        msg.setAppId("505050");
        ErrorHandler.prepare(msg);
        msg.setType("3005");
        msg.prepare();
        msg.setRefId(MessageUris.generateId());

        ContactUserRef ref = new ContactUserRef();
        // contactId must parse as a long here.
        ref.setUserId(Long.parseLong(contactId));
        ArrayList<ContactUserRef> userList = new ArrayList<ContactUserRef>();
        userList.add(ref);
        ContactUserList contactUserList = new ContactUserList();
        contactUserList.users = userList;

        msg.setContent(JsonUtils.getGson().toJson(contactUserList));
        try {
            ChatSender.send(msg.toJson());
        } catch (Exception e) {
            Logger.error("BasePersonInfoFragment",
                    "sendGetContactInfo error.", e);
        }
    }

    /**
     * The icon opens the avatar viewer even without a contact, falling back to the avatar
     * argument. Other clicks act only once a contact is loaded, except the back button. Row ids
     * choose the action: -1 and -2 call, -3 emails, -5 opens a web page, and the sms button texts
     * its row's number; -4 and unknown ids do nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.icon) {
            String url = contact != null ? contact.getAvatar() : avatar;

            ContactIconDisplay.start(getActivity(),
                    ContactIconDisplay.newIntent(getActivity(), url, contactType),
                    R.anim.avatar_animation_in_from_person_info, R.anim.avatar_animation_out_from_person_info);
        } else if (contact != null || id == R.id.title_left_btn) {
            switch (id) {
                case R.id.title_left_btn: {
                    getActivity().onBackPressed();
                    break;
                }
                case R.id.sms: {
                    View parent = (View) view.getParent();
                    String value = readValue(parent);
                    if (!StringUtils.isEmpty(value)) {
                        ContactActions.sendSms(getActivity(), value, null);
                    }

                    break;
                }
                case -3: {
                    String value = readValue(view);
                    if (!StringUtils.isEmpty(value)) {
                        ContactActions.sendEmail(getActivity(), value);
                    }
                    break;
                }

                case -1: {
                    String value = readValue(view);
                    if (!StringUtils.isEmpty(value)) {
                        ContactActions.call(getActivity(), value);
                    }
                    break;
                }
                case -2: {
                    String value = readValue(view);
                    if (!StringUtils.isEmpty(value)) {
                        ContactActions.call(getActivity(), value);
                    }
                    break;
                }

                case -5: {
                    String value = readValue(view);
                    if (!StringUtils.isEmpty(value)) {
                        try {
                            Uri uri;
                            if (value.contains("http://") || value.contains("https://")) {
                                uri = Uri.parse(value);
                            } else {
                                uri = Uri.parse("http://" + value);
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Returns the summary text only for direct children of propsView. Any other view yields null,
     * which callers treat as empty and skip.
     */
    private String readValue(View view) {
        String value = null;
        if (propsView != null && propsView.indexOfChild(view) >= 0) {
            TextView valueView = (TextView)view
                    .findViewById(R.id.summary);
            value = valueView.getText().toString();
        }

        return value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments fall back to type 1 and read-only true; id and avatar stay null.
        Bundle args = getArguments();
        if (args != null) {
            contactId = args.getString("contact_id");
            contactType = args.getInt("contact_type", 1);
            readOnly = args.getBoolean("read_only", true);
            avatar = args.getString("contact_avatar");
        }
    }

    /**
     * Replaces the fragment's arguments with the base contact keys from putContactArgs plus
     * "contact_avatar", the key onCreate reads back into avatar.
     */
    protected static void setContactArgsWithAvatar(Fragment fragment,
                                                   int contactType, String contactId, String contactName,
                                                   String avatar, boolean readOnly) {
        Bundle args = new Bundle();
        putContactArgs(args, contactType, contactId, contactName, readOnly);
        args.putString("contact_avatar", avatar);
        fragment.setArguments(args);
    }
}
