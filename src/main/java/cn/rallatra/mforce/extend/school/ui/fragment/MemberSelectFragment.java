/*
 * Lets the user pick contacts by mobile number and, when the title's right button is pressed,
 * passes the chosen numbers with the SMS text to ContactActions.sendSms. selectedIds holds the
 * chosen numbers: each tap in the list toggles one number, and onLoadFinished toggles every number
 * it loads. After either change, the same list is handed to the adapter and the button caption is
 * updated. Because the adapter holds the same list object, the two stay in step without copying.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.android.framework.util.ContactActions;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.Contact;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

public class MemberSelectFragment extends ActivatedInfoFragment implements AdapterView.OnItemClickListener {

    /**
     * Holds mobile numbers, not contact ids. It is null before onViewCreated, which is why
     * onItemClick and onLoadFinished create it when needed.
     */
    private ArrayList<String> selectedIds;

    public static MemberSelectFragment newInstance(Intent intent) {
        MemberSelectFragment f = new MemberSelectFragment();
        Bundle args = new Bundle();
        args.putString("organization_id", intent.getStringExtra("organization_id"));
        f.setArguments(args);
        return f;
    }

    private void updateTitle() {
        // Once at least one number is chosen, the caption shows the count; for example, three
        // selected numbers fill the formatted next text with 3.
        if (selectedIds == null || selectedIds.isEmpty()) {
            this.getRightButton().setText(getString(R.string.activated_message_next));
        } else if (!selectedIds.isEmpty()) {
            this.getRightButton().setText(getString(R.string.activated_message_next_fmt, selectedIds.size()));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.getRightButton().setText(getString(R.string.activated_message_next));
        this.getContactListView().setOnItemClickListener(this);
        // Recreating the view replaces the list, which drops any earlier selections.
        selectedIds = new ArrayList<String>();
    }

    @Override
    protected final ContactSelectionAdapter createContactAdapter() {
        return new MemberSelectAdapter(getActivity(), getDefaultIconResId());
    }

    @Override
    protected void refresh() {
    }

    @Override
    protected String getMessageText() {
        return getString(R.string.activated_message);
    }

    @Override
    protected String getSmsText() {
        return getString(R.string.activated_sms_message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_btn:
                if (selectedIds != null && !selectedIds.isEmpty()) {
                    // toArray with a pre-sized array fills and returns that same array, so every
                    // selected number becomes a recipient.
                    ContactActions.sendSms(getActivity(), selectedIds.toArray(new String[selectedIds.size()]),
                            getSmsText());
                } else {
                    showToast(R.string.activated_message_toast);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            int count = parent.getCount() - ((ListView) parent).getHeaderViewsCount();
            if (count < 0) {
                return;
            }
        }
        MemberSelectAdapter adapter = (MemberSelectAdapter) getContactAdapter();
        if (adapter == null) {
            // Without an adapter, the caption is reset to the plain next text and the tap is
            // ignored.
            getRightButton().setText(getString(R.string.activated_message_next));
            return;
        }
        Contact contact = (Contact) parent.getItemAtPosition(position);
        // Rows without a mobile number cannot be selected.
        String id2 = contact != null ? contact.getMobile() : null;
        if (StringUtils.isEmpty(id2)) {
            return;
        }
        if (selectedIds == null) {
            selectedIds = new ArrayList<String>();
        }
        // Tapping a selected number removes it, and tapping it again adds it back.
        if (selectedIds.contains(id2)) {
            selectedIds.remove(id2);
        } else {
            selectedIds.add(id2);
        }

        // Passing the same list object means later changes to selectedIds also reach the adapter,
        // but rows are only redrawn after notifyDataSetChanged.
        adapter.setCheckedIds(selectedIds);
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    @Override
    protected boolean isFiltered(String role, String legend) {
        return false;
    }

    @Override
    public final void onLoadFinished(Loader<ArrayList<Contact>> loader, ArrayList<Contact> data) {
        if (selectedIds == null) {
            selectedIds = new ArrayList<String>();
        }
        // Each loaded number is toggled. On a first load with an empty selection, every contact
        // that has a mobile becomes selected, and a number that was already chosen is removed; a
        // number that appears twice in the data cancels itself out.
        if (data != null && !data.isEmpty()) {
            for (Contact contact : data) {
                String id = contact.getMobile();
                if (StringUtils.isEmpty(id)) {
                    continue;
                }
                if (selectedIds.contains(id)) {
                    selectedIds.remove(id);
                } else {
                    selectedIds.add(id);
                }
            }
        }
        updateTitle();
        // The parent handles the data first, and the checked list is pushed to the adapter
        // afterwards, so the redraw uses the new selection.
        super.onLoadFinished(loader, data);
        MemberSelectAdapter adapter = (MemberSelectAdapter) getContactAdapter();
        if (adapter != null) {
            adapter.setCheckedIds(selectedIds);
            adapter.notifyDataSetChanged();
        }
    }

}
