/*
 * Customer list with home or back navigation chosen by "return_to_index", and an add button that
 * opens EditCustomer. Loader id 0 builds a new ContactListLoader2 each time it is created. Loader
 * id 1 reuses a single ContactSearchLoader and only changes its keyword. The factories layer
 * arguments: setFlags, then "read_only", then the navigation and behavior keys.
 */
package cn.rallatra.mforce.ui;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ContactListLoader2;
import cn.rallatra.mforce.logic.loader.ContactSearchLoader;
import cn.rallatra.mforce.ui.fragment.AppsFragment;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * 客户列表
 * 
 */
public final class CustomerListFragment extends BaseTitleFragment {
    /**
     * Built on the first creation of loader 1 and reused afterwards. Its parent id, filters, sort
     * key and user are fixed at that first creation; only the keyword changes.
     */
    private ContactSearchLoader contactLoader;

    private boolean returnToIndex;

    //--------------------------------------
    //  构造方法
    //--------------------------------------

    public static CustomerListFragment newInstance(final int flags, final boolean readOnly) {
        final CustomerListFragment fragment = new CustomerListFragment();
        setFlags(fragment, flags);

        Bundle bundle = fragment.getArguments();
        bundle.putBoolean("read_only", readOnly);
        return fragment;
    }

    public static CustomerListFragment newInstance(final int flags, final boolean returnToIndex, final String behaviorId) {
        // Builds through the first overload with readOnly false, then adds keys to the same
        // bundle.
        final CustomerListFragment fragment = newInstance(flags, false);

        Bundle bundle = fragment.getArguments();
        bundle.putBoolean("return_to_index", returnToIndex);
        bundle.putString("app_behavior_id", behaviorId);
        return fragment;
    }

    public static CustomerListFragment newInstanceForBehavior(final String behaviorId) {
        // Flags 32, returning home.
        return newInstance(32, true, behaviorId);
    }

    //----------------------------------
    //  Fragment interface
    //----------------------------------

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getArguments is never null for instances from these factories.
        returnToIndex = getArguments().getBoolean("return_to_index", false);
        final View view = getView();
        ViewUtils.setTitle(view, R.string.customer_list_title);
        if (returnToIndex) {
            ViewUtils.setLeftButton(view, this).setText(R.string.home);
        } else {
            ViewUtils.setLeftButton(view, this).setText(R.string.back);
        }
        ViewUtils.setRightButton(view, this, R.drawable.ic_add);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
        case R.id.title_left_btn:
            InputUtils.hideSoftInput(getActivity(), getTitleView().getWindowToken());
            if (returnToIndex) {
                AppsFragment.showHome(this);
            } else {
                getActivity().onBackPressed();
            }
            break;
        case R.id.title_right_btn:
            startActivityForResult(EditCustomer.newIntent(getActivity()), 0);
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
        // A new loader each time, so it takes the current flags, parent id, filters, sort key and
        // user.
        case 0:
            loader = new ContactListLoader2(getActivity(), getFlags(), getParentContactId(), getTypeFilter(),
                    getSortKey(), UserInfo.getInstance().getUserId());
            break;
        case 1:
            if (contactLoader == null) {
                contactLoader = new ContactSearchLoader(getActivity(), getParentContactId(), getTypeFilter(),
                        getSearchTypeFilter(), getSortKey(), UserInfo.getInstance().getUserId());
            }
            // args must not be null here, because getString is called on it directly.
            contactLoader.setKeyword(args.getString("search_keyword"));
            loader = contactLoader;
            break;
        default:
            loader = super.onCreateLoader(id, args);
            break;
        }
        return loader;
    }
}
