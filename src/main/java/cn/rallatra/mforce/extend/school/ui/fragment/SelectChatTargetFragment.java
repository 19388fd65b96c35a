/*
 * Lets the user pick chat recipients from a class-based selection list and turns the choice into a
 * returned contact id, a group request or a Chat screen. newInstance copies launch extras into
 * arguments, which onCreate reads. onViewCreated may add a header row whose visibility
 * showHeaderItem and onGroupSelected toggle. The confirm button resolves the selected ids to
 * contacts and branches on messageType. The list button opens a single-choice contact picker whose
 * result onActivityResult turns into a Chat screen.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.extend.school.ui.SelectContactGroupList;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.extend.school.report.PimInfo;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.logic.transport.data.ResponseItem;
import cn.rallatra.mforce.ui.Chat;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.ui.fragment.ListFragmentHost;
import cn.rallatra.mforce.utils.RequestCallbacks;
import cn.rallatra.mforce.utils.ResponseUtils;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

/**
 * Class members are always included in the selection, because includeClassMembers returns true.
 */
public final class SelectChatTargetFragment extends cn.rallatra.mforce.extend.school.ui.fragment.SchoolSelectClassFragment implements View.OnClickListener, cn.rallatra.mforce.utils.ContactPickListener {
    /**
     * Set from the message_type argument in onCreate. When it matches neither "3001" nor "3002",
     * confirming a non-empty selection does nothing.
     */
    protected String messageType;
    /**
     * Stays null unless onViewCreated added the person_and_group header, which is why
     * showHeaderItem and onGroupSelected check for null.
     */
    private View headerItem;
    private String[] selectedIdsIn;
    /**
     * Created lazily on the first multi-recipient confirm and then reused. onDestroyView cancels
     * and clears it, so a recreated view builds a fresh one.
     */
    private cn.rallatra.mforce.utils.RequestManager requestManager;

