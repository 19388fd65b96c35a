/*
 * The selected class ids drive a count label. onMessage replaces them with the contact ids of the
 * message's items, loadView appends ids stored through ContactQuery for this app, account and
 * behavior, and the picker result for request 3052 replaces them. onTaskDone looks the ids up as
 * type-11 contacts and sets them as the message's items, refusing an empty selection during
 * validation. changed is set only by a non-empty picker result and makes the widget detachable.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.extend.school.ui.SelectMultiClass;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactQuery;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.rallatra.android.framework.util.StringUtils;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Lets the user pick several classes and stores them as the message's recipients. */
public class MultiClassSelectWidget extends ListWidget {

    /**
     * Null until a load or selection creates it; onMessage and loadView skip duplicates, the picker
     * result adds ids without checking.
     */
    private ArrayList<String> selectedIds;
    /**
     * Set to true only by a picker result carrying ids, and never reset here; isDetachable reports
     * it.
     */
    private boolean changed;

    /**
     * Read again from the multi property on each loadView.
     */
    private boolean multiSelect;
    private boolean showAll;
    private String title;

    /**
     * A null or empty list clears the label; three ids, for example, show the class-count string
     * formatted with 3.
     */
    private void updateCountText() {
        if (selectedIds == null || selectedIds.isEmpty()) {
            setValueText("");
            return;
        }
        int size = selectedIds.size();
        Context ctx = getWidgetContext().getContext();
        setValueText(ctx.getString(R.string.widget_v_ke_class_count, size));
    }

    @Override
    protected final boolean isDetachable() {
        return changed;
    }

    @Override
    protected final boolean isRequired() {
        return true;
    }

    @Override
    protected final void onMessage(WidgetDataHolder data) {
        super.onMessage(data);
        MqttMessage socketData = data.getMsgData();
        // With no message, the label is cleared but selectedIds is kept, so an earlier selection
        // still counts in onTaskDone.
        if (socketData == null) {
            setValueText("");
            return;
        }
        List<ContactItem> rawContacts = socketData.getItems();
        if (rawContacts != null && !rawContacts.isEmpty()) {
            if (selectedIds == null) {
                selectedIds = new ArrayList<String>();
            }
            // The message's items replace any earlier selection, and each item's contact id is used
            // as an id.
            selectedIds.clear();
            for (ContactItem i : rawContacts) {
                String contactId = i.getContactId();
                // Duplicates are skipped, so items with contact ids A, B, A give [A, B].
                if (!selectedIds.contains(contactId)) {
                    selectedIds.add(contactId);
                }
            }
            updateCountText();
        } else {
            // Empty items clear the label but keep selectedIds as it was.
            setValueText("");
        }
    }

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        final View view = super.loadView(convertView, inflater, parent);
        final PropertyBag property = getProperty();
        // These properties are read again on each loadView, so a changed property takes effect on
        // the next bind.
        multiSelect = ActionRouter.getBoolean(property, "multi");
        showAll = ActionRouter.getBoolean(property, "showAll");
        title = ActionRouter.getTitle(property);

        // Preselect the classes stored for this behavior.
        final WidgetContext whc = getWidgetContext();
        // Stored ids not already in the current list are appended to it.
        String[] defaultIds = ContactQuery.queryIds(whc.getContext(), whc.getAppId(), UserInfo.getInstance()
                .getAccountId(), 2, "0", whc.getBehaviorId());
        // This runs on every loadView, so a rebind adds stored ids back even after the picker
        // removed them.
        if (defaultIds != null && defaultIds.length > 0) {
            if (selectedIds == null) {
                selectedIds = new ArrayList<String>();
            }
            for (String id : defaultIds) {
                if (!selectedIds.contains(id)) {
                    selectedIds.add(id);
                }
            }
        }
        // The label is refreshed even when no stored ids were found.
        updateCountText();
        return view;
    }

    @Override
    protected final boolean onTaskDone(WidgetDataHolder data, boolean validationOnly) {
        final WidgetContext whc = getWidgetContext();
        // Only a validation pass rejects an empty selection; a real completion goes on and sets
        // the items to null.
        if ((selectedIds == null || selectedIds.isEmpty()) && validationOnly) {
            // Without a title no message is shown, but the check still fails.
            if (!StringUtils.isEmpty(title)) {
                Context ctx = whc.getContext();
                ActionRouter.showToast(whc, ctx.getString(R.string.please_select_fmt, title));
            }
            return false;
        }

        // save user data change
        MqttMessage dat = data.getMsgData();

        List<ContactItem> result = null;
        if (selectedIds != null && !selectedIds.isEmpty()) {
            // Only contacts the lookup returns become items; a null or empty result leaves the
            // items null.
            List<Contact> addrs = Contact.listByTypesWithIds(getWidgetContext().getContext(), UserInfo.getInstance().getAccountId(),
                    selectedIds.toArray(new String[selectedIds.size()]), new int[] {
                            11
                    });
            if (addrs == null || addrs.isEmpty()) {
                result = null;
            } else {
                result = new ArrayList<ContactItem>();
                for (Contact i : addrs) {
                    String cid = i.getContactId();
                    ContactItem item = new ContactItem();
                    item.setAvatar(i.getAvatar());
                    item.setStatus(i.getStatus());
                    // Every item gets the category "cc" and its contact type as a decimal string.
                    item.setCategory("cc");
                    item.setContactId(cid);
                    item.setName(i.getName());
                    item.setType(String.valueOf(i.getType()));
                    result.add(item);
                }
            }
        }
        // The items are always overwritten, null included, so an empty selection removes earlier
        // recipients.
        dat.setItems(result);

        return true;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Super handles the result when it is not OK or has no data.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 3052:
                if (selectedIds == null) {
                    selectedIds = new ArrayList<String>();
                }
                // Cleared before the result is read, so a result with no ids leaves nothing
                // selected and changed unchanged.
                selectedIds.clear();
                if (data == null) {
                    break;
                }
                final String[] selectedIdsArray = data.getStringArrayExtra("selected_ids_out");
                if (selectedIdsArray != null && selectedIdsArray.length > 0) {
                    changed = true;
                    Collections.addAll(selectedIds, selectedIdsArray);
                }
                updateCountText();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A null array is passed to the picker when nothing is selected.
        String[] selectedIdsArray = null;
        final WidgetContext whc = getWidgetContext();
        if (selectedIds != null && !selectedIds.isEmpty()) {
            selectedIdsArray = selectedIds.toArray(new String[selectedIds.size()]);
        }
        final Intent intent = SelectMultiClass
                .newSelectIntentWithTitle(whc.getContext(), selectedIdsArray, title);
        // Request code 3052 routes the picker's answer back to onActivityResult.
        ActionRouter.startActivityForResult(whc, intent, 3052);
    }
}
