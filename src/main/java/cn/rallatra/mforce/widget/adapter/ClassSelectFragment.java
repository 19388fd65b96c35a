/*
 * A list widget for choosing classes: one class, a comma-joined set of classes, or, when
 * showChildren is set, individual members grouped by class. A click opens a picker only after a
 * search text has arrived through child event 1011 or 1012. The picker's result comes back through
 * onActivityResult, which updates the selection fields and the shown text. Two maps hold
 * member-level state: classMap lists every member of each class and is loaded once in loadView,
 * while childMap holds only the chosen members, and refreshSelectedText compares the two.
 * onMessage restores a selection from a received message, and onTaskDone writes the chosen
 * recipients into the outgoing message or blocks the task.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.report.ScoreReport;
import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.extend.school.ui.fragment.SelectClassInfo;
import cn.rallatra.mforce.extend.school.ui.fragment.SelectClassItem;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactQuery;
import cn.rallatra.mforce.logic.store.ContactQuery2;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.SelectedItem;
import cn.rallatra.mforce.logic.transport.data.SelectedItemList;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassSelectFragment extends ListWidget {
    /**
     * Set from the "text" key of child events 1011 and 1012; onClick refuses to open any picker
     * while it is empty, and the course-class pickers receive it.
     */
    private String searchText;
    /**
     * Comma-joined ids of the chosen classes in multi mode; onTaskDone splits it on commas to find
     * the recipients, and onClick hands it back to the picker.
     */
    private String selectedIds;
    /**
     * Comma-joined names, built in step with selectedIds.
     */
    private String selectedNames;
    /**
     * Single selection; in multi mode it is set only by a multi-entry pick (to the first entry) or
     * by a single search match.
     */
    private String selectedId;
    private String selectedName;
    /**
     * Class id to the ids of all its members, filled in loadView when showChildren is set;
     * refreshSelectedText takes each class's total from here.
     */
    private HashMap<String, ArrayList<String>> classMap;
    /**
     * Class id to the member ids actually chosen; rebuilt from picker results, search events or
     * received messages, and turned into recipients by buildRecipientList.
     */
    private HashMap<String, ArrayList<String>> childMap;
    private boolean multiMode;
    /**
     * Becomes true after any confirmed picker result, which makes the widget detachable.
     */
    private boolean hasSelection;
    private boolean showAll;
    private boolean showChildren;

    /**
     * Stores name and id but shows defaultValue, which can differ from the name, such as the
     * formatted multi-class summary.
     */
    private void setSelection(String name, String id, String defaultValue) {
        selectedName = name;
        this.selectedId = id;
        this.setValueText(defaultValue);
    }

    @Override
    protected final boolean isDetachable() {
        return hasSelection;
    }

    @Override
    protected final View loadView(View resource, LayoutInflater inflater,
            ViewGroup container) {
        // Properties are read only when the view is first created; a reused view is returned
        // untouched.
        if (resource == null) {
            resource = super.loadView(resource, inflater, container);

            PropertyBag property = this.getProperty();
            this.multiMode = ActionRouter.getBoolean(property, "multi");
            this.showAll = ActionRouter.getBoolean(property, "showAll");
            this.showChildren = ActionRouter.getBoolean(property, "showChildren");
            if (showChildren) {
                this.getWidgetContext();
                String userId = UserInfo.getInstance().getUserId();
                Context ctx = this.getWidgetContext().getContext();
                // The member map is queried only while it is missing or empty, so a map already
                // loaded survives view recreation; a null query result becomes an empty map, so
                // refreshSelectedText sees an empty map instead of null.
                if (classMap == null || classMap.isEmpty()) {
                    classMap = ContactQuery2.getChildIdsByParent(ctx, userId, String.valueOf(11), String.valueOf(12));
                }
                if (classMap == null) {
                    classMap = new HashMap<String, ArrayList<String>>();
                }
                // Multi-line because refreshSelectedText can list several classes with counts.
                this.getTextView().setSingleLine(false);
            }
            return resource;
        } else
            return resource;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Cancelled picks change nothing, not even hasSelection.
        if (resultCode == Activity.RESULT_OK) {
            // Set before the request code is examined, so even an unknown code or an unchanged
            // single pick marks the widget as having a selection.
            this.hasSelection = true;
            switch (requestCode) {
                // Request 3023 serves both the single-class and the plain multi-class picker;
                // multiMode decides which extras are read.
                case 3023: {
                    if (multiMode) {
                        // The multi picker returns its choice as JSON under "selected_text"; a
                        // null result or an empty list changes nothing else.
                        String selected = data
                                .getStringExtra("selected_text");
                        SelectedItemList result = SelectedItemList
                                .fromJson(selected);
                        if (result != null) {
                            List<SelectedItem> entries = result
                                    .getItems();
                            if (entries != null && !entries.isEmpty()) {
                                int size = entries.size();
                                String selectedIds = entries.get(0).getId();
                                String selectedNames = entries.get(0)
                                        .getName();

                                // With one entry only the name is shown, and selectedName and
                                // selectedId keep their old values; with several, the first entry
                                // becomes the single selection and the text is the
                                // school_work_select_multi_class format filled with its name and
                                // the entry count, e.g. three classes give that format with the
                                // first name and 3.
                                if (size == 1) {
                                    this.setValueText(selectedNames);
                                } else {
                                    this.setSelection(selectedNames, selectedIds,
                                            this.getWidgetContext()
                                                    .getContext()
                                                    .getString(
                                                            R.string.school_work_select_multi_class,
                                                            selectedNames, size));
                                }
                                StringBuilder sb = new StringBuilder();
                                StringBuilder nsb = new StringBuilder();

                                // Builds both lists in step: ids 7 and 9 with names A and B give
                                // "7,9" and "A,B"; a null id adds nothing, but its comma is still
                                // written.
                                for (int i = 0; i < entries.size(); i++) {
                                    SelectedItem entity = entries.get(i);
                                    String id = entity.getId();
                                    String name = entity.getName();
                                    if (i != 0) {
                                        sb.append(",");
                                        nsb.append(",");
                                    }
                                    if (id != null) {
                                        sb.append(id);
                                    }
                                    nsb.append(name);
                                }

                                // These lists replace the previous multi selection completely.
                                this.selectedIds = sb.toString();
                                this.selectedNames = nsb.toString();
                            }
                        }
                    } else {
                        // Single mode reads the name and the id as separate extras.
                        String name = data.getStringExtra("selected_text");
                        String id = data.getStringExtra("selected_id");

                        // An unchanged pick returns early, so the text is not recomputed and no
                        // event 1009 is sent.
                        if ((StringUtils.isEqual(name, this.selectedName))
                                && (StringUtils.isEqual(id, this.selectedId))) {
                            return;
                        }
                        this.selectedName = name;
                        this.selectedId = id;
                        Context ctx = this.getWidgetContext().getContext();
                        // The shown value is the class name plus the count of its type-12 members
                        // for the current user, filled into widget_class_selector_value_fmt.
                        int numofIkid = Contact.countMembersOfType12(ctx, selectedId, UserInfo
                                .getInstance().getUserId());
                        String selectedValue = ctx.getString(
                                R.string.widget_class_selector_value_fmt,
                                selectedName, numofIkid);
                        this.setValueText(selectedValue);
                        WidgetContext context = this
                                .getWidgetContext();
                        Bundle args = new Bundle();
                        args.putString("contact_id", selectedId);
                        // Event 1009 passes the chosen contact id on through the widget context.
                        context.sendEvent(this, 1009, args);
                    }
                    break;
                }

                // Request 3056 comes from the member-level picker opened when showChildren is set;
                // its result replaces childMap completely.
                case 3056: {
                    String selected = data
                            .getStringExtra(SelectItemAdapter.EXTRA_SELECTED);

                    if (childMap == null) {
                        childMap = new HashMap<String, ArrayList<String>>();
                    }
                    // Cleared before parsing, so an empty or unreadable result leaves no members
                    // chosen and a blank text.
                    childMap.clear();
                    if (StringUtils.isEmpty(selected)) {
                        this.setValueText("");
                        return;
                    }
                    SelectClassInfo clz = SelectClassInfo.fromJson2(selected);
                    if (clz == null) {
                        this.setValueText("");
                        return;
                    }
                    ArrayList<SelectClassItem> classes = clz.getClasses();
                    if (classes != null && !classes.isEmpty()) {
                        String classId;
                        ArrayList<String> ids;
                        for (SelectClassItem classItem : classes) {
                            classId = classItem.getClassId();
                            ids = classItem.getMemberIds();
                            // If a class id appears twice, only its last member list is kept.
                            childMap.put(classId, ids);
                        }
                        // Without the full member lists no totals can be shown, so the text is
                        // blanked even though childMap was filled.
                        if (classMap.isEmpty()) {
                            this.setValueText("");
                            return;
                        }
                        refreshSelectedText();
                        return;
                    } else {
                        this.setValueText("");
                        return;
                    }
                }
                default:
                    break;
            }
        }
    }

    @Override
    protected final void onChildEvent(Widget widget, int eventType,
            Object eventData) {
        // The parent handles the event first; this widget then only acts on non-null data for
        // events 1011 and 1012.
        super.onChildEvent(widget, eventType, eventData);
        if (eventData != null) {
            switch (eventType) {
                case 1011: {
                    Bundle bundle = (Bundle) eventData;
                    if (bundle != null) {

                        // When change_class is true, the whole selection and the chosen members
                        // are dropped, then event 1009 goes out with a null contact id because
                        // setSelection has just cleared selectedId.
                        if (bundle.containsKey("change_class")) {
                            boolean needClear = bundle.getBoolean("change_class");
                            if (needClear) {
                                setSelection(null, null, null);
                                if (childMap != null) {
                                    childMap.clear();
                                }
                                Bundle args = new Bundle();
                                args.putString("contact_id", selectedId);
                                WidgetContext context = this
                                        .getWidgetContext();
                                context.sendEvent(this, 1009, args);
                            }
                        }
                        // The search text is stored whether or not a class change was requested.
                        if (bundle.containsKey("text")) {
                            searchText = bundle.getString("text");
                        }
                    }
                    break;
                }
                // Event 1012 carries a new search text and derives the selection again from it.
                case 1012: {
                    WidgetContext context = this
                            .getWidgetContext();
                    Bundle bundle = (Bundle) eventData;
                    if (bundle.containsKey("text")) {
                        searchText = bundle.getString("text");
                        // An empty text leaves the current selection and childMap untouched.
                        if (!StringUtils.isEmpty(searchText)) {
                            List<Contact> searchedCourses = ContactQuery2.searchByName(
                                    context.getContext(), UserInfo
                                            .getInstance().getUserId(),
                                    UserInfo.getInstance().getUserId(),
                                    searchText, 2);
                            // Only a search with exactly one match selects automatically: its name
                            // and id become both the single and the multi selection, and event
                            // 1009 announces it.
                            if (searchedCourses != null && !searchedCourses.isEmpty() && searchedCourses.size() == 1) {
                                Contact contact = searchedCourses.get(0);
                                if (contact != null) {
                                    selectedName = contact.getName();
                                    selectedId = contact.getContactId();
                                    selectedIds = selectedId;
                                    this.setValueText(selectedName);

                                    Bundle args = new Bundle();
                                    args.putString("contact_id", selectedId);
                                    context.sendEvent(this, 1009, args);

                                }
                            }
                            // The returned strings are parsed into childMap below, replacing the
                            // previously chosen members.
                            String[] pairs = ContactQuery.queryIds(
                                    context.getContext(), context.getAppId(),
                                    UserInfo.getInstance().getUserId(),
                                    2, "0", context.getBehaviorId());

                            if (pairs != null) {
                                String classId;
                                String userId;
                                String[] ikids;
                                ArrayList<String> userIds;
                                if (pairs.length >= 0) {
                                    if (childMap == null) {
                                        childMap = new HashMap<String, ArrayList<String>>();
                                    }
                                    childMap.clear();

                                    // Each pair is "memberId:classId"
                                    for (String pair : pairs) {
                                        // Strings without a colon, or whose split gives fewer than
                                        // two parts such as "u1:", are skipped. Example: "u1:c1",
                                        // "u2:c1", "u1:c1" give c1 -> [u1, u2], because a member
                                        // already listed for its class is not added again.
                                        if (pair.contains(":")) {
                                            ikids = pair.split(":");
                                            if (ikids.length > 1) {
                                                userId = ikids[0];
                                                classId = ikids[1];
                                                if (!childMap
                                                        .containsKey(classId)) {
                                                    childMap.put(classId,
                                                            new ArrayList<String>());
                                                }
                                                userIds = childMap.get(classId);
                                                if (!userIds
                                                        .contains(userId)) {
                                                    userIds.add(userId);
                                                }
                                            }
                                        }
                                    }
                                    refreshSelectedText();
                                }
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    // Shows each selected class, with "selected/total" when only part of its members are chosen
    private void refreshSelectedText() {
        // Both maps must have entries: childMap supplies the classes and the chosen counts,
        // classMap the totals.
        if (childMap == null || childMap.isEmpty()) {
            this.setValueText("");
            return;
        }
        if (classMap == null || classMap.isEmpty()) {
            this.setValueText("");
            return;
        }
        // The chosen class ids are looked up as contacts so each can be shown by name; the text
        // follows the order of the returned contacts, not the map's order.
        ArrayList<String> firstLetters = new ArrayList<String>();
        for (Map.Entry<String, ArrayList<String>> entry : childMap.entrySet()) {
            firstLetters.add(entry.getKey());
        }
        if (firstLetters.isEmpty()) {
            this.setValueText("");
            return;
        }
        WidgetContext context = this.getWidgetContext();
        List<Contact> contacts = Contact.listByIdsUser(context
                .getContext(), firstLetters.toArray(new String[firstLetters.size()]), UserInfo.getInstance().getUserId());
        if (contacts == null) {
            this.setValueText("");
            return;
        }

        StringBuilder sb = new StringBuilder();

        for (Contact contact : contacts) {
            String classId = contact.getContactId();
            int totalCount = 0;
            // Classes with no known members or no chosen members are left out of the text.
            if (classMap.containsKey(classId)) {
                totalCount = classMap.get(classId).size();
            }
            if (totalCount == 0) {
                continue;
            }
            int selectedCount = 0;
            if (childMap.containsKey(classId)) {
                selectedCount = childMap.get(classId).size();
            }
            if (selectedCount == 0) {
                continue;
            }
            // Example: class A has 30 members and 12 are chosen, so the text shows A followed by
            // the count format with 12 and 30; class B has all 30 chosen, so it shows just B;
            // joined with commas this gives A…,B.
            if (selectedCount >= totalCount) {
                sb.append(contact.getName());
                sb.append(",");
            } else {
                sb.append(contact.getName());
                sb.append(context
                        .getContext()
                        .getString(
                                R.string.contact_list_select_item_count_fmt,
                                selectedCount, totalCount));
                sb.append(",");
            }
        }
        // Removes the trailing comma; if every class was skipped, the text becomes empty.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        this.setValueText(sb.toString());
    }

    @Override
    protected final void onMessage(WidgetDataHolder data) {
        // Which fields are restored from the message depends on the mode; a message without data
        // changes nothing and skips super.onMessage.
        MqttMessage mqttMessage = data.getMsgData();
        if (mqttMessage != null) {
            if (multiMode) {
                // Plain multi mode only rebuilds the id and name lists from the message items; the
                // shown text is left as it is.
                if (!showChildren) {
                    List<ContactItem> contacts = mqttMessage.getItems();
                    if (contacts != null && !contacts.isEmpty()) {
                        StringBuilder nsb = new StringBuilder();
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < contacts.size(); i++) {
                            if (i == 0) {
                                nsb.append(contacts.get(i).getName());
                                sb.append(contacts.get(i).getContactId());
                            } else {
                                nsb.append(",");
                                sb.append(",");
                                nsb.append(contacts.get(i).getName());
                                sb.append(contacts.get(i).getContactId());
                            }
                        }
                        selectedIds = sb.toString();
                        selectedNames = nsb.toString();
                    }
                } else {
                    // With showChildren each item is one member tagged with its class id and is
                    // regrouped into childMap; unlike the search path, a member listed twice is
                    // added twice.
                    List<ContactItem> contacts = mqttMessage.getItems();
                    if (contacts != null && !contacts.isEmpty()) {
                        String classId;
                        String userId;
                        if (childMap == null) {
                            childMap = new HashMap<String, ArrayList<String>>();
                        }
                        childMap.clear();
                        for (ContactItem contact : contacts) {
                            classId = contact.getClassId();
                            userId = contact.getContactId();
                            if (!childMap
                                    .containsKey(classId)) {
                                childMap.put(classId,
                                        new ArrayList<String>());
                            }
                            childMap.get(classId).add(userId);
                        }
                        refreshSelectedText();
                    }
                }
            } else {
                // Single mode reads a score report from the message content and takes its class as
                // the selection; empty or unparsable content returns before super.onMessage runs.
                String content = mqttMessage.getContent();
                if (StringUtils.isEmpty(content)) {
                    return;
                }
                ScoreReport report = ScoreReport.parse(content);
                if (report == null) {
                    return;
                }
                selectedId = report.getClassId();
                selectedName = report.getClassName();
                this.setValueText(selectedName);
            }
            super.onMessage(data);
        }
    }

    @Override
    protected final boolean onTaskDone(WidgetDataHolder data,
            boolean enabled) {
        // Returning false stops the task. With enabled set, an empty selection shows a toast and
        // fails; without it, plain multi mode fails silently and showChildren mode continues.
        WidgetContext context = this.getWidgetContext();
        if (multiMode) {
            if (!showChildren) {
                if ((enabled) && (StringUtils.isEmpty(selectedIds))) {
                    ActionRouter
                            .showToast(context,
                                    R.string.school_work_select_class_empty_err);
                    return false;
                }

                if ((!StringUtils.isEmpty(selectedIds))) {
                    String[] ids = selectedIds.split(",");
                    List<String> userIds = Arrays.asList(ids);
                    if (userIds == null || userIds.isEmpty()) {
                        return false;
                    }

                    String[] fl = userIds.toArray(new String[userIds.size()]);
                    MqttMessage mqttMessage = data.getMsgData();
                    if (mqttMessage == null) {
                        return false;
                    }
                    List<ContactItem> items = new ArrayList<ContactItem>();
                    // The ids are matched against type-11 contacts of the current user, and each
                    // match becomes a "cc" recipient; the message items are replaced even when
                    // nothing matched, which leaves an empty list.
                    List<Contact> classes = Contact.listByTypesWithIds(this
                                    .getWidgetContext().getContext(),
                            UserInfo.getInstance().getUserId(), fl, new int[] {
                                    11});
                    if (classes != null && !classes.isEmpty()) {
                        String classId;
                        for (Contact contact : classes) {
                            if (contact != null) {
                                classId = contact.getContactId();
                                ContactItem item = new ContactItem();
                                item.setAvatar(contact.getAvatar());
                                item.setStatus(contact.getStatus());
                                item.setRecipientType("cc");
                                item.setContactId(classId);
                                item.setName(contact.getName());
                                item.setType(String.valueOf(contact.getType()));
                                items.add(item);
                            }
                        }
                    }
                    mqttMessage.setItems(items);
                } else {
                    return false;
                }
            } else {
                // In showChildren mode the recipients are the chosen members; if childMap is empty
                // and enabled is false, buildRecipientList returns null and the items are set to
                // null.
                if ((enabled) && (this.childMap == null || this.childMap.isEmpty())) {
                    ActionRouter.showToast(context, R.string.school_work_select_class_empty_err);
                    return false;
                }
                MqttMessage mqttMessage = data.getMsgData();
                if (mqttMessage == null) {
                    return false;
                }
                mqttMessage.setItems(buildRecipientList());
            }
        }
        // Single mode reaches here without touching the message.
        return true;
    }

    /**
     * For each class, the chosen ids are looked up among the current user's type-12 contacts, and
     * each match becomes a "cc" item carrying its class id; classes with no ids or no matches add
     * nothing.
     */
    private List<ContactItem> buildRecipientList() {
        if (childMap == null || childMap.isEmpty()) {
            return null;
        }
        List<ContactItem> items = new ArrayList<ContactItem>();
        WidgetContext context = this.getWidgetContext();
        for (Map.Entry<String, ArrayList<String>> entry : childMap.entrySet()) {
            String classId = entry.getKey();
            ArrayList<String> contactIds = entry.getValue();
            if (contactIds == null || contactIds.isEmpty()) {
                continue;
            }
            List<Contact> classMembers = Contact.listByTypesWithIds(context.getContext(), UserInfo.getInstance().getUserId(), contactIds.toArray(new String[contactIds.size()]), new int[]{12});
            if (classMembers == null || classMembers.isEmpty()) {
                continue;
            }
            for (Contact contact : classMembers) {
                if (contact != null) {
                    String contactId = contact.getContactId();
                    ContactItem item = new ContactItem();
                    item.setAvatar(contact.getAvatar());
                    item.setStatus(contact.getStatus());
                    item.setRecipientType("cc");
                    item.setContactId(contactId);
                    item.setName(contact.getName());
                    item.setType(String.valueOf(contact.getType()));
                    item.setClassId(classId);
                    items.add(item);
                }
            }
        }
        return items;
    }

    @Override
    protected final boolean isCustomBackHandled() {
        return true;
    }

    public final String getSelectedId() {
        return selectedId;
    }

    public final String getSelectedName() {
        return selectedName;
    }

    @Override
    public void onClick(View view) {
        WidgetContext context = this.getWidgetContext();
        // Nothing opens until a search text exists; the toast asks for a course to be picked
        // first.
        if (StringUtils.isEmpty(searchText)) {
            ActionRouter.showToast(context,
                    R.string.school_work_select_course_first);
        } else {
            // There are three pickers: plain multi mode passes the current id list and expects
            // 3023, showChildren mode passes the chosen members as JSON and expects 3056, and
            // single mode passes the current id and expects 3023.
            if (multiMode) {
                if (!showChildren) {
                    ActionRouter.startActivityForResult(context,
                            SelectEntityList.buildCourseClassIntent(context.getContext(), this.selectedIds, "2_1",
                                    this.searchText, showAll, false),
                            3023);
                } else {
                    // Only classes with at least one chosen member are sent to the picker; if
                    // there are none, selectedClass stays null and null is passed.
                    ArrayList<SelectClassItem> selectedItems = null;
                    if (childMap == null || childMap.isEmpty()) {
                        selectedItems = null;
                    } else {
                        String classId;
                        ArrayList<String> userIds;
                        selectedItems = new ArrayList<SelectClassItem>();
                        for (Map.Entry<String, ArrayList<String>> entry : childMap.entrySet()) {
                            classId = entry.getKey();
                            userIds = entry.getValue();
                            if (userIds == null || userIds.isEmpty()) {
                                continue;
                            }
                            SelectClassItem item = new SelectClassItem();
                            selectedItems.add(item);
                            item.setClassId(classId);
                            item.setMemberIds(userIds);
                        }

                    }
                    SelectClassInfo class2s = null;
                    if (selectedItems != null && !selectedItems.isEmpty()) {
                        class2s = new SelectClassInfo();
                        class2s.setClasses(selectedItems);
                    }
                    String selectedClass = null;
                    if (class2s != null) {
                        selectedClass = class2s.toJson4();
                    }
                    ActionRouter.startActivityForResult(context,
                            SelectEntityList.newCourseClassIntent(context.getContext(), this.selectedIds, "2_1",
                                    this.searchText, showAll, selectedClass), 3056);
                }
            } else {
                ActionRouter
                        .startActivityForResult(
                                context,
                                SelectEntityList.newClassIntent(
                                        context.getContext(),
                                        this.selectedId, showAll), 3023);
            }
        }
    }
}
