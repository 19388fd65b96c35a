package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * Picks one area: the organisations under the parent area, or all of the school's without one.
 */
public class SelectAreaFragment extends OrganizationSelectFragment {

    public static SelectAreaFragment newInstance(String parentAreaId) {
        SelectAreaFragment fragment = new SelectAreaFragment();
        fragment.setArguments(OrganizationSelectFragment.newInstance(ListView.CHOICE_MODE_SINGLE, null, 0,
                null, false, parentAreaId, parentAreaId != null, null, false, true).getArguments());
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setTitle(view, R.string.select_area_title);
    }

    /** The tapped area goes back to the screen that started SelectArea (which is no SelectContactList). */
    @Override
    protected synchronized void onItemClicked(Contact contact) {
        super.onItemClicked(contact);
        if (contact != null && !isEmbedded() && getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, SelectContactList.newResultIntent(contact.getContactId()));
            getActivity().finish();
        }
    }
}
