/*
 * Searches one app's official accounts for the current user, narrowing the list by a keyword typed
 * in the search bar. getSelection and getSelectionArgs build an SQL filter and its arguments over
 * userId, appId, status and type, adding a LIKE match on name, quanPin or contactId when a keyword
 * is set. A keyword change starts a search through the adapter with this fragment as the callback.
 * Clearing the keyword reloads the first page by notifying the follower list URI. The type value
 * "-2" is passed in every query here.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.grade.FollowerManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AppContact;
import cn.rallatra.mforce.ui.view.SearchBarListener;
import cn.rallatra.mforce.ui.view.SearchBarView;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

public final class OfficialAccountSearchFragment extends FollowerListFragment
        implements SearchBarListener
{
    public static OfficialAccountSearchFragment newInstance(String appId, String behaviorId, String title)
    {
        Bundle localBundle = new Bundle();
        localBundle.putString("app_id", appId);
        localBundle.putString("behaviorId", behaviorId);
        localBundle.putString("title", title);
        OfficialAccountSearchFragment localChildOfficialAccountSearchFragment = new OfficialAccountSearchFragment();
        localChildOfficialAccountSearchFragment.setArguments(localBundle);
        return localChildOfficialAccountSearchFragment;
    }

    private static String toLikePattern(String keyword)
    {
        // %% in the format is a literal percent sign, so the keyword ab becomes %ab%, which
        // matches it anywhere in the column.
        return String.format("%%%s%%", new Object[] { keyword });
    }

    protected int getLayoutId()
    {
        return R.layout.search_offical_accounts;
    }

    public String getSelection()
    {
        String str = "userId=? AND ";
        str = str + "appId=? AND ";
        str = str + "status NOT IN('0','d') AND ";
        str = str + "type=?";
        // The three extra placeholders must line up with the three LIKE values that
        // getSelectionArgs adds; both methods test keyword with StringUtils.isEmpty, so they
        // agree.
        if (!StringUtils.isEmpty(this.keyword))
        {
            str = str + " AND (";
            str = str + "name like ? OR ";
            str = str + "quanPin like ? OR ";
            str = str + "contactId like ?)";
        }
        return str;
    }

    /**
     * Returns 3 values with no keyword and 6 with one, in the order of the placeholders in
     * getSelection.
     */
    public String[] getSelectionArgs()
    {
        String[] arrayOfString;
        if (StringUtils.isEmpty(this.keyword))
        {
            arrayOfString = new String[3];
            arrayOfString[0] = UserInfo.getInstance().getUserId();
            arrayOfString[1] = getAppId();
            arrayOfString[2] = "-2";
        }
        else
        {
            arrayOfString = new String[6];
            arrayOfString[0] = UserInfo.getInstance().getUserId();
            arrayOfString[1] = getAppId();
            arrayOfString[2] = "-2";
            arrayOfString[3] = toLikePattern(this.keyword);
            arrayOfString[4] = toLikePattern(this.keyword);
            arrayOfString[5] = toLikePattern(this.keyword);
        }
        return arrayOfString;
    }

    protected int getTitleRes()
    {
        return R.string.hint_search;
    }

    protected boolean finishLoad()
    {
        return true;
    }

    /**
     * Empty override: no contacts are fetched through this hook.
     */
    protected void loadContacts(String appId, String behaviorId, int cursorPosition, ActionClickListener callback)
    {
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Expects the arguments set by newInstance; a fragment created without them fails here on
        // a null bundle.
        Bundle localBundle = getArguments();
        this.appId2 = localBundle.getString("app_id");
        this.behaviorId = localBundle.getString("behaviorId");
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        AppContact.existsForAppUserType(getActivity(), getAppId(), "-2", UserInfo.getInstance().getUserId());
    }

    public void onSearchCleared()
    {
        // Clearing the bar is treated as an empty query, which reloads the first page.
        onSearchQueryChanged("");
    }

    /**
     * keyword is stored before branching because getSelection and getSelectionArgs read it for the
     * next query.
     */
    public void onSearchQueryChanged(String query)
    {
        this.keyword = query;
        if (StringUtils.isEmpty(this.keyword))
        {
            reloadFirstPage();
        }
        else
        {
            // prepareLoading runs first, then the search for the current page index goes to the
            // adapter with this fragment as the callback.
            prepareLoading();
            getAdapter().search(getAppId(), UserInfo.getInstance().getUserId(), this.keyword, "-2", getPageIndex(), this);
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        this.searchBar = ((SearchBarView)view.findViewById(R.id.search_bar));
        this.searchBar.setSearchListener(this);
        ViewUtils.bindSoftInput(this, this.searchBar.getInputView());
    }

    public void reloadFirstPage()
    {
        AppContact.existsForAppUserType(getActivity(), getAppId(), "-2", UserInfo.getInstance().getUserId());
        // The search's rows are gone; the list reloads as it does after the follower manager's writes.
        getActivity().getContentResolver().notifyChange(FollowerManager.FOLLOWER_LIST_URI, null);
    }

    private String appId2;
    private String behaviorId;
    private String keyword;
    private SearchBarView searchBar;
}
