/*
 * Shows the parent-committee delegate of the contact passed in by id and name. Each view creation
 * looks up that contact's current manager and shows it through addContact. Action 0 on the grid,
 * handled by ParentDelegateGridListener, opens a picker with request code 3054, and the picked
 * contact replaces the shown one when the result returns. contactId and contactName are
 * package-visible so the listener can read them.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.base.BaseFragment;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.base.grid.GridDragHelper;
import cn.rallatra.mforce.widget.base.grid.GridFilter;
import cn.rallatra.mforce.widget.base.grid.MFContactGrid;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

public final class ParentCommitteeDelegateFragment extends BaseFragment implements View.OnClickListener {

    private DelegateGridAdapter adapter;

    private MFContactGrid contactGrid;

    /**
     * Filled from the arguments in onViewCreated, before the listener can use it.
     */
    String contactId;

    String contactName;

    /**
     * Null until a delegate is first shown; after that the adapter holds this same list object.
     */
    private List<Contact> contacts;

    /**
     * Copies the contact id and name extras from the launching intent into the arguments; a
     * missing extra is stored as null.
     */
    public static ParentCommitteeDelegateFragment newInstance(Intent intent) {
        ParentCommitteeDelegateFragment fragment = new ParentCommitteeDelegateFragment();
        Bundle bundle = new Bundle();
        bundle.putString("contact_id", intent.getStringExtra("contact_id"));
        bundle.putString("contact_name", intent.getStringExtra("contact_name"));
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Replaces the shown delegate rather than appending one, so the list never holds more than one
     * contact. The adapter receives the list on first use, and again when the view is recreated. Later changes to that same list
     * reach the grid through refresh(). An empty id is ignored.
     */
    private void addContact(String str) {
        if (!StringUtils.isEmpty(str)) {
            if (this.contacts == null) {
                List<Contact> list = new ArrayList<>();
                this.adapter.setData(list);
                this.contacts = list;
            } else {
                this.contacts.clear();
            }
            // Whatever findWithDetails returns is added, so the list holds exactly one entry after
            // this call.
            this.contacts.add(Contact.findWithDetails(getActivity(), str, UserInfo.getInstance().getUserId()));
            this.contactGrid.refresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // An OK result with data is consumed here for every request
        // code. Cancelled results and results without data go to the superclass.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            switch (requestCode) {
                // 3054 is the request code ParentDelegateGridListener uses when opening the
                // delegate picker.
                case 3054:
                    addContact(intent.getStringExtra("contact_id"));
                    return;
                default:
                    return;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_btn:
                getActivity().onBackPressed();
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.setting_delegate, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is created in onViewCreated, so it is null if the view was never built.
        if (this.adapter != null) {
            this.adapter.release();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((TextView) view.findViewById(R.id.widget_title_text)).setText(getString(R.string.parent_committee_delegate));
        this.contactGrid = (MFContactGrid) view.findViewById(R.id.widget_grid);
        this.contactGrid.setShowHeader(true);
        MFContactGrid grid = this.contactGrid;
        this.adapter = new DelegateGridAdapter();
        // After the view is recreated, the list kept from before is handed to the new adapter, so
        // the shown delegate persists.
        if (this.contacts != null) {
            this.adapter.setData(this.contacts);
        }
        getActivity();
        grid.setDragHelper(new GridDragHelper(grid, this.adapter, new ParentDelegateGridListener(this)));
        // The mode stays fixed at 1 here, unlike ReceiverSelectFragment, which widens it as items
        // arrive.
        this.contactGrid.setMode(1);
        this.contactGrid.setFilter(new GridFilter(true, this.contactGrid));
        this.contactGrid.setAdapter(this.adapter);
        Bundle arguments = getArguments();
        this.contactId = arguments.getString("contact_id");
        this.contactName = arguments.getString("contact_name");
        // The arguments are reread on each view creation. A found manager goes through addContact,
        // which clears and refills the list rather than duplicating the entry.
        Contact manager = Contact.findManager(getActivity(), this.contactId, UserInfo.getInstance().getUserId());
        if (manager != null) {
            addContact(manager.getContactId());
        }
        ViewUtils.setLeftButton(view, (View.OnClickListener) this);
        ViewUtils.setTitle(view, getString(R.string.selected_parent_committee_delegate));
    }
}
