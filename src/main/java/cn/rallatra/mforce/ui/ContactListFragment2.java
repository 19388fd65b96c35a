/*
 * Address-book list whose full list uses CustomerListAdapter and whose search uses
 * ContactListAdapter; both adapters read vipLevels. For roles 12 and 13, a LocalVCardMapLoader on
 * loader id 2 fills that map, and each delivery redraws the full-list adapter. newInstance builds
 * the flags from the role, AnswerCache and the department count. Loader 2 is destroyed with the
 * view, and the title right button opens the action menu.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import cn.rallatra.mforce.extend.school.loader.LocalVCardMapLoader;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.fragment.ContactListAdapterBase;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.HashMap;

/**
 * 通讯录ContactListFragment
 * 
 */
public final class ContactListFragment2 extends ContactListFragment {
    /**
     * Maps contact id to vip level. It is null until loader 2 delivers and stays null for roles
     * other than 12 and 13.
     */
    protected HashMap<String, String> vipLevels = null;
    /**
     * Kept across view re-creations; onCreateLoader reuses this one instance.
     */
    private LocalVCardMapLoader vipLoader;
    
     /**
     * 创建ContactListFragment2实例
     * 
     * @return ContactListFragment2实例
     */
    public static ContactListFragment2 newInstance(final Context context) {
        final Bundle bundle = new Bundle();
        UserInfo.getInstance().getUserId();
        int role = UserRole.getRole();

        int flags;
        // Example: role 13 gives 1025; OR 0x5000 gives 21505; five or fewer departments add 0x200
        // for 22017; OR 0x10000 gives 87553. Role 12 with AnswerCache enabled starts at 3073.
        // Other roles start at 10241 or 8193.
        if (role == 12 || role == 13) {
            if (role == 12 && AnswerCache.isEnabled(context)) {
                flags = 3073;
            } else {
                flags = 1025;
            }
        } else {
            if (AnswerCache.isEnabled(context)) {
                flags = 10241;
            } else {
                flags = 8193;
            }
        }
        flags |= 0x5000;

        int depCount = Contact.countDepartments(context, UserInfo.getInstance().getUserId());
        // Zero departments also falls in the "five or fewer" branch.
        if (depCount <= 5) {
            flags |= 0x200;
        } else {
            flags |= 0x8000;
        }
        flags |= 0x10000;

        // Written directly under "get_flags", the same key setFlags uses.
        bundle.putInt("get_flags", flags);
        final ContactListFragment2 fragment = new ContactListFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected final ContactListAdapterBase createAdapter() {
        return new CustomerListAdapter(this, getActivity());
    }

    @Override
    protected final ContactListAdapterBase createSearchAdapter() {
        return new ContactListAdapter(this, getActivity());
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity();
        UserInfo.getInstance().getUserId();
        final int role = UserRole.getRole();

        // The loader starts only for roles 12 and 13; onCreateLoader's case 2 ignores the args it
        // is given.
        if (role == 12 || role == 13) {
            getLoaderManager().initLoader(2, savedInstanceState, this);
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
        case R.id.title_right_btn:
            showActionMenu(view);
            break;
        default:
            super.onClick(view);
            break;
        }
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        switch (id) {
        case 2:
            // onContentChanged asks the kept loader to load again instead of building a new one.
            if (vipLoader == null) {
                vipLoader = new LocalVCardMapLoader(getActivity(), UserInfo.getInstance().getUserId());
            } else {
                vipLoader.onContentChanged();
            }
            loader = vipLoader;
            break;
        default:
            loader = super.onCreateLoader(id, args);
            break;
        }
        return loader;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Runs after super, which has already nulled the adapters.
        getLoaderManager().destroyLoader(2);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public final void onLoadFinished(Loader loader, Object cursor) {
        switch (loader.getId()) {
        case 2:
            // The whole map is replaced. Only the full-list adapter is notified; search rows pick
            // up the map at their next bind.
            vipLevels = (HashMap<String, String>) cursor;
            if (getAdapter() != null) {
                getAdapter().notifyDataSetChanged();
            }
            break;
        default:
            super.onLoadFinished(loader, cursor);
            break;
        }
    }

     @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.getRightButton(view).setText(R.string.contact_list_action_manage);
    }
}
