package cn.rallatra.mforce.extend.school.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.extend.school.ui.ClassInfoManage;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.AddPersonInto;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.ReCharge;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.base.grid.BaseGridAdapter;
import cn.rallatra.mforce.widget.base.grid.GridDragHelper;
import cn.rallatra.mforce.widget.base.grid.MFContactGrid;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A class (the group groupId) as its info screen shows it: the organisation it belongs to (the
 * entity), its name, the fee row, and three grids of contacts in it: its teachers (members), the
 * parents (relations) and the students (persons). Users who may manage the class and don't only
 * read it can add and remove people in the grids; subclasses change what the rows and actions do.
 */
public class ClassBasicInfoFragment extends BaseFragment2 implements View.OnClickListener {

    /** The action button that opens the editable class details. */
    private static final int ACTION_MANAGE = -11;

    protected String groupId;
    protected String groupName;
    protected int groupType;
    protected String entityId;
    protected String entityName;
    protected boolean readOnly;
    /** Set while a dismissal of the group is on its way; its answer ends the screen. */
    boolean dismissing;
    /** The most teachers the member picker lets choose; 0 for no limit. */
    protected int memberSelectMode;

    protected View nameItem;
    protected TextView nameText;
    protected View parentNameItem;
    protected TextView parentNameText;
    private ViewGroup actionContainer;

    protected MFContactGrid memberGrid;
    protected MFContactGrid relationGrid;
    protected MFContactGrid personGrid;
    protected BaseGridAdapter memberAdapter;
    protected BaseGridAdapter relationAdapter;
    protected BaseGridAdapter personAdapter;
    /** The students of the class, as refreshPersonData loaded them. */
    protected final ArrayList<Contact> personData = new ArrayList<Contact>();

