/*
 * A member selection screen for one organisation that loads its contacts through an
 * ItemQueryLoader built for the current user, with a fixed type argument. It swaps in its own
 * message text, SMS text, empty title and default icon. It never filters contacts by role, and its
 * refresh does nothing.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;

import cn.rallatra.mforce.extend.school.loader.ItemQueryLoader;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

public final class SchoolMemberFragment extends MemberSelectFragment {

    /**
     * Kept across onCreateLoader calls so that repeated requests reuse the same loader instead of
     * building a new one.
     */
    private ItemQueryLoader loader;

    public static SchoolMemberFragment newInstance(String orgId) {
        SchoolMemberFragment f = new SchoolMemberFragment();
        Bundle args = new Bundle();
        args.putString("organization_id", orgId);
        f.setArguments(args);
        return f;
    }

    @Override
    public final Loader<ArrayList<Contact>> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0:
                // The first request for id 0 builds the loader. A later request calls
                // onContentChanged on it, which for an Android Loader forces a reload if the
                // loader is started. Any other id goes to the parent.
                if (loader == null) {
                    loader = new ItemQueryLoader(getActivity(), organizationId,
                            UserInfo.getInstance().getUserId(),
                            String.valueOf(13));
                } else {
                    loader.onContentChanged();
                }
                return loader;
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    protected final void refresh() {
    }

    @Override
    protected final String getMessageText() {
        return getString(R.string.open_message);
    }

    @Override
    protected final int getDefaultIconResId() {
        return R.drawable.btn_notify_open;
    }

    @Override
    protected final String getSmsText() {
        return getString(R.string.open_sms_message);
    }

    @Override
    protected final String getEmptyTitle() {
        return getString(R.string.open_empty_title);
    }

    @Override
    protected final boolean isFiltered(String role, String legend) {
        return false;
    }

}
