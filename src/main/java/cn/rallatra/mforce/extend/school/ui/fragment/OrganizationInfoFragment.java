/*
 * Specializes the class info screen for an organization: fees are hidden, management depends on
 * the user's manager role, and an optional red dismiss button is added. Three grids (members,
 * relations, persons) each get a drag helper and a remove listener whose forwarders call back into
 * this fragment's grid handlers. Those handlers open contact details, launch selection screens for
 * results, or send delete and update requests with a RequestCallback. onActivityResult and
 * onResponse then refresh the group data and grids. Dismissing the group sets the shared
 * dismissing flag, so the matching reply ends in onDismissed instead of a refresh.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.grade.SchoolContactManager;
import cn.rallatra.mforce.extend.school.report.JsonData;
import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.GroupMember;
import cn.rallatra.mforce.logic.transport.data.GroupRelation;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.ui.AddPersonInto;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.ui.SingleTextEditor;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.base.grid.GridDragHelper;
import cn.rallatra.core.request.Response;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

public class OrganizationInfoFragment extends ClassBasicInfoFragment {

  /**
   * Stores the common arguments through putArguments and adds show_dismiss_btn, which onCreate
   * reads back.
   */
  public static OrganizationInfoFragment newInstance(int type, String id, String shareId, boolean ownerAdmin,
      boolean hasDismissAction) {
    Bundle args = new Bundle();
    putArguments(args, type, id, shareId, ownerAdmin);
    args.putBoolean("show_dismiss_btn", hasDismissAction);

    OrganizationInfoFragment f = new OrganizationInfoFragment();
    f.setArguments(args);
    return f;
  }

  /**
   * Read from the arguments in onCreate and consulted by addActionButtons; false unless the caller
   * asked for the dismiss action.
   */
  private boolean showDismissButton;

  @Override
  protected boolean isFeeEnabled() {
    return false;
  }

  @Override
  protected boolean canManage() {
    return UserRole.isManager(getActivity(), UserInfo.getInstance().getUserId());
  }

  @Override
  protected boolean isOrganization() {
    return true;
  }

  @Override
  protected final void addActionButtons(LayoutInflater inflater) {
    if (showDismissButton) {
      // The id -12 given here is the one matched in onClick, which opens the dismiss confirmation.
      addActionButton(inflater, getString(R.string.class_info_action_dismiss), -12, R.drawable.btn_red);
    }
  }

  @Override
  protected final void customizeView(View view) {
    // Fees are disabled for organizations, so the fee row is hidden as well.
    View fee = ViewUtils.findFeeItem(view);
    fee.setVisibility(View.GONE);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    // Arguments are assumed present, as newInstance always sets them; the default keeps the button
    // hidden.
    showDismissButton = args.getBoolean("show_dismiss_btn", false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Both name rows become tappable and show arrows; their clicks reach onClick as name_item and
    // parent_name_item.
    parentNameItem.findViewById(R.id.parent_name_item_arrow).setVisibility(View.VISIBLE);
    nameItem.findViewById(R.id.name_item_arrow).setVisibility(View.VISIBLE);
    parentNameItem.setClickable(true);
    nameItem.setClickable(true);
    parentNameItem.setOnClickListener(this);
    nameItem.setOnClickListener(this);
  }

  @Override
  protected final void setupGridListeners() {
    // Each grid pairs a drag helper, whose forwarder handles open and add actions, with a grid
    // listener, whose forwarder handles item removal. Members go to onMemberGridAction and
    // onMemberDeleteClick, relations to onRelationGridAction and onRelationDeleteClick, and
    // persons to onPersonGridAction and onPersonDeleteClick.
    memberGrid.setDragHelper(new GridDragHelper(memberGrid, memberAdapter, new MemberGridSelectForwarder(this)));
    memberGrid.setGridListener(new MemberRemoveClickForwarder(this));

    relationGrid.setDragHelper(new GridDragHelper(relationGrid, relationAdapter,
        new MemberGridInviteForwarder(this)));
    relationGrid.setGridListener(new MemberTransferClickForwarder(this));

    personGrid.setDragHelper(new GridDragHelper(personGrid, personAdapter, new MemberGridActionForwarder(this)));
    personGrid.setGridListener(new MemberDeleteClickForwarder(this));
  }

  @Override
  protected final void loadData() {
    // Member and person lists are refreshed before the info views and action buttons are bound.
    refreshMembers();
    refreshPersons();
    bindInfoViews();
    bindActions();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled or failed results of every request code go to the base class untouched.
    if (resultCode != Activity.RESULT_OK) {
      super.onActivityResult(requestCode, resultCode, data);
      return;
    }

    // Request codes: 0 is the entity picker, 1 the name editor, 3 the member or relation selector,
    // and 4 the person adder; 9 triggers a full refresh, and any other code goes to the base
    // class.
    switch (requestCode) {
    case 0:
      if (data != null) {
        String id = data.getStringExtra("selected_id");
        // The chosen entity is looked up locally; an unknown id leaves the current name and id
        // unchanged.
        Contact school = Contact.findById(getActivity(), id, UserInfo.getInstance().getUserId());
        if (school != null) {
          entityName = school.getName();
          entityId = school.getContactId();
          nameText.setText(entityName != null ? entityName : "");
        }
      }
      break;

    case 1:
      if (data != null) {
        groupName = data.getStringExtra("selected_text");
        parentNameText.setText(groupName);
      }
      break;

    case 9:
      refreshAll();
      break;

    case 3:
      refreshGroup();
      refreshMembers();
      // Both member and relation grids refresh, since the selectors of both grids return as
      // request 3.
      memberGrid.refresh();
      relationGrid.refresh();
      break;

    case 4:
      // Person data is reloaded before the person list and grid are redrawn.
      refreshPersonData(personData);
      refreshPersons();
      personGrid.refresh();
      break;

    default:
      super.onActivityResult(requestCode, resultCode, data);
      return;
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.title_left_btn:
      getFragmentManager().popBackStack();
      break;

    case -12:
      // Action button id from addActionButtons; the group is dissolved only after the user
      // confirms with OK.
      String ownerId = UserInfo.getInstance().getUserId();

      String dismissId = groupId;
      AlertDialog progress = ViewUtils.createAlertDialog(getActivity());
      progress.setTitle(R.string.tip);
      progress.setCanceledOnTouchOutside(false);
      progress.setMessage(getString(R.string.organization_info_delete_organization_msg));
      progress.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
          (DialogInterface.OnClickListener) null);
      progress.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
          new DismissGroupListener(this, dismissId, ownerId));
      progress.show();
      break;

    case R.id.name_item:
      // Opens the entity picker for this group, passing the current entity id; the answer returns
      // as request 0.
      startActivityForResult(SelectEntityList.newSupportGradeIntent(getActivity(), groupId, entityId), 0);
      break;

    case R.id.parent_name_item:
      String description = getString(R.string.class_editor_title);
      String title = parentNameText.getText().toString().trim();
      String organizationId = groupId;
      String parentId = entityId;
      // build Json
      JsonData jsonData = new JsonData();

      // The owner id comes from the user's organization, not from the user id itself.
      String ownerIdd = UserRole.getOrganizationId(getActivity(), UserInfo.getInstance().getUserId());

      List<OrgUser> orgUsers = new ArrayList<OrgUser>();

      // Long.parseLong throws NumberFormatException when the group or organization id is null or
      // not numeric; a null entity id stays null.
      long lOrgId = Long.parseLong(organizationId);
      // Parsing and re-printing normalizes the parent id, for example "007" becomes "7".
      String sParentId = parentId != null ? String.valueOf(Long.parseLong(parentId)) : null;
      long lOwnerId = Long.parseLong(ownerIdd);

      String type = String.valueOf(11);
      String distrib = "1";

      OrgUser org = new OrgUser();
      org.setId(lOrgId);
      org.setParentId(sParentId);
      org.setOwnerId(lOwnerId);
      org.setType(type);
      org.setDistribution(distrib);

      orgUsers.add(org);

      jsonData.setUsers(orgUsers);

      // The JSON holding this single OrgUser goes to the editor, and the new name returns as
      // request 1.
      String user_type = jsonData.toJson();

      Intent intent = SingleTextEditor.createClassNameServerIntent(getActivity(), description, title, user_type);
      startActivityForResult(intent, 1);
      break;
    }
    // Reached after every case, so the base class also sees each click, including the ones handled
    // above.
    super.onClick(v);
  }

  @Override
  protected void onPersonDeleteClick(AdapterView parent, View view) {
    // The position is taken from the clicked view; the forwarder's own position argument is not
    // used.
    int index = parent.getPositionForView(view);
    Contact contact = (Contact) parent.getItemAtPosition(index);
    String id = contact.getContactId();

    // Only contacts with an organization id get a confirmation dialog; otherwise the click does
    // nothing.
    String familyId = Contact.getOrgIdById(getActivity(), id, UserInfo.getInstance().getUserId());
    if (!StringUtils.isEmpty(familyId)) {
      AlertDialog progress = ViewUtils.createAlertDialog(getActivity());
      progress.setTitle(R.string.tip);

      // isSelf is true when the contact's organization is this group; it chooses the message and
      // is passed on to the delete request.
      boolean isSelf = StringUtils.isEqual(familyId, groupId);
      if (isSelf) {
        progress.setMessage(getString(R.string.organization_info_delete_alert_from_own));
      } else {
        progress.setMessage(getString(R.string.organization_info_delete_alert));
      }
      progress.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
          (DialogInterface.OnClickListener) null);
      progress.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DeleteMemberListener(this, id,
          isSelf));
      progress.show();
    }
  }

  @Override
  protected final void onMemberDeleteClick(AdapterView parent, View view) {
    int index = parent.getPositionForView(view);
    Contact contact = (Contact) parent.getItemAtPosition(index);
    String id = contact.getContactId();

    ArrayList<String> ids = new ArrayList<String>();
    ids.add(id);
    // Removes a single contact from the group; progress shows only when the call returns true.
    if (new AnswerCache(getActivity()).removeMembers(ids, groupId, "1", new RequestCallback(this))) {
      showProgress(getString(R.string.submitting_data));
    }
  }

  @Override
  protected final void onRelationDeleteClick(AdapterView parent, View view) {
    int index = parent.getPositionForView(view);
    Contact contact = (Contact) parent.getItemAtPosition(index);
    String id = contact.getContactId();

    // Without a stored membership there is no relation id, so nothing is sent.
    GroupMember member = GroupMember.query(getActivity(), id, groupId, UserInfo.getInstance().getUserId());
    if (member != null) {
      String relationId = member.getRelationId();
      SchoolContactManager manager = new SchoolContactManager(getActivity());
      String userId = UserInfo.getInstance().getUserId();

      // remove the contact's relation to this group
      JsonData jsonData = new JsonData();
      List<OrgUser> orgUsers = new ArrayList<OrgUser>();
      List<GroupRelation> relations = new ArrayList<GroupRelation>();

      GroupRelation relation = new GroupRelation();
      relation.setRelationId(relationId);
      relation.setContactId(id);
      relation.setGroupId(groupId);
      // The relation marked "d", plus the contact id repeated as an OrgUser, forms the update
      // payload.
      relation.setOperation("d");
      relations.add(relation);

      OrgUser orgUser = new OrgUser();
      // Throws NumberFormatException if the contact id is not numeric.
      orgUser.setId(Long.parseLong(id));
      orgUsers.add(orgUser);

      jsonData.setUsers(orgUsers);
      jsonData.setRelations(relations);

      if (manager.updateContacts(userId, jsonData, new RequestCallback(this))) {
        showProgress(getString(R.string.submitting_data));
      }
    }
  }

  @Override
  protected final boolean onMemberGridAction(int action, Object data) {
    boolean handled = false;
    // 2 opens the contact details, 0 adds new entries
    if (action == 2) {
      Contact info = (Contact) data;
      startActivity(ContactInfo.newIntent(getActivity(), info.getType(), info.getContactId(), info.getName(),
          info.getAvatar(), false));
      handled = true;
    } else if (action == 0) {
      List<Contact> array = getMembers();
      // Current member ids are excluded from the selector: members c1 and c2 give ["c1", "c2"],
      // and with no members null is passed instead of an empty array.
      List<String> exces = new ArrayList<String>();
      if (array != null && !array.isEmpty()) {
        for (Contact info : array) {
          exces.add(info.getContactId());
        }
      }
      String[] None = null;
      if (!exces.isEmpty()) {
        None = exces.toArray(new String[exces.size()]);
      }
      // The selection result arrives as request 3 and refreshes members and relations.
      startActivityForResult(SelectContactList.newSupportServerIntent(getActivity(), None, groupId, memberSelectMode),
          3);
      handled = true;
    }
    return handled;
  }

  @Override
  protected final boolean onRelationGridAction(int action, Object data) {
    boolean handled = false;
    if (action == 2) {
      Contact info = (Contact) data;
      startActivity(ContactInfo.newIntent(getActivity(), info.getType(), info.getContactId(), info.getName(),
          info.getAvatar(), false));
      handled = true;
    } else if (action == 0) {
      // The selector gets the ids already in the relation grid; its result also comes back as
      // request 3.
      Intent intent = AddPersonInto.newSelectIntent(getActivity(), groupId, groupName, true, true, true,
          getContactIds(relationAdapter));
      startActivityForResult(intent, 3);
      handled = true;
    }
    return handled;
  }

  @Override
  protected boolean onPersonGridAction(int action, Object data) {
    boolean handled = false;
    if (action == 2) {
      Contact info = (Contact) data;
      startActivity(ContactInfo.newIntent(getActivity(), info.getType(), info.getContactId(), info.getName(),
          info.getAvatar(), false));
      handled = true;
    } else if (action == 0) {
      // Person additions return as request 4, which reloads person data.
      Intent intent = AddPersonInto.newIntent(getActivity(), groupId, groupName, getContactIds(personAdapter));
      startActivityForResult(intent, 4);
      handled = true;
    }
    return handled;
  }

  @Override
  public final void onResponse(Response res) {
    super.onResponse(res);
    if (isAdded()) {
      dismissProgress();
      // The four reply types share one handling path; only a result code of 1 counts as success.
      int command = res.getHeader().getType();
      switch (command) {
        case 770:
        case 771:
        case 779:
        case 1283:
          if (res.getResultCode() == 1) {
            showToast(R.string.action_successful);
            // A 779 reply while dismissing ends in onDismissed and skips the refreshes below.
            if (779 == command && dismissing) {
              onDismissed();
              break;
            }
            refreshGroup();
            refreshPersonData(personData);
            refreshMembers();
            refreshPersons();
            // Each grid refresh can be skipped through its own skip hook, while the data refreshes
            // above always run.
            if (!skipMemberGridRefresh()) {
              memberGrid.refresh();
            }
            if (!skipRelationGridRefresh()) {
              relationGrid.refresh();
            }
            if (!skipPersonGridRefresh()) {
              personGrid.refresh();
            }
          } else {
            // A failed reply clears dismissing, so a later 779 reply is not taken as a finished
            // dismissal.
            dismissing = false;
            ErrorHandler.showError(getActivity(), res);
          }
          break;

        default:
          break;
      }
    }
  }
}
