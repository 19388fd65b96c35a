/*
 * Lets the user pick a local contact group, with organization details given in the fragment's
 * arguments. onActivityCreated reads the groups from LocalContactManager; with none it hands over
 * to a ContactSelectFragment, otherwise it lists them under a header with an extra first entry for
 * all contacts, id -1. Tapping a group opens SelectLocalContactList with that group's id and the
 * stored arguments, under request 4002. When that returns OK, loadData pops this fragment and
 * passes the result on to its target fragment.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.mforce.app.AppGlobals;
import cn.rallatra.mforce.logic.LocalContact;
import cn.rallatra.mforce.logic.LocalContactManager;
import cn.rallatra.mforce.ui.SelectLocalContactList;
import cn.rallatra.mforce.ui.base.BaseFragment;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.List;

public final class LocalContactListFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Copied from the arguments in onCreate and forwarded unchanged to the next screen; a missing
     * key leaves null or false.
     */
    private String organizationId;
    private String organizationName;
    private boolean canChooseOrg;
    private boolean fromClass;

    private ListView listView;
    private GroupInfoAdapter adapter;

    public LocalContactListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setLeftButton(view, this).setText(R.string.back);
        ViewUtils.setTitle(view, AppGlobals.getTitle(getActivity()));
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        LayoutInflater layoutInflater = getLayoutInflater(savedInstanceState);
        View convertView = layoutInflater.inflate(R.layout.list_tip_line_item, listView, false);
        TextView titleView = (TextView) convertView.findViewById(R.id.title);
        titleView.setText(R.string.import_from_local_contacts);
        listView.addHeaderView(convertView);
        ViewUtils.setListDivider(layoutInflater, listView);
        view.findViewById(R.id.window).setBackgroundResource(R.drawable.bg_window);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            int headerViews = ((ListView)parent).getHeaderViewsCount();
            // Positions count the header: with one header, position 0 is the header and position 2
            // is adapter item 1. The header and the list's last position do nothing.
            if (position - headerViews < 0 || position == parent.getCount() - 1) {
                return;
            }

            LocalContact contact = (LocalContact)adapter.getItem(position - headerViews);
            if (contact == null) {
                return;
            }

            // The chosen group's id, -1 for the all-contacts entry, goes with the stored
            // arguments; the result comes back in onActivityResult under 4002.
            Intent data = SelectLocalContactList.createIntent(getActivity(), contact.getId(), organizationId,
                    organizationName, canChooseOrg, fromClass);
            startActivityForResult(data, 4002);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null here, since containsKey is called on it directly.
        Bundle data = getArguments();

        if (data.containsKey("organization_id")) {
            this.organizationId = data.getString("organization_id");
        }

        if (data.containsKey("organization_name")) {
            this.organizationName = data.getString("organization_name");
        }

        if (data.containsKey("can_choose_org")) {
            this.canChooseOrg = data.getBoolean("can_choose_org", false);
        }

        if (data.containsKey("from_class")) {
            this.fromClass = data.getBoolean("from_class", false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // contacts must be a mutable list, because the all-contacts entry is inserted into it at
        // index 0.
        List<LocalContact> contacts = new LocalContactManager(getActivity()).getContacts();
        if (contacts == null || contacts.isEmpty()) {
            // With no local groups this screen steps aside: the same arguments go to a
            // ContactSelectFragment with id -1, and the target fragment is passed on so its result
            // still reaches the screen that opened this one.
            ContactSelectFragment contactSelectFragment = ContactSelectFragment.newInstance(
                    -1L, organizationId, organizationName, canChooseOrg, fromClass
            );

            Fragment targetFragment = getTargetFragment();
            if (targetFragment != null) {
                contactSelectFragment.setTargetFragment(targetFragment, getTargetRequestCode());
            }

            FragmentManager fm = getFragmentManager();
            // When isFooterShown is true, this fragment is popped and the new one replaces it;
            // otherwise the new one is added on top.
            if (isFooterShown()) {
                getFragmentManager().popBackStack();
                ViewUtils.replaceFragment(fm, contactSelectFragment);
            } else {
                ViewUtils.addFragment(fm, contactSelectFragment);
            }
        } else {
            LocalContact all = new LocalContact();
            all.setName(getString(R.string.all_contacts));
            all.setId(-1L);
            contacts.add(0, all);

            adapter = new GroupInfoAdapter(getActivity());
            adapter.setData(contacts);

            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results and other request codes go to the superclass; for an OK 4002 result the
        // returned Intent is dropped and null is forwarded.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 4002:
                loadData(null);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Someone was added from a group: the screen that opened this list (its target, e.g.
     * AddPersonFragment with 4002) refreshes in turn with the data (may be null).
     */
    private void loadData(Intent data) {
        // Pops first, then calls the target's onActivityResult directly with the request code it
        // was given. Without a target nothing happens and this list stays shown.
        Fragment target = getTargetFragment();
        if (target != null) {
            getFragmentManager().popBackStack();
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
    }
}
