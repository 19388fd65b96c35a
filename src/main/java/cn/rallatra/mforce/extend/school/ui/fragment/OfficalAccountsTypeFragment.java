package cn.rallatra.mforce.extend.school.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import cn.rallatra.mforce.extend.school.grade.FollowerManager;
import cn.rallatra.mforce.extend.school.loader.FollowerListLoader;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AccountTypeItem;
import cn.rallatra.mforce.ui.base.BaseFragment;
import cn.ixdevan.sxyf.R;

/**
 * The type menu of the official accounts screen (declared in its layout): the user's account
 * types, "already followed" first (FollowerListLoader; the types are fetched at the start), down
 * one side; the accounts of the chosen type (FollowerListFragment) fill the screen's content
 * frame. The first type is chosen at the start. The list is shown through a handler, since a
 * fragment can't be replaced while a loader delivers.
 */
public final class OfficalAccountsTypeFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Object>, View.OnClickListener {

    private String appId;
    private String behaviorId;
    private FragmentManager fragmentManager;
    private TypeListAdapter adapter;
    private LinearLayout typeList;
    private int selectedPosition;
    /** The type whose accounts the content frame shows; null before the first. */
    private String shownTypeId;
    private final OfficalAccountsTypeHandler handler = new OfficalAccountsTypeHandler(this);

    /**
     * The app and behavior the account lists are shown for, and the fragment manager of the
     * screen whose content frame shows them.
     */
    public final void setup(String appId, FragmentManager fragmentManager, String behaviorId) {
        this.appId = appId;
        this.fragmentManager = fragmentManager;
        this.behaviorId = behaviorId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.offical_accounts_type, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        typeList = (LinearLayout) view.findViewById(R.id.type_list);
        adapter = new TypeListAdapter(this, getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
        // the app's account types from the server (5633); stored, they reach the loader
        new FollowerManager(getActivity()).deleteFollowers(appId, UserInfo.getInstance().getUserId(), null);
    }

    @Override
    public void onDestroyView() {
        handler.removeMessages(0);
        super.onDestroyView();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        return new FollowerListLoader(getActivity(), UserInfo.getInstance().getUserId());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        ArrayList<AccountTypeItem> items = (ArrayList<AccountTypeItem>) data;
        if (items == null || typeList == null) {
            return;
        }
        // A type that went away leaves the choice on the first row.
        if (selectedPosition >= items.size()) {
            selectedPosition = 0;
        }
        adapter.setItems(items);
        adapter.setSelectedPosition(selectedPosition);
        showRows();
        if (!items.isEmpty()) {
            handler.obtainMessage(0, items.get(selectedPosition)).sendToTarget();
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
        if (adapter != null) {
            adapter.setItems(null);
            showRows();
        }
    }

    /** One row per type, from the adapter; each row is tapped to choose its type. */
    private void showRows() {
        typeList.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, typeList);
            row.setOnClickListener(this);
            typeList.addView(row);
        }
    }

    @Override
    public void onClick(View view) {
        int position = typeList.indexOfChild(view);
        if (position < 0) {
            return;
        }
        selectedPosition = position;
        adapter.setSelectedPosition(position);
        showRows();
        onTypeLoaded((AccountTypeItem) adapter.getItem(position));
    }

    /**
     * Shows the accounts of the type in the screen's content frame, unless they are shown already.
     */
    final void onTypeLoaded(AccountTypeItem item) {
        if (item == null || fragmentManager == null || !isAdded()) {
            return;
        }
        String typeId = item.getId();
        if (typeId != null && typeId.equals(shownTypeId)
                && fragmentManager.findFragmentById(R.id.content_frame) != null) {
            return;
        }
        shownTypeId = typeId;
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, FollowerListFragment.newInstance5(appId, behaviorId, typeId))
                .commit();
    }
}
