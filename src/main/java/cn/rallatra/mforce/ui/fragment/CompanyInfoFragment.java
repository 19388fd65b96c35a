/*
 * Shows the current user's company: the account name, the two company name fields, the company
 * avatar, the member grid and a list of apps, with editing enabled only for managers.
 * onActivityCreated reads the role, fills the text through refreshInfo, asks AnswerCache for the
 * member list and registers CompanyInfoObserver so that changes to company data refill the text.
 * Member ids arrive in onResponse, build up in memberIds and are turned into contacts by
 * refreshMembers. DeleteAdminClickListener sets removedMemberId and removingMember so the next
 * member response drops that id. Results from the name editors, contact picker, contact details
 * and icon editor come back through onActivityResult by request code.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.FileUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.AppEntry;
import cn.rallatra.mforce.logic.store.CompanyProperties;
import cn.rallatra.mforce.logic.store.CompanyUri;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.SavedAccount;
import cn.rallatra.mforce.logic.transport.data.AccountRef;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.logic.transport.data.PimInfoDetailResp;
import cn.rallatra.mforce.logic.transport.data.SyncData;
import cn.rallatra.mforce.ui.ContactIconDisplay;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.ui.SingleTextEditor;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.ui.view.EditIconView;
import cn.rallatra.mforce.ui.view.IconEditListener;
import cn.rallatra.mforce.utils.ImageUtils2;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.base.grid.GridDragHelper;
import cn.rallatra.mforce.widget.base.grid.GridFilter;
import cn.rallatra.mforce.widget.base.grid.GridListener;
import cn.rallatra.mforce.widget.base.grid.MFContactGrid;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

public final class CompanyInfoFragment extends BaseFragment2
  implements View.OnClickListener, IconEditListener, GridListener, MemberGridListener
{
  private TextView shortNameView;
  private TextView fullNameView;
  private TextView accountView;
  private MFContactGrid memberGrid;
  private MemberGridAdapter memberAdapter;
  /**
   * Ids of members gathered from member responses. It is created in refreshInfo and cleared in
   * onDestroyView.
   */
  private ArrayList<String> memberIds;
  /**
   * Number of contacts last put in the grid, passed to the contact picker.
   */
  private int memberCount;
  /**
   * Set by DeleteAdminClickListener once a removal request is sent. It tells the next member
   * response to drop removedMemberId, and is then reset.
   */
  boolean removingMember;
  String removedMemberId;
  private LinearLayout appsLayout;
  private EditIconView iconView;
  private ContactIcon contactIcon;
  /**
   * Path of the latest temporary icon file, deleted when a different path replaces it.
   */
  private String iconFilePath;
  private Contact companyContact;
  private ContentObserver contentObserver;
  private boolean isManager;

  public static CompanyInfoFragment newInstance()
  {
    return new CompanyInfoFragment();
  }

  /**
   * Rebuilds the app rows from the apps listed with display mode "10" for the current user. When
   * none are found, the section is hidden; 8 is View.GONE and 0 is View.VISIBLE.
   */
  private void loadApps()
  {
    ArrayList<AppEntry> apps = AppEntry.listAppsByDisplayMode(getActivity(), UserInfo.getInstance().getUserId(), new String[] { "10" });
    if ((apps != null) && (!apps.isEmpty()))
    {
      this.appsLayout.removeAllViews();
      this.appsLayout.setVisibility(0);
      for (AppEntry app : apps)
      {
        LinearLayout container = this.appsLayout;
        if (app != null)
        {
          // Null entries are skipped. Each row is attached to the layout before its icon and title
          // are filled.
          View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.app_list_item_v3_padding_top, container, false);
          container.addView(itemView);
          ImageView iconImage = (ImageView)itemView.findViewById(R.id.icon);
          TextView titleView = (TextView)itemView.findViewById(R.id.title);
          View clickableView = itemView.findViewById(R.id.item);
          ViewUtils.setBackground(clickableView, R.drawable.bg_pref_item_divider_none);
          ImageUtils2.loadAppIcon(iconImage, app.getLogoV1());
          String name = app.getName();
          String title = "";
          if (name != null)
            title = name;
          titleView.setText(title);
          // The AppEntry is kept as the tag so onClick can read its app id and entry when the row
          // is tapped.
          clickableView.setTag(app);
          clickableView.setOnClickListener(this);
        }
      }
    }
    else
    {
      this.appsLayout.setVisibility(8);
    }
  }

  /**
   * Starts a member load for the company and sends a missing company id as an empty string. The
   * progress dialog shows only when loadMembers reports that the request started; the reply
   * reaches onResponse.
   */
  private void requestMembers()
  {
    AnswerCache answerCache = new AnswerCache(getActivity());
    String companyId = UserRole.getCompanyId(getActivity(), UserInfo.getInstance().getUserId());
    if (answerCache.loadMembers(companyId != null ? companyId : "", new RequestCallback(this)))
      showProgress(getString(R.string.loading_data));
  }

  /**
   * Fills the account, name and icon views from local stores. The company contact's name goes to
   * the full-name view, while the company property o_shortName goes to the short-name view. With
   * no company id, both names show empty. CompanyInfoObserver also calls this method, and it makes
   * sure memberIds exists before member responses append to it.
   */
  final void refreshInfo()
  {
    String shortName = null;
    String userId = UserInfo.getInstance().getUserId();
    FragmentActivity activity = getActivity();
    SavedAccount account = SavedAccount.getCurrent(activity);
    String accountName;
    if (account != null)
      accountName = account.getAccountName();
    else
      accountName = null;
    this.accountView.setText(accountName == null ? "" : accountName);
    String companyId = UserRole.getCompanyId(activity, userId);
    String fullName;
    if (!StringUtils.isEmpty(companyId))
    {
      // The icon editor is shown only when the company exists as a contact, which onIconEdited
      // relies on for companyContact.
      this.companyContact = Contact.findById(activity, companyId, UserInfo.getInstance().getUserId());
      if (this.companyContact != null)
      {
        this.iconView.setVisibility(0);
        this.iconView.setup(companyId, this, this);
        shortName = this.companyContact.getName();
        this.contactIcon.setContact(this.companyContact.getType(), userId, this.companyContact.getAvatar());
      }
      else
      {
        this.iconView.setVisibility(8);
      }
      String companyShortName = CompanyProperties.getValue(activity, companyId, "o_shortName", userId);
      fullName = shortName;
      shortName = companyShortName;
    }
    else
    {
      fullName = null;
    }
    this.fullNameView.setText(fullName == null ? "" : fullName);
    this.shortNameView.setText(shortName == null ? "" : shortName);
    if (this.memberIds == null)
      this.memberIds = new ArrayList<String>();
  }

  /**
   * Looks up type-1 contacts for the collected ids, passing null when the list is empty, and puts
   * them in the grid. When nothing matches, it shows the empty grid with an empty adapter.
   */
  private void refreshMembers()
  {
    ArrayList<String> ids = this.memberIds;
    String userId = UserInfo.getInstance().getUserId();
    String[] idArray = ((ids != null) && (!ids.isEmpty())) ? ids.toArray(new String[ids.size()]) : null;
    ArrayList<Contact> contacts = Contact.listByTypesWithIds(getActivity(), UserInfo.getInstance().getUserId(), idArray, new int[] {1});
    if ((contacts != null) && (!contacts.isEmpty()))
    {
      this.memberGrid.setEditable(true);
      if (this.memberGrid.getVisibility() != 0)
        this.memberGrid.setVisibility(0);
      // The current user is always shown first
      for (Contact contact : contacts)
      {
        if (StringUtils.isEqual(contact.getContactId(), userId))
        {
          // Breaking right after moving the entry stops the loop over a list it has just changed.
          contacts.remove(contact);
          contacts.add(0, contact);
          break;
        }
      }
      this.memberAdapter.setContacts(contacts);
      this.memberGrid.setAdapter(this.memberAdapter);
      this.memberCount = contacts.size();
    }
    else
    {
      ViewUtils.showEmptyGrid(getActivity(), this.memberGrid);
      this.memberAdapter.setContacts(new ArrayList<Contact>());
      this.memberGrid.setAdapter(this.memberAdapter);
      this.memberCount = 0;
    }
    // For managers with an unlocked grid, bit 2 of the mode is always set. Bit 1 is cleared when
    // there are at least two contacts and set otherwise: from mode 0, one contact gives 3 and
    // three contacts give 2.
    if ((this.isManager) && (!MFContactGrid.isLocked(this.memberGrid, this.memberAdapter)))
    {
      int count = this.memberAdapter.getContactCount();
      int flags = this.memberGrid.getMode();
      int newFlags = count >= 2 ? (flags | 2) & ~1 : flags | 1 | 2;
      this.memberGrid.setMode(newFlags);
    }
    this.memberGrid.refresh();
  }

  /** Shows the progress dialog; DeleteAdminClickListener calls it while a removal is sent. */
  final void showProgressDialog(String message)
  {
    showProgress(message);
  }

  @Override
  public final void onIconSaving()
  {
    showProgress(getString(R.string.user_info_saving_avatar));
  }

  /**
   * Only system admins get a confirmation dialog; removing any other member does nothing here. The
   * buttons use the negative (-2) and positive (-1) dialog slots, and the positive one sends the
   * removal through DeleteAdminClickListener.
   */
  @Override
  public final void onItemRemove(AdapterView adapterView, View itemView, int position)
  {
    String memberId = ((Contact)adapterView.getItemAtPosition(adapterView.getPositionForView(itemView))).getContactId();
    if (Contact.isAdmin(getActivity(), memberId, UserInfo.getInstance().getUserId()))
    {
      AlertDialog dialog = ViewUtils.createAlertDialog(getActivity());
      dialog.setTitle(R.string.tip);
      dialog.setCanceledOnTouchOutside(false);
      dialog.setMessage(getString(R.string.company_info_delete_system_admin));
      dialog.setButton(-2, getString(R.string.cancel), (DialogInterface.OnClickListener)null);
      dialog.setButton(-1, getString(R.string.ok), new DeleteAdminClickListener(this, memberId));
      dialog.show();
    }
  }

  /**
   * An empty path is handled as a save failure. Otherwise, only while attached and only for this
   * fragment's own editor, the shown icon is updated at once. The avatar is then uploaded with the
   * company's name, phone and email, and the reply comes to onResponse.
   */
  @Override
  public final void onIconEdited(EditIconView editIconView, String path)
  {
    if (StringUtils.isEmpty(path))
    {
      onIconSaveFailed();
    }
    else if ((isAdded()) && (this.iconView == editIconView))
    {
      this.contactIcon.setContact(this.companyContact.getType(), this.companyContact.getContactId(), path);
      new AnswerCache(getActivity()).saveAvatar(this.companyContact.getContactId(), path, this.companyContact.getName(), this.companyContact.getPhone(), this.companyContact.getEmail(), null, new RequestCallback(this));
    }
  }

  /**
   * Keeps a single temporary icon file. The earlier file is deleted only when its path differs
   * from the new one, and then the new path is remembered.
   */
  @Override
  public final void onIconFileChanged(String path)
  {
    // Remove the previous temporary icon file
    if ((!StringUtils.isEmpty(this.iconFilePath)) && (!StringUtils.isEqual(this.iconFilePath, path)))
      FileUtils.delete(this.iconFilePath);
    this.iconFilePath = path;
  }

  /**
   * Action 2 opens the tapped member's details under request code 4, whose OK result reruns
   * refreshMembers. Action 0 opens the contact picker with the grid's ids (null when empty) and
   * the member count under request code 2, whose OK result reloads members. Any other action is
   * reported as not handled.
   */
  @Override
  public final boolean onMemberAction(MemberGridView gridView, int action, View view, Object item)
  {
    boolean handled = false;
    if (action == 2)
    {
      Contact contact = (Contact)item;
      startActivityForResult(ContactInfo.newIntent(getActivity(), contact.getType(), contact.getContactId(), contact.getName(), contact.getAvatar(), false), 4);
      handled = true;
    }
    else if (action == 0)
    {
      List<Contact> contacts = this.memberAdapter.getContacts();
      List<String> ids = new ArrayList<String>();
      if ((contacts != null) && (!contacts.isEmpty()))
      {
        for (Contact contact : contacts)
          ids.add(contact.getContactId());
      }
      String[] idArray = !ids.isEmpty() ? ids.toArray(new String[ids.size()]) : null;
      startActivityForResult(SelectContactList.newCountedPickerIntent(getActivity(), idArray, this.memberCount), 2);
      handled = true;
    }
    return handled;
  }

  /**
   * Dispatches on the header type. Type 770 shows its own success or failure toast and returns
   * early, so it skips the shared status toasts at the end.
   */
  @Override
  public final void onResponse(Response response)
  {
    super.onResponse(response);
    if (isAdded())
    {
      dismissProgress();
      ResponseHeader header = response.getHeader();
      int status = response.getStatus();
      int command = header.getType();
      PimInfoDetailResp detailResp;
      switch (command)
      {
      case 770:
      {
        if (response.getResultCode() == 1)
        {
          showToast(R.string.action_successful);
          return;
        }
        BaseResp resp = (BaseResp)response.getData();
        if (resp == null)
        {
          showToast(R.string.action_failed);
          return;
        }
        String message = resp.getMessage();
        showToast(StringUtils.isEmpty(message) ? getString(R.string.action_failed) : message);
        return;
      }
      // Types 780 and 781 carry member lists: on status 2 with result code 1, each account's user
      // id is appended to memberIds. A failed 781 stops here without refreshing. Otherwise a
      // pending removal first drops removedMemberId (first occurrence only), then the grid is
      // rebuilt and the removal flag cleared.
      case 780:
      case 781:
      {
        boolean loaded;
        if (2 == status)
        {
          detailResp = (PimInfoDetailResp)response.getData();
          if ((detailResp != null) && (1 == detailResp.getResultCode()))
          {
            SyncData syncData = detailResp.getPimInfo();
            if (syncData != null)
            {
              List<AccountRef> refs = syncData.getAccounts();
              if ((refs != null) && (!refs.isEmpty()))
              {
                for (AccountRef ref : refs)
                  this.memberIds.add(String.valueOf(ref.getUserId()));
              }
            }
            loaded = true;
          }
          else
          {
            loaded = false;
          }
        }
        else
        {
          loaded = false;
          detailResp = null;
        }
        if ((!loaded) && (command == 781))
          break;
        if ((this.removingMember) && (this.memberIds.contains(this.removedMemberId)))
          this.memberIds.remove(this.removedMemberId);
        refreshMembers();
        this.removingMember = false;
        break;
      }
      default:
        detailResp = null;
        break;
      }
      // Shared status toasts: status 0 means failure and -2 means timeout. Any other status,
      // except for type 781, shows the server message. With no message, it shows success only if
      // the status is 2 and the detail result, when present, is 1. Example: status 2 on 780 with
      // result 1 and no message shows action_successful.
      if (status == 0)
      {
        showToast(R.string.action_failed);
      }
      else if (-2 == status)
      {
        showToast(R.string.action_timeout);
      }
      else if (command != 781)
      {
        String message;
        if (detailResp != null)
          message = detailResp.getMessage();
        else
          message = null;
        boolean succeeded = (2 == status) && ((detailResp == null) || (1 == detailResp.getResultCode()));
        showToast(StringUtils.isEmpty(message) ? getString(succeeded ? R.string.action_successful : R.string.action_failed) : message);
      }
    }
  }

  /**
   * Also reached from onIconEdited for an empty path. It acts only while the fragment is attached.
   */
  @Override
  public final void onIconSaveFailed()
  {
    if (isAdded())
    {
      showToast(R.string.user_info_save_avatar_failed);
      dismissProgress();
    }
  }

  /**
   * Views bound in onViewCreated exist by now. Managers get tappable name rows. Other users lose
   * icon editing and the row arrows, and their value views get the pref_item_value_margin_right
   * margin.
   */
  @Override
  public final void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    boolean manager = this.isManager = UserRole.isManager(getActivity(), UserInfo.getInstance().getUserId());
    View rootView = getView();
    if (manager)
    {
      ((TextView)rootView.findViewById(R.id.tip)).setText(getString(R.string.company_info_manager_label_edit, Integer.valueOf(2)));
      rootView.findViewById(R.id.short_name_item).setOnClickListener(this);
      rootView.findViewById(R.id.full_name_item).setOnClickListener(this);
    }
    else
    {
      ((TextView)rootView.findViewById(R.id.tip)).setText(R.string.company_info_manager_label);
      this.iconView.setOnClickListener(null);
      this.iconView.setClickable(false);
      this.iconView.findViewById(R.id.arrow).setVisibility(8);
      int marginRight = getActivity().getResources().getDimensionPixelSize(R.dimen.pref_item_value_margin_right);
      ((ViewGroup.MarginLayoutParams)this.contactIcon.getLayoutParams()).rightMargin = marginRight;
      rootView.findViewById(R.id.short_name_item).findViewById(R.id.arrow).setVisibility(8);
      ((ViewGroup.MarginLayoutParams)this.shortNameView.getLayoutParams()).rightMargin = marginRight;
      rootView.findViewById(R.id.full_name_item).findViewById(R.id.arrow).setVisibility(8);
      ((ViewGroup.MarginLayoutParams)this.fullNameView.getLayoutParams()).rightMargin = marginRight;
    }
    // refreshInfo runs before requestMembers so that memberIds exists when member ids are
    // appended.
    refreshInfo();
    requestMembers();
    this.memberGrid.setFilter(new GridFilter(false, this.memberGrid));
    this.memberAdapter = new MemberGridAdapter(this);
    this.memberGrid.setAdapter(this.memberAdapter);
    this.memberGrid.setDragHelper(new GridDragHelper(this.memberGrid, this.memberAdapter, this));
    this.memberGrid.setGridListener(this);
    // The observer watches CompanyUri and its descendants, and onDestroyView unregisters it.
    this.contentObserver = new CompanyInfoObserver(this, new Handler());
    getActivity().getContentResolver().registerContentObserver(CompanyUri.CONTENT_URI, true, this.contentObserver);
    if (UserRole.isManager(getActivity(), UserInfo.getInstance().getUserId()))
    {
      this.appsLayout.setVisibility(0);
      loadApps();
    }
    else
    {
      this.appsLayout.setVisibility(8);
    }
  }

  /**
   * Codes 0 and 1 come from the name editors started in onClick. Code 2 comes from the contact
   * picker and code 4 from contact details, both started in onMemberAction. Codes 4097 to 4099
   * belong to the icon editor, and unknown codes go to super.
   */
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // A result other than RESULT_OK goes to super unchanged.
    if (resultCode != Activity.RESULT_OK)
    {
      super.onActivityResult(requestCode, resultCode, data);
    }
    else
    {
      switch (requestCode)
      {
      case 0:
        this.shortNameView.setText(data.getStringExtra("text"));
        break;
      case 1:
        this.fullNameView.setText(data.getStringExtra("text"));
        break;
      case 2:
        requestMembers();
        break;
      case 4:
        refreshMembers();
        break;
      case 4097:
      case 4098:
      case 4099:
        this.iconView.onResult(requestCode, resultCode, data);
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
      }
    }
  }

  @Override
  public final void onClick(View view)
  {
    switch (view.getId())
    {
    // Opens the avatar viewer. With no company contact, it passes a null avatar and type 0.
    case R.id.icon:
    {
      String avatarUrl = this.companyContact != null ? this.companyContact.getAvatar() : null;
      int iconType = this.companyContact != null ? this.companyContact.getType() : 0;
      ContactIconDisplay.start(getActivity(), ContactIconDisplay.newIntent(getActivity(), avatarUrl, iconType), R.anim.avatar_animation_in_from_userinfo, R.anim.avatar_animation_out_from_userinfo);
      break;
    }
    case R.id.item:
    {
      AppEntry app = (AppEntry)view.getTag();
      if (app != null)
      {
        String appId = app.getAppId();
        String entry = app.getBehaviorId();
        FragmentActivity activity = getActivity();
        String userId = UserInfo.getInstance().getUserId();
        // Only this app id gets extras, which name the company id as the client id.
        if ("1131".equals(appId))
        {
          Bundle extras = new Bundle();
          extras.putBoolean("bt_is_company_id", true);
          extras.putString("bt_client_id", UserRole.getCompanyId(activity, userId));
          startActivity(WidgetActivity.newIntent(activity, appId, null, entry, extras));
          break;
        }
        startActivity(WidgetActivity.newIntent(activity, appId, null, entry));
      }
      break;
    }
    // Only managers have listeners on the name rows. The edited text returns in onActivityResult
    // under codes 0 and 1.
    case R.id.short_name_item:
      startActivityForResult(SingleTextEditor.createShortNameIntent(getActivity(), getString(R.string.company_info_short_name), this.shortNameView.getText().toString()), 0);
      break;
    case R.id.full_name_item:
      startActivityForResult(SingleTextEditor.createFullNameIntent(getActivity(), getString(R.string.company_info_full_name), this.fullNameView.getText().toString()), 1);
      break;
    case R.id.title_left_btn:
      getActivity().onBackPressed();
      break;
    default:
      break;
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.company_info, container, false);
  }

  /**
   * Releases the adapter and unregisters the observer so that store changes no longer call
   * refreshInfo on a destroyed view. onActivityCreated creates both again.
   */
  @Override
  public final void onDestroyView()
  {
    super.onDestroyView();
    this.memberIds.clear();
    if (this.memberAdapter != null)
    {
      this.memberAdapter.release();
      this.memberAdapter = null;
    }
    if (this.contentObserver != null)
    {
      getActivity().getContentResolver().unregisterContentObserver(this.contentObserver);
      this.contentObserver = null;
    }
    if (this.iconView != null)
      this.iconView.reset();
  }

  /**
   * Binds the views that the rest of the fragment uses. The grid shows its empty state until
   * refreshMembers fills it.
   */
  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    ViewUtils.setTitle(view, R.string.company_info_title);
    ViewUtils.setLeftButton(view, this).setText(R.string.back);
    this.shortNameView = ((TextView)view.findViewById(R.id.short_name));
    this.fullNameView = ((TextView)view.findViewById(R.id.full_name));
    this.accountView = ((TextView)view.findViewById(R.id.account));
    this.memberGrid = ((MFContactGrid)view.findViewById(R.id.grid));
    this.memberGrid.setEditable(true);
    this.iconView = ((EditIconView)view.findViewById(R.id.user_icon));
    this.contactIcon = ((ContactIcon)view.findViewById(R.id.icon));
    this.contactIcon.setOnClickListener(this);
    this.appsLayout = ((LinearLayout)view.findViewById(R.id.my_apps));
    ViewUtils.showEmptyGrid(getActivity(), this.memberGrid);
  }
}
