/*
 * Manages a list of receiver contacts kept on the server. Once the activity is created it fetches
 * the list (reply type 5888) and rebuilds the grid from the reply. Picking a contact through
 * ReceiverGridListener adds it locally and sends an update, and removing one from the grid drops
 * it locally and sends a delete. Replies of type 5889 or 5890 only show a toast, and local changes
 * appear in the grid before the server answers. contacts is package-visible because the listener
 * reads it to build the picker's id list.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.extend.school.grade.GradeRequestManager;
import cn.rallatra.mforce.extend.school.report.Manager;
import cn.rallatra.mforce.extend.school.report.ManagerListResp;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.base.grid.GridDragHelper;
import cn.rallatra.mforce.widget.base.grid.GridFilter;
import cn.rallatra.mforce.widget.base.grid.GridListener;
import cn.rallatra.mforce.widget.base.grid.MFContactGrid;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ReceiverSelectFragment extends BaseFragment2 implements View.OnClickListener, GridListener {
    private String appId;
    private ReceiverGridAdapter adapter;
    /**
     * Null until a fetch returns managers or a pick adds a contact.
     */
    List<Contact> contacts;
    private MFContactGrid contactGrid;
    private GradeRequestManager service;
    private String title;

    /**
     * Wraps the contact as a single-manager list whose only data is the user id parsed from the
     * contact id. For example, contact id "42" gives one Manager with user id 42. A non-numeric id
     * makes Long.parseLong throw NumberFormatException.
     */
    private static ManagerListResp buildRequest(Contact contact) {
        Manager manager = new Manager();
        manager.setUserId(Long.parseLong(contact.getContactId()));
        ManagerListResp managerListResp = new ManagerListResp();
        ArrayList<Manager> list = new ArrayList<>();
        list.add(manager);
        managerListResp.setManagers(list);
        return managerListResp;
    }

    /**
     * Created lazily on first use and reused for the fetch, update and delete requests.
     */
    private GradeRequestManager getService() {
        if (this.service == null) {
            this.service = new GradeRequestManager(getActivity());
        }
        return this.service;
    }

    /**
     * Copies the app_id and title extras into the arguments.
     */
    public static ReceiverSelectFragment newInstance(Intent intent) {
        ReceiverSelectFragment fragment = new ReceiverSelectFragment();
        String appId = intent.getStringExtra("app_id");
        String title = intent.getStringExtra("title");
        Bundle bundle = new Bundle();
        bundle.putString("app_id", appId);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The mode is widened on each refresh, except while the grid is removing members (as the
     * company's member grid does). Bit 1 (add) is always added, and bit 2 (remove) once items
     * exist. For example, mode 0 with 3 items becomes 3, and mode 0 with none becomes 1. A new GridFilter is added on every call, including every refresh.
     */
    private void configureGrid(MFContactGrid grid) {
        if (!MFContactGrid.isLocked(grid, this.adapter)) {
            int mode = grid.getMode();
            int count = this.adapter.getCount();
            if (count > 0) {
                mode = mode | 1 | 2;
            } else {
                mode |= 1;
            }
            grid.setMode(mode);
        }
        grid.setFilter(new GridFilter(false, grid));
    }

    private void refreshGrid() {
        // configureGrid runs before refresh so the mode and filter are in place when the grid
        // redraws.
        configureGrid(this.contactGrid);
        this.contactGrid.refresh();
    }

    @Override
    public void onItemRemove(AdapterView adapterView, View view, int i) {
        // The contact is taken from the adapter view at the row's own position, not from the index
        // argument.
        Contact contact = (Contact) adapterView.getItemAtPosition(adapterView.getPositionForView(view));
        if (this.contacts != null && !this.contacts.isEmpty() && contact != null) {
            // Removal matches by equals. The local list and grid change before the delete request
            // is sent, and its reply only produces a toast.
            this.contacts.remove(contact);
            this.adapter.setData(this.contacts);
            refreshGrid();
            showProgress(getString(R.string.submitting_data));
            getService().deleteGrades(UserInfo.getInstance().getUserId(), buildRequest(contact), new RequestCallback(this));
        }
    }

    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
        ResponseHeader header = response.getHeader();
        // Replies without a header are ignored entirely, and the progress dialog stays up.
        if (header != null) {
            dismissProgress();
            // The data is cast to ManagerListResp before the type is checked, for every reply with
            // a header.
            ManagerListResp managerListResp = (ManagerListResp) response.getData();
            switch (header.getType()) {
                case 5888:
                    // A missing body, or a result code other than 1, only shows a failure toast
                    // and leaves the list untouched.
                    if (managerListResp == null || managerListResp.getResultCode() != 1) {
                        showToast(getString(R.string.action_failed));
                        return;
                    }
                    ArrayList managers = managerListResp.getManagers();
                    if (managers != null && !managers.isEmpty()) {
                        // Each manager becomes a Contact carrying only its user id as text, its
                        // avatar and its name.
                        ArrayList<Contact> newContacts = new ArrayList<>();
                        Iterator it = managers.iterator();
                        while (it.hasNext()) {
                            Manager manager = (Manager) it.next();
                            Contact contact = new Contact();
                            newContacts.add(contact);
                            contact.setContactId(String.valueOf(manager.getUserId()));
                            contact.setAvatar(manager.getAvatar());
                            contact.setName(manager.getName());
                        }
                        if (this.contacts == null) {
                            this.contacts = new ArrayList<>();
                        }
                        // contacts is refilled in place rather than replaced, so it stays the same
                        // list object.
                        this.contacts.clear();
                        this.contacts.addAll(newContacts);
                        this.adapter.setData(newContacts);
                        refreshGrid();
                        return;
                    }
                    // An empty or missing manager list clears the local receivers before the grid
                    // is refreshed.
                    if (this.contacts != null) {
                        this.contacts.clear();
                    }
                    refreshGrid();
                    return;
                // Both remaining types only report the outcome with a toast.
                case 5889:
                case 5890:
                    if (managerListResp == null || managerListResp.getResultCode() != 1) {
                        showToast(getString(R.string.action_failed));
                        return;
                    } else {
                        showToast(getString(R.string.action_successful));
                        return;
                    }
                default:
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // getService builds its manager from getActivity(), which is available by this point.
        // Progress is shown after the request is sent.
        getService().fetchGrades(UserInfo.getInstance().getUserId(), new RequestCallback(this));
        showProgress(getString(R.string.loading_data));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 0, used by ReceiverGridListener, is handled here. Other codes and
        // non-OK results go to the superclass.
        if (Activity.RESULT_OK == resultCode && intent != null) {
            switch (requestCode) {
                case 0:
                    String stringExtra = intent.getStringExtra("selected_ids_out");
                    // The selected_ids_out extra is looked up as a single contact id. An empty
                    // value, or a lookup that returns null, changes nothing.
                    if (!StringUtils.isEmpty(stringExtra)) {
                        Contact contact = Contact.findWithDetails(getActivity(), stringExtra, UserInfo.getInstance().getUserId());
                        if (contact != null) {
                            if (this.contacts == null) {
                                this.contacts = new ArrayList<>();
                            }
                            // The contact is appended to the end, and the grid is refreshed before
                            // an update request goes out with just this contact.
                            this.contacts.add(contact);
                            this.adapter.setData(this.contacts);
                            refreshGrid();
                            getService().updateGrades(UserInfo.getInstance().getUserId(), buildRequest(contact), new RequestCallback(this));
                            showProgress(getString(R.string.submitting_data));
                            break;
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, intent);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_btn:
                getActivity().onBackPressed();
            default:
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Uses the same layout as ParentCommitteeDelegateFragment.
        return layoutInflater.inflate(R.layout.setting_delegate, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter exists only after onViewCreated, hence the null check.
        if (this.adapter != null) {
            this.adapter.release();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((TextView) view.findViewById(R.id.widget_title_text)).setText(getString(R.string.rector_receiver_section_title));
        Bundle arguments = getArguments();
        this.appId = arguments.getString("app_id");
        this.title = arguments.getString("title");
        ViewUtils.setLeftButton(view, (View.OnClickListener) this);
        ViewUtils.setTitle(view, getString(R.string.setting_receiver_title));
        this.contactGrid = (MFContactGrid) view.findViewById(R.id.widget_grid);
        this.contactGrid.setShowHeader(true);
        MFContactGrid grid = this.contactGrid;
        this.adapter = new ReceiverGridAdapter();
        getActivity();
        // Drag actions go to ReceiverGridListener, and removals come back to this fragment through
        // onItemRemove.
        grid.setDragHelper(new GridDragHelper(grid, this.adapter, new ReceiverGridListener(this)));
        grid.setGridListener(this);
        // The adapter is empty at this point, so only bit 1 is added; loading widens it.
        configureGrid(grid);
        grid.setAdapter(this.adapter);
    }
}