    public static ClassBasicInfoFragment newInstance(int type, String id, String name, boolean readOnly) {
        Bundle args = new Bundle();
        putArguments(args, type, id, name, readOnly);
        ClassBasicInfoFragment fragment = new ClassBasicInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    protected static void putArguments(Bundle args, int type, String id, String name, boolean readOnly) {
        args.putInt("contact_type", type);
        args.putString("contact_id", id);
        args.putString("contact_name", name);
        args.putBoolean("read_only", readOnly);
    }

    /** Whether the fee row (the school's recharge) shows. */
    protected boolean isFeeEnabled() {
        return canManage();
    }

    /** Whether the user may change the class: its managers and the school's admins. */
    protected boolean canManage() {
        return AnswerCache.getPermission(getActivity(), groupId, UserInfo.getInstance().getUserId(), false) > 0;
    }

    /** Whether the group is an organisation rather than a class. */
    protected boolean isOrganization() {
        return false;
    }

    /** Whether the grids take additions and removals. */
    protected final boolean isEditable() {
        return !readOnly && canManage();
    }

    /**
     * Adds the buttons under the grids; a class that may be managed offers its editable details.
     */
    protected void addActionButtons(LayoutInflater inflater) {
        if (isEditable()) {
            addActionButton(inflater, getString(R.string.class_info_action_manage), ACTION_MANAGE, R.drawable.btn_blue);
        }
    }

    /** Adds a button with the text, the id its clicks come with and a background. */
    protected final void addActionButton(LayoutInflater inflater, String text, int id, int background) {
        Button button = (Button) inflater.inflate(R.layout.class_info_action_button, actionContainer, false);
        button.setText(text);
        button.setId(id);
        button.setBackgroundResource(background);
        button.setOnClickListener(this);
        actionContainer.addView(button);
    }

    /** Changes the inflated view before it is filled. */
    protected void customizeView(View view) {
        ViewUtils.findFeeItem(view).setVisibility(isFeeEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupType = args.getInt("contact_type", -1);
        groupId = args.getString("contact_id");
        groupName = args.getString("contact_name");
        readOnly = args.getBoolean("read_only", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.class_basic_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setLeftButton(view, this).setText(R.string.back);
        ViewUtils.setTitle(view, isOrganization() ? R.string.organization_info_title : R.string.class_info_title);
        nameItem = view.findViewById(R.id.name_item);
        nameText = (TextView) view.findViewById(R.id.name);
        parentNameItem = view.findViewById(R.id.parent_name_item);
        parentNameText = (TextView) view.findViewById(R.id.parent_name);
        actionContainer = (ViewGroup) view.findViewById(R.id.action_container);
        ViewUtils.findFeeItem(view).setOnClickListener(this);

        memberGrid = (MFContactGrid) view.findViewById(R.id.member_grid);
        relationGrid = (MFContactGrid) view.findViewById(R.id.relation_grid);
        personGrid = (MFContactGrid) view.findViewById(R.id.person_grid);
        memberAdapter = new BaseGridAdapter();
        relationAdapter = new BaseGridAdapter();
        personAdapter = new BaseGridAdapter();
        boolean editable = isEditable();
        int mode = MemberGridView.MODE_ADD | MemberGridView.MODE_REMOVE;
        MFContactGrid[] grids = {memberGrid, relationGrid, personGrid};
        BaseGridAdapter[] adapters = {memberAdapter, relationAdapter, personAdapter};
        for (int i = 0; i < grids.length; i++) {
            grids[i].setEditable(editable);
            grids[i].setMode(mode);
            grids[i].setAdapter(adapters[i]);
        }
        setupGridListeners();
        customizeView(view);

        refreshGroup();
        refreshPersonData(personData);
        loadData();
    }

    /** Hands the grids' taps and removals to the on...GridAction and on...DeleteClick hooks. */
    protected void setupGridListeners() {
        memberGrid.setDragHelper(new GridDragHelper(memberGrid, memberAdapter, new MemberGridSelectForwarder(this)));
        memberGrid.setGridListener(new MemberRemoveClickForwarder(this));
        relationGrid.setDragHelper(new GridDragHelper(relationGrid, relationAdapter, new MemberGridInviteForwarder(this)));
        relationGrid.setGridListener(new MemberTransferClickForwarder(this));
        personGrid.setDragHelper(new GridDragHelper(personGrid, personAdapter, new MemberGridActionForwarder(this)));
        personGrid.setGridListener(new MemberDeleteClickForwarder(this));
    }

    /** Fills the grids, the rows and the actions. */
    protected void loadData() {
        refreshMembers();
        refreshPersons();
        bindInfoViews();
        bindActions();
    }

    /** Reads the class's name and the organisation it belongs to from the store. */
    protected final void refreshGroup() {
        String userId = UserInfo.getInstance().getUserId();
        Contact group = Contact.findById(getActivity(), groupId, userId);
        if (group != null) {
            groupName = group.getName();
            groupType = group.getType();
        }
        Contact entity = Contact.findOrg(getActivity(), groupId, userId);
        if (entity != null) {
            entityId = entity.getContactId();
            entityName = entity.getName();
        }
    }

    /** Reloads the students of the class into data. */
    protected final void refreshPersonData(List<Contact> data) {
        data.clear();
        ArrayList<Contact> students = Contact.listByParentAndType(getActivity(), groupId,
                UserInfo.getInstance().getUserId(), 12);
        if (students != null) {
            data.addAll(students);
        }
    }

    /** Puts the class's teachers and parents into their grids. */
    protected final void refreshMembers() {
        String userId = UserInfo.getInstance().getUserId();
        memberAdapter.setContacts(listOrEmpty(Contact.listByParentAndType(getActivity(), groupId, userId, 1)));
        relationAdapter.setContacts(listOrEmpty(Contact.listByParentAndType(getActivity(), groupId, userId, 13)));
    }

    /** Puts the loaded students into their grid. */
    protected final void refreshPersons() {
        personAdapter.setContacts(new ArrayList<Contact>(personData));
    }

    private static ArrayList<Contact> listOrEmpty(ArrayList<Contact> list) {
        return list != null ? list : new ArrayList<Contact>();
    }

    /** Shows the organisation and the class name. */
    protected final void bindInfoViews() {
        nameText.setText(entityName != null ? entityName : "");
        parentNameText.setText(groupName != null ? groupName : "");
    }

    /** Builds the action buttons anew. */
    protected final void bindActions() {
        actionContainer.removeAllViews();
        addActionButtons(LayoutInflater.from(getActivity()));
    }

    /** Reloads everything and redraws the grids. */
    protected final void refreshAll() {
        refreshGroup();
        refreshPersonData(personData);
        loadData();
        memberGrid.refresh();
        relationGrid.refresh();
        personGrid.refresh();
    }

    /** The teachers the grid shows. */
    protected final List<Contact> getMembers() {
        return memberAdapter.getContacts();
    }

    protected static ArrayList<String> getContactIds(BaseGridAdapter adapter) {
        ArrayList<String> ids = new ArrayList<String>();
        for (Contact contact : adapter.getContacts()) {
            ids.add(contact.getContactId());
        }
        return ids;
    }

    /** A grid that shows another adapter than its own (e.g. an empty hint) needs no redraw. */
    protected boolean skipMemberGridRefresh() {
        return !MFContactGrid.isAdapterAttached(memberGrid, memberAdapter);
    }

    protected boolean skipRelationGridRefresh() {
        return !MFContactGrid.isAdapterAttached(relationGrid, relationAdapter);
    }

    protected boolean skipPersonGridRefresh() {
        return !MFContactGrid.isAdapterAttached(personGrid, personAdapter);
    }

    /** The group was dismissed: the screen closes and its opener reloads. */
    protected void onDismissed() {
        finishWithResult(new Intent());
    }

    /** The progress dialog, for the dialog listeners of this package. */
    final void showProgress(String message) {
        super.showProgress(message);
    }

    /**
     * Opens the contact a grid tapped; the add cell adds teachers (new or from the contacts). The
     * other actions are left to the grid.
     */
    protected boolean onMemberGridAction(int action, Object data) {
        if (action == MemberGridView.ACTION_ADD) {
            startActivityForResult(AddPersonInto.newIntent(getActivity(), groupId, groupName, true, false, false,
                    getContactIds(memberAdapter)), 9);
            return true;
        }
        return openContact(action, data);
    }

    /** Parents come with their students, so this grid only opens them. */
    protected boolean onRelationGridAction(int action, Object data) {
        return openContact(action, data);
    }

    /** The add cell adds new students to the class. */
    protected boolean onPersonGridAction(int action, Object data) {
        if (action == MemberGridView.ACTION_ADD) {
            startActivityForResult(AddPersonInto.newStudentIntent(getActivity(), groupId, groupName,
                    getContactIds(personAdapter)), 9);
            return true;
        }
        return openContact(action, data);
    }

    private boolean openContact(int action, Object data) {
        if (action != MemberGridView.ACTION_ITEM || !(data instanceof Contact)) {
            return false;
        }
        Contact info = (Contact) data;
        startActivity(ContactInfo.newIntent(getActivity(), info.getType(), info.getContactId(), info.getName(),
                info.getAvatar(), readOnly));
        return true;
    }

    /** Takes the tapped contact out of the class. */
    protected void onMemberDeleteClick(AdapterView parent, View view) {
        removeFromGroup(parent, view);
    }

    protected void onRelationDeleteClick(AdapterView parent, View view) {
        removeFromGroup(parent, view);
    }

    protected void onPersonDeleteClick(AdapterView parent, View view) {
        removeFromGroup(parent, view);
    }

    private void removeFromGroup(AdapterView parent, View view) {
        Object item = parent.getItemAtPosition(parent.getPositionForView(view));
        if (!(item instanceof Contact)) {
            return;
        }
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(((Contact) item).getContactId());
        ActionClickListener removed = new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                if (!isAdded()) {
                    return;
                }
                dismissProgress();
                if (response.getResultCode() == 1) {
                    refreshAll();
                } else {
                    ErrorHandler.showError(getActivity(), response);
                }
            }
        };
        if (new AnswerCache(getActivity()).removeMembers(ids, groupId, "1", new RequestCallback(removed))) {
            showProgress(getString(R.string.submitting_data));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;
            case R.id.fee_item:
                startActivity(ReCharge.newIntent(getActivity()));
                break;
            case ACTION_MANAGE:
                Intent intent = new Intent(getActivity(), ClassInfoManage.class)
                        .putExtra("contact_type", groupType).putExtra("contact_id", groupId)
                        .putExtra("contact_name", groupName).putExtra("read_only", false)
                        .putExtra("class_detail_manager", true);
                startActivityForResult(intent, 9);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            refreshAll();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (memberGrid != null) {
            memberGrid.release();
            relationGrid.release();
            personGrid.release();
        }
    }
}
