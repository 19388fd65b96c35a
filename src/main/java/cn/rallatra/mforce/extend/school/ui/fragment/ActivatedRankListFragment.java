/*
 * Shows the school's contact activation ranking in a list, with a header giving the cutoff time of
 * the counts. When the view is created it builds the adapter and fills it from any list string
 * stored under the user and school id. It then asks ActivatedRankManager for fresh data, with this
 * fragment as the callback. onResponse takes that reply and replaces the adapter data. Both paths
 * sort the list the same way before handing it over, and the adapter must exist before a reply is
 * handled.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.extend.school.grade.ActivatedRankManager;
import cn.rallatra.mforce.extend.school.report.ContactActiveResp;
import cn.rallatra.mforce.extend.school.ui.adapter.ActivatedRankAdapter;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.Setting;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public final class ActivatedRankListFragment extends BaseFragment2 implements View.OnClickListener {
    private ListView listView;
    private ActivatedRankAdapter adapter;
    /**
     * Resolved from the user's role when the view is created, and used both as the key of the
     * stored setting and in the rank request.
     */
    private String schoolId;

    public static ActivatedRankListFragment newInstance() {
        return new ActivatedRankListFragment();
    }

    @Override
    public final void onResponse(Response resp) {
        super.onResponse(resp);

        // A reply can arrive after the fragment has left its activity, so this check keeps the
        // list from being touched once the fragment is detached.
        if (isAdded()) {
            switch (resp.getHeader().getType()) {
                case 4097:
                    ContactActiveResp contactActiveResp = (ContactActiveResp) resp.getData();

                    // Only a result code of 1 updates the list. A null or empty list still
                    // replaces the adapter data, while any other code leaves the current contents
                    // in place.
                    if (contactActiveResp != null && contactActiveResp.getResultCode() == 1) {
                        ArrayList contactActiveList = contactActiveResp.getActives();

                        if (contactActiveList != null && !contactActiveList.isEmpty()) {
                            // Both sorts are stable, so the second comparator decides the final order.
                            Collections.sort(contactActiveList, new SecondaryOrderComparator());
                            Collections.sort(contactActiveList, new PrimaryOrderComparator());
                        }

                        adapter.setData(contactActiveList);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onClick(View view) {
        int viewId = view.getId();

        switch (viewId) {
            case R.id.title_left_btn:
                // The left title button, wired to this listener in onViewCreated, just hands off
                // to the activity's back handling.
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.list);
        ViewUtils.setLeftButton(view, this);
        ViewUtils.setTitle(view, R.string.activated_rank_list);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Inflated against the list view for its layout params but not attached, then added to the
        // list's parent below, because a ListView only toggles its empty view's visibility and
        // cannot place it in the hierarchy.
        View emptyView = inflater.inflate(R.layout.empty_item, listView, false);

        if (emptyView != null) {
            TextView txtView = (TextView) emptyView.findViewById(R.id.empty_text);
            txtView.setVisibility(View.VISIBLE);

            ViewGroup viewGroup = (ViewGroup) listView.getParent();
            // Without a parent there is nowhere to put the empty view, so the list simply gets
            // none.
            if (viewGroup != null) {
                viewGroup.addView(emptyView, layoutParams);
                listView.setEmptyView(emptyView);
            }
        }

        // Counts are taken at 23:00; before that hour the latest cutoff is yesterday's.
        Calendar calendar = Calendar.getInstance();
        Date today = new Date();
        calendar.setTime(today);

        // At 14:30 the hour is below 23, so the date steps back a day and the cutoff becomes the
        // previous day at 23:00:00. At 23:15 it stays on the current day at 23:00:00.
        if (calendar.get(Calendar.HOUR_OF_DAY) < 23) {
            calendar.add(Calendar.DATE, -1);
        }

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        String endTime = DateUtils.format(calendar.getTime());

        // The header is only set when formatting yields a non-empty string.
        if (!StringUtils.isEmpty(endTime)) {
            setHeaderText(getString(R.string.activated_count_end_time, endTime));
        }

        schoolId = UserRole.getSchoolId(getActivity(), UserInfo.getInstance().getUserId());
        Setting setting = Setting.findByUserAndKey(getActivity(), UserInfo.getInstance().getUserId(), schoolId);
        adapter = new ActivatedRankAdapter(getActivity(), new ActivatedRankItemHandler(getActivity()));

        // Fills the list from the stored copy before the network reply comes. With no setting, an
        // empty value or a null parse result, the adapter starts without data.
        if (setting != null) {
            String listString = setting.getValue();

            if (!StringUtils.isEmpty(listString)) {
                ContactActiveResp contactActiveResp = ContactActiveResp.parse(listString);

                if (contactActiveResp != null) {
                    ArrayList contactActiveList = contactActiveResp.getActives();

                    if (contactActiveList != null && !contactActiveList.isEmpty()) {
                        Collections.sort(contactActiveList, new SecondaryOrderComparator());
                        Collections.sort(contactActiveList, new PrimaryOrderComparator());
                    }

                    adapter.setData(contactActiveList);
                }
            }

        }

        // The request is sent last, after the adapter is attached, since onResponse writes
        // straight into that adapter.
        listView.setAdapter(adapter);
        ActivatedRankManager activatedRankManager = new ActivatedRankManager(getActivity());
        String userId = UserInfo.getInstance().getUserId();
        activatedRankManager.requestActivatedRank(userId, schoolId, this);
    }
}
