/*
 * Shows the members of one contact as a list and overlays per-user flower counts. onViewCreated
 * reads the contact, app and behavior ids from the arguments and attaches the adapter.
 * onActivityCreated then checks that the contact exists, starts loader 0 for the member list,
 * requests a fresh report and applies any cached report from settings at once. Loader results fill
 * the adapter's contacts, while report replies and cached settings both pass through updateCounts
 * to replace the adapter's counts. Taps open either a behavior widget or contact details,
 * depending on the contact's type.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.logic.ReportManager;
import cn.rallatra.mforce.extend.school.logic.loader.MemberLoader;
import cn.rallatra.mforce.extend.school.report.ContactActiveResp;
import cn.rallatra.mforce.extend.school.report.RedFlower;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.Setting;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.rallatra.core.request.Response;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class MemberListFragment extends BaseFragment2 implements LoaderManager.LoaderCallbacks,
    View.OnClickListener, AdapterView.OnItemClickListener {

  /**
   * Arguments use the keys read back in onViewCreated; any of the ids may be null, and a missing
   * contact id makes onActivityCreated pop the back stack.
   */
  public static MemberListFragment newInstance(String contactId, String appId, String behaviorId) {
    Bundle args = new Bundle();
    args.putString("contact_id", contactId);
    args.putString("app_id", appId);
    args.putString("behaviorId", behaviorId);
    MemberListFragment fragment = new MemberListFragment();
    fragment.setArguments(args);
    return fragment;
  }

  private String contactId;
  private String appId;
  private String behaviorId;
  private Contact contact;
  private ListView listView;
  private MemberLoader memberLoader;
  private ContactListAdapter adapter;
  /**
   * Maps user id to flower count; replaced as a whole map on each updateCounts call and handed to
   * the adapter.
   */
  private HashMap<String, Integer> counts;

  /**
   * Builds a fresh map from the rows, so a null or empty list clears all counts, and passes it to
   * the adapter if one exists yet.
   */
  private void updateCounts(ArrayList<RedFlower> flowers) {
    if (counts == null) {
      counts = new HashMap<String, Integer>();
    }
    HashMap<String, Integer> cache = new HashMap<String, Integer>();
    if (flowers != null && !flowers.isEmpty()) {
      for (RedFlower flower : flowers) {
        String userId = flower.getUserId();
        // A repeated user id keeps the count of its last row: rows (u1, 3) then (u1, 5) leave u1
        // mapped to 5.
        if (!cache.containsKey(userId)) {
          cache.put(userId, flower.getCount());
        } else {
          cache.remove(userId);
          cache.put(userId, flower.getCount());
        }
      }
    }
    counts = cache;
    if (adapter != null) {
      adapter.setFlowerCounts(counts);
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public final void onResponse(Response response) {
    super.onResponse(response);

    // Replies can arrive after the fragment is detached; isAdded guards the progress and adapter
    // updates.
    if (isAdded()) {
      dismissProgress();

      // Both report reply types carry a ContactActiveResp; only a result code of 1 updates the
      // counts, otherwise the current counts stay.
      switch (response.getHeader().getType()) {
      case 4100:
      case 4103:
        ContactActiveResp result = (ContactActiveResp) response.getData();
        if (result != null && result.getResultCode() == 1) {
          updateCounts(result.getRows());
        }
        break;

      default:
        break;
      }
    }
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // contactId is filled in onViewCreated, which runs before this method, so an empty id means
    // the arguments lacked it.
    if (StringUtils.isEmpty(contactId)) {
      getFragmentManager().popBackStack();
      return;
    }

    // The contact is looked up for the current user; the title right button later uses it to open
    // the organization screen.
    contact = Contact.findById(getActivity(), contactId, UserInfo.getInstance().getUserId());
    if (contact == null) {
      getFragmentManager().popBackStack();
      return;
    }

    // Started here, after onViewCreated has created the adapter that onLoadFinished fills without
    // a null check.
    getLoaderManager().initLoader(0, null, this);

    String orgId = UserRole.getOrganizationId(getActivity(), UserInfo.getInstance().getUserId());
    ReportManager logic = new ReportManager(getActivity());
    // Requests the encourage report with this fragment as callback, so its reply reaches
    // onResponse.
    logic.queryReport(UserInfo.getInstance().getUserId(), appId, orgId, contactId, "encourage", this);

    String id = contactId + "-" + appId;
    // The cached report key is org id, "-encourage-", contact id, "-" and app id; for example org
    // 7, contact c1 and app a2 give "7-encourage-c1-a2".
    Setting setting = Setting.findByUserAndKey(getActivity(), UserInfo.getInstance().getUserId(), orgId + "-encourage-" + id);
    if (setting == null) {
      updateCounts((ArrayList<RedFlower>) null);
    } else {
      String content = setting.getValue();
      if (StringUtils.isEmpty(content)) {
        updateCounts((ArrayList<RedFlower>) null);
      }

      ContactActiveResp result = ContactActiveResp.parse(content);
      // A null parse result clears the counts; otherwise the cached rows are applied.
      if (result == null) {
        updateCounts((ArrayList<RedFlower>) null);
      } else {
        updateCounts(result.getRows());
      }
    }
  }

  @Override
  public final void onClick(View v) {
    switch (v.getId()) {
    case R.id.title_left_btn:
      getActivity().onBackPressed();
      break;

    case R.id.title_right_btn:
      // Opens the organization screen for this contact with ownerAdmin false and the dismiss
      // button enabled.
      ViewUtils.replaceFragment(getFragmentManager(), OrganizationInfoFragment.newInstance(contact.getType(),
          contact.getContactId(), contact.getName(), false, true));
      break;
    }
  }

  @Override
  public final Loader onCreateLoader(int id, Bundle args) {
    Loader loader = null;
    switch (id) {
    case 0:
      // The loader is kept across calls; a later creation reuses it and marks its content changed
      // so it loads again.
      if (memberLoader == null) {
        memberLoader = new MemberLoader(getActivity(), contactId, UserInfo.getInstance().getUserId());
      } else {
        memberLoader.onContentChanged();
      }
      loader = memberLoader;
      break;

    default:
      break;
    }
    return loader;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.pref_list_view, container, false);
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    // Destroys loader 0 together with the view, since its results go into the adapter of this
    // view's list.
    getLoaderManager().destroyLoader(0);
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (parent instanceof ListView) {
      // Positions include header views; subtracting the header count filters header taps (position
      // 0 with one header gives -1), while the item lookup below still uses the raw position.
      int index = position;
      ListView listView = (ListView) parent;
      int count = listView.getHeaderViewsCount();
      index -= count;
      if (index < 0) {
        return;
      }
    }
    Contact contact = (Contact) parent.getItemAtPosition(position);
    if (contact == null) {
      return;
    }
    String id2 = contact.getContactId();
    if (StringUtils.isEmpty(id2)) {
      return;
    }
    // type 12 entries open the behavior widget instead of the contact details
    if (12 == contact.getType()) {
      // Without a behavior id there is no widget to open, so the tap is ignored.
      if (StringUtils.isEmpty(behaviorId)) {
        return;
      }

      Bundle arguments = new Bundle();
      arguments.putString("contact_id", id2);
      getActivity().startActivity(WidgetActivity.newIntent(getActivity(), appId, null, behaviorId, arguments));

    } else {
      startActivity(ContactInfo.newIntent(getActivity(), contact.getType(), contact.getContactId(), contact.getName(),
          contact.getAvatar(), false));
    }
  }

  @Override
  public final void onLoadFinished(Loader loader, Object data) {
    switch (loader.getId()) {
    case 0:
      if (data != null) {
        // Null data clears the adapter's contacts instead of leaving the old list.
        adapter.setContacts((ArrayList<Contact>) data);
      } else {
        adapter.setContacts((ArrayList<Contact>) null);
      }
      adapter.notifyDataSetChanged();
      break;

    default:
      break;
    }
  }

  @Override
  public final void onLoaderReset(Loader loader) {

  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    listView = (ListView) view.findViewById(R.id.list);
    listView.setOnItemClickListener(this);

    // Without arguments there are no ids to show, so the fragment leaves the back stack.
    Bundle Children = getArguments();
    if (Children == null) {
      getFragmentManager().popBackStack();
      return;
    }
    contactId = Children.getString("contact_id");
    appId = Children.getString("app_id");
    behaviorId = Children.getString("behaviorId");
    ViewUtils.setTitleButtons(view, this).setText(R.string.organization_info_title);
    ViewUtils.setTitle(view, getString(R.string.class_member_title));

    // The adapter survives view recreation and is reattached to the new list view.
    if (adapter == null) {
      adapter = new ContactListAdapter(this, getActivity());
    }
    listView.setAdapter(adapter);
  }
}
