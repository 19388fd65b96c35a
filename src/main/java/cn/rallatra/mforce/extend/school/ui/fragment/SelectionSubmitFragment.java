/*
 * A multi-select screen that, when the title's right button is pressed, compares the ids it was
 * opened with against the ids now selected and turns the differences into ContactItem records.
 * Those records are sent as one MqttMessage of type "3002" for the app and message id taken from
 * the arguments. Incoming ids come from the "selected_ids_in" argument into selectedIds2, while
 * selectedIds belongs to the parent selection screen. Ids only in the incoming set are looked up
 * as EventLookup records with status "0", and ids only in the current set are read as contacts
 * with status "1". The ListLoader that sends the message is kept until onDestroyView releases it.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.EventLookup;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ListCallback;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.LoaderContext;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class SelectionSubmitFragment extends SelectMultiFragment implements ListCallback {

    private ListLoader submitter;
    /**
     * The ids the screen was opened with; null when the argument is missing or empty.
     */
    private ArrayList<String> selectedIds2;
    private String appId;
    private String msgId;
    private boolean modifyMsg;

    private void addChangedItems(ArrayList<ContactItem> items) {
        // Example: incoming {a,b} and now selected {b,c} give newContactIds {a} and
        // notContactedIds {c}. That turns a into an EventLookup item and c into a contact item,
        // while b produces nothing.
        ArrayList<String> notContactedIds = new ArrayList<String>();
        ArrayList<String> newContactIds = null;

        String id = null;
        // Both passes call contains on lists, so the cost grows with the product of the two list
        // sizes.
        Iterator<String> itr = selectedIds.iterator();
        while (itr.hasNext()) {
            id = itr.next();
            if (!selectedIds2.contains(id)) {
                notContactedIds.add(id);
            }
        }

        itr = selectedIds2.iterator();
        while (itr.hasNext()) {
            id = itr.next();
            if (!selectedIds.contains(id)) {
                if (newContactIds == null) {
                    newContactIds = new ArrayList<String>();
                }
                newContactIds.add(id);
            }
        }

        // Items from incoming-only ids are appended before the items from newly selected ids.
        if (newContactIds != null && !newContactIds.isEmpty()) {
            addContacts(newContactIds.toArray(new String[newContactIds.size()]), items);
        }
        if (!notContactedIds.isEmpty()) {
            String[] ids = notContactedIds.toArray(new String[notContactedIds.size()]);
            if (ids.length < 0) {
                return;
            }
            addUsers(ids, items);
        }
    }

    private void addContacts(String[] ids, ArrayList<ContactItem> items) {
        // Each returned EventLookup becomes an item that carries the lookup's own id and status
        // "0".
        ArrayList<EventLookup> list = EventLookup.query(getActivity(),
                appId, msgId, UserInfo.getInstance().getUserId(), ids);
        if (list != null && !list.isEmpty()) {
            for (EventLookup el : list) {
                ContactItem item = new ContactItem();
                item.setId(el.getId());
                item.setContactId(el.getUserId());
                item.setContactName(el.getName());
                item.setContactType(String.valueOf(el.getContactType()));
                item.setIconUrl(el.getAvatar());
                item.setStatus("0");
                items.add(item);
            }
        }
    }

    private void addUsers(String[] ids, ArrayList<ContactItem> items) {
        // Read contact info.
        ArrayList<Contact> contactList = Contact.listByContactIdsUser(getActivity(), ids,
                UserInfo.getInstance().getUserId());
        if (contactList != null && !contactList.isEmpty()) {
            for (Contact contact : contactList) {
                EventLookup el = new EventLookup();
                ContactItem item = new ContactItem();
                // Items built here carry status "1" and category "cc" but no item id, unlike the
                // items from addContacts.
                String type = "1";
                item.setStatus(type);
                String id = contact.getContactId();
                String name = contact.getName();
                int contactType = contact.getType();
                String iconUrl = contact.getAvatar();
                el.setAvatar(iconUrl);
                item.setCategory("cc");
                item.setContactId(id);
                item.setContactName(name);
                item.setContactType(String.valueOf(contactType));
                item.setIconUrl(iconUrl);

                items.add(item);
            }
        }
    }

    @Override
    public void onClick(View v) {

        int ii = v.getId();
        switch(ii)

        {
            case R.id.title_right_btn:

                ArrayList<ContactItem> contactItemList = new ArrayList<ContactItem>();
                // There are four cases. Nothing selected now but something incoming sends every
                // incoming id through addContacts. Nothing in either set just goes back. Both sets
                // non-empty send only the differences. A current selection with nothing incoming
                // sends every selected id through addUsers.
                if (selectedIds == null || selectedIds.isEmpty()) {
                    if (selectedIds2 != null && !selectedIds2.isEmpty()) {
                        if (selectedIds2 == null || selectedIds2.isEmpty()) {
                            break;
                        }
                        String[] ids = selectedIds2.toArray(new String[selectedIds2
                                .size()]);
                        addContacts(ids, contactItemList);
                    } else {
                        getActivity().onBackPressed();
                        break;
                    }
                } else if (selectedIds2 != null && !selectedIds2.isEmpty()) {
                    addChangedItems(contactItemList);
                } else {
                    String[] ids = selectedIds.toArray(new String[selectedIds.size()]);
                    if (ids.length < 0) {
                        break;
                    }

                    addUsers(ids, contactItemList);

                }

                // No message is sent when no items were produced, but the screen still finishes
                // below.
                if (!contactItemList.isEmpty()) {

                    MqttMessage mqttMessage2 = new MqttMessage();
                    // The message is addressed by the app id and message id from the arguments,
                    // and a fresh ref id from MessageUris.generateId labels this send.
                    mqttMessage2.setAppId(appId);
                    mqttMessage2.setId(msgId);
                    ErrorHandler.prepare(mqttMessage2);

                    if (!contactItemList.isEmpty()) {
                        mqttMessage2.setItems(contactItemList);
                    }
                    mqttMessage2.setType("3002");
                    mqttMessage2.prepare();
                    mqttMessage2.setRefId(MessageUris.generateId());
                    // The loader is created once and then reused, and this fragment receives its
                    // result through onLoadResult.
                    if (submitter == null) {
                        submitter = new ListLoader(getActivity(),
                                new LoaderContext(getActivity()), this);
                    }

                    submitter.send(mqttMessage2, true);

                }
                // The screen finishes right after the send is started, without waiting for
                // onLoadResult.
                if (SelectionSubmitFragment.this.isForResult()) {
                    SelectionSubmitFragment.this.finishWithResult(null);
                } else {
                    SelectionSubmitFragment.this.finishSelection();
                }
                break;
            default:
                super.onClick(v);
                break;
        }

    }

    @Override
    public void onLoadResult(ListLoader loader, String localTaskId, String remoteTaskId) {
        // When the send reports back, the fragment presses back on its activity.
        getActivity().onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing and clearing the loader here means a new one is built if the view is created
        // again and the button is pressed.
        if (submitter != null) {
            submitter.release();
            submitter = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String[] ids = args.getStringArray("selected_ids_in");
            // An empty incoming array is treated like a missing one and leaves selectedIds2 null.
            if (ids != null && ids.length > 0) {
                selectedIds2 = new ArrayList<String>();
                Collections.addAll(selectedIds2, ids);
            }
            appId = args.getString("app_id");
            msgId = args.getString("msg_id");
            modifyMsg = args.getBoolean("modify_msg", false);
        }
    }

    /**
     * Copies the launching intent's extras into the arguments under the same keys. get_flags
     * defaults to 0 and modify_msg to false; the string and array extras are null when absent.
     */
    public static SelectionSubmitFragment newInstance3(Intent intent) {
        SelectionSubmitFragment f = new SelectionSubmitFragment();
        Bundle args = new Bundle();
        args.putInt("get_flags", intent.getIntExtra("get_flags", 0));
        args.putStringArray("selected_ids_in", intent.getStringArrayExtra("selected_ids_in"));
        args.putStringArray("filter_ids", intent.getStringArrayExtra("filter_ids"));
        args.putString("title", intent.getStringExtra("title"));
        args.putString("app_id", intent.getStringExtra("app_id"));
        args.putString("msg_id", intent.getStringExtra("msg_id"));
        args.putBoolean("modify_msg",intent.getBooleanExtra("modify_msg",false));
        f.setArguments(args);
        return f;
    }
}