    /**
     * Copies the launch intent's extras into fragment arguments so they survive recreation;
     * get_flags falls back to 0, and select_type is always forced to select_class.
     */
    public static cn.rallatra.mforce.extend.school.ui.fragment.SelectChatTargetFragment newInstance(Intent args) {
        cn.rallatra.mforce.extend.school.ui.fragment.SelectChatTargetFragment fragment = new cn.rallatra.mforce.extend.school.ui.fragment.SelectChatTargetFragment();
        Bundle arguments = new Bundle();
        arguments.putString("head_view_type", args.getStringExtra("head_view_type"));
        arguments.putString("message_type", args.getStringExtra("message_type"));
        arguments.putInt("get_flags", args.getIntExtra("get_flags", 0));
        arguments.putStringArray("selected_ids_in", args.getStringArrayExtra("selected_ids_in"));
        arguments.putStringArray("filter_ids", args.getStringArrayExtra("filter_ids"));
        arguments.putString("select_type", "select_class");
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Single-value exits go through here, so callers always find their answer under contact_id.
     */
    private void finishWithContactId(String contactId) {
        Intent result = new Intent();
        result.putExtra("contact_id", contactId);
        finishWithResult(result);
    }

    @Override
    public final void showHeaderItem() {
        super.showHeaderItem();
        if (headerItem != null) {
            // VISIBLE; the header row reappears together with the superclass header.
            headerItem.setVisibility(0);
        }
    }

    /**
     * Counts the members stored for classId, e.g. three selected members give the
     * widget_praise_count string formatted with 3. A missing class, a null list or zero members
     * give an empty string.
     */
    @Override
    protected final String formatSelectedCount(String classId) {
        int size = 0;
        if (selectedClassMembers != null && selectedClassMembers.containsKey(classId)) {
            ArrayList<String> selectedList = selectedClassMembers.get(classId);
            if (selectedList != null) {
                size = selectedList.size();
            }
        }
        if (size > 0) {
            return getString(R.string.widget_praise_count, Integer.valueOf(size));
        }
        return "";
    }

    @Override
    public final void onGroupSelected(String groupId) {
        super.onGroupSelected(groupId);
        if (headerItem != null) {
            // GONE; the header row is hidden while a group is being shown.
            headerItem.setVisibility(8);
        }
    }

    /**
     * Parses result as a response list and returns the value stored under key "4_1" as the contact
     * id. A missing entry or an empty value shows the failure toast instead.
     */
    @Override
    public final void handleQueryResult(String result) {
        String username;
        ResponseItem response = ResponseUtils.findByKey(ResponseItem.parseList(result), "4_1");
        if (response != null) {
            username = response.getValue();
        } else {
            username = null;
        }
        if (StringUtils.isEmpty(username)) {
            showToast(R.string.action_failed);
        } else {
            finishWithContactId(username);
        }
    }

    @Override
    protected final void submitSelection() {
        // The array keeps the list's order.
        String[] ids = (String[]) selectedIds.toArray(new String[selectedIds.size()]);
        // When embedded, the ids are joined into one string and returned as contact_id rather than
        // handed to an activity.
        if (isEmbedded()) {
            finishWithContactId(SelectContactGroupList.joinIds(ids));
            return;
        }
        FragmentActivity activity = getActivity();
        // Any other host activity receives nothing.
        if (activity instanceof SelectContactGroupList) {
            ((SelectContactGroupList) activity).finishWithSelection(ids);
        }
    }

    @Override
    protected final boolean includeClassMembers() {
        return true;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results go to the superclass.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Code 0 is the single-choice picker opened from the list_button click.
            case 0:
                String selectedIds = data.getStringExtra("selected_ids_out");
                if (isEmbedded()) {
                    // When embedded, the back stack is popped before the chat opens; otherwise the
                    // host activity is finished after starting it.
                    getFragmentManager().popBackStack();
                    startActivity(Chat.createIntent(getActivity(), selectedIds));
                    return;
                }
                startActivity(Chat.createIntent(getActivity(), selectedIds));
                getActivity().finish();
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_right_btn:
                // With nothing selected, the confirm button acts as back.
                if (!(selectedIds == null || selectedIds.isEmpty())) {
                    ArrayList<String> contactIds = selectedIds;
                    if (!contactIds.isEmpty()) {
                        String selfUsername = UserInfo.getInstance().getUserId();
                        // Resolves the selected ids to contact ids, passing the current user's id
                        // along with them. A null or empty result ends the click silently.
                        ArrayList<String> targetIds = Contact.listContactIds(getActivity(), (String[]) contactIds.toArray(new String[contactIds.size()]), new int[]{1, 13, 12, 0}, selfUsername);
                        if (!(targetIds == null || targetIds.isEmpty())) {
                            // The current user is removed so they are never counted as a
                            // recipient. For example, selecting yourself plus one other leaves a
                            // single target, which is returned directly.
                            if (targetIds.contains(selfUsername)) {
                                targetIds.remove(selfUsername);
                            }
                            if ("3001".equals(messageType)) {
                                if (targetIds.isEmpty()) {
                                    showToast(R.string.action_failed);
                                    return;
                                }
                                if (targetIds.size() == 1) {
                                    finishWithContactId(targetIds.get(0));
                                    return;
                                }
                                // Several recipients: request an interim group containing all of them
                                String groupName = getString(R.string.interim_group);
                                PimInfo pims = new PimInfo();
                                ArrayList<OrgUser> users = new ArrayList<>();
                                OrgUser user = new OrgUser();
                                user.setName(groupName);
                                user.setType(String.valueOf(7));
                                users.add(user);
                                for (String id : targetIds) {
                                    OrgUser u = new OrgUser();
                                    u.setUserId(Long.parseLong(id));
                                    users.add(u);
                                }
                                pims.setUsers(users);
                                String data = pims.toJsonString();
                                Bundle parameters = new Bundle();
                                parameters.putString("user_id", UserInfo.getInstance().getUserId());
                                parameters.putString("pim_info", data);
                                if (requestManager == null) {
                                    requestManager = new cn.rallatra.mforce.utils.RequestManager(getActivity(), new RequestCallbacks(getActivity()), this);
                                }
                                // Reuses the manager created on an earlier click, if any, and
                                // passes this fragment as its listener.
                                requestManager.request(784, parameters, null, true, true);
                                return;
                            } else if ("3002".equals(messageType)) {
                                // For this type the selection is returned through submitSelection
                                // without the contact lookup result being used.
                                submitSelection();
                                return;
                            } else {
                                return;
                            }
                        }
                    }
                    return;
                }
                getActivity().onBackPressed();
                return;
            case R.id.list_button:
                // Guards against a null title so the picker always receives a string.
                String title = getString(R.string.select_group_chat);
                if (title == null) {
                    title = "";
                }
                // Request code 0 ties this picker to the matching case in onActivityResult.
                startActivityForResult(SelectContactList.newSingleChoiceIntent(getActivity(), title), 0);
                return;
            default:
                super.onClick(view);
                return;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Arguments can be null when the fragment was not built by newInstance, leaving both
            // fields null.
            messageType = arguments.getString("message_type");
            selectedIdsIn = arguments.getStringArray("selected_ids_in");
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cancelling here keeps a pending group request from reporting back to a fragment without
        // a view.
        if (requestManager != null) {
            requestManager.cancel();
            requestManager = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        LayoutInflater inflater;
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // The header row is only added for head_view_type person_and_group; other types get just
        // the title.
        if (arguments != null && "person_and_group".equals(arguments.getString("head_view_type"))) {
            inflater = getLayoutInflater(savedInstanceState);
            ListFragmentHost sectionedList = getHost();
            View listItemView = inflater.inflate(R.layout.list_button_item_with_section_indexer, sectionedList.getListView(), false);
            // The SCHOOL build uses label text that includes classes.
            if (AppConfig.version == Versions.SCHOOL) {
                ((TextView) listItemView.findViewById(R.id.key)).setText(R.string.select_contact_or_group_list_select_group_inc_class);
            } else {
                ((TextView) listItemView.findViewById(R.id.key)).setText(R.string.select_contact_or_group_list_select_group);
            }
            // Only the inner item is kept, since that is the view showHeaderItem and
            // onGroupSelected toggle, while clicks on the whole row go to onClick.
            headerItem = listItemView.findViewById(R.id.item);
            ViewUtils.setBackground(headerItem, R.drawable.bg_contact_list_item_divider_none);
            listItemView.setOnClickListener(this);
            sectionedList.addHeaderView(listItemView, true);
        }
        // The title is set whether or not a header row was added.
        ViewUtils.setTitle(view, R.string.interim_group_title);
    }
}
