/*
 * Lists the contacts of one app filtered by an authorize type, lets the user toggle following a
 * contact, and opens a widget screen for a tapped contact. newInstance5 packs the app id, behavior
 * id and authorize type into the arguments. onActivityCreated reads the type and behavior id
 * before calling the parent's onActivityCreated, so anything the parent starts from there sees
 * them. A tap on a follower view builds a FollowerInfo, hands it to the adapter's saveFollower
 * with this fragment as callback, then shows a progress dialog.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.report.FollowerInfo;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AppContact;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.rallatra.core.request.ActionClickListener;
import cn.ixdevan.sxyf.R;

public class FollowerListFragment extends FollowerContactListFragment {

    private String authorizeType;
    private String behaviorId;

    /**
     * appId is stored as "app_id" and behaviorId as "behaviorId". authorizeType is read back in
     * onActivityCreated.
     */
    public static FollowerListFragment newInstance5(String appId,
                                                      String behaviorId, String authorizeType) {

        Bundle args = new Bundle();

        args.putString("app_id", appId);
        args.putString("behaviorId", behaviorId);
        args.putString("authorize_type", authorizeType);
        FollowerListFragment f = new FollowerListFragment();
        f.setArguments(args);
        return f;
    }


    /**
     * Always false here, so a tap on a contact that is already followed (friend flag 1) returns
     * early in onClick; a subclass returning true would let that tap send an unfollow.
     */
    protected boolean finishLoad() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_pull_list;
    }

    @Override
    protected final ContactListAdapter2 createAdapter() {
        return new AccountItemAdapter(this, getActivity(), this);
    }

    @Override
    public String getSelection() {

        // Example: with authorizeType "2" the clause is "userId=? AND appId=? AND status NOT
        // IN('0','d') AND type=?", and with "-1" it gains " AND isF=?". The placeholders must stay
        // in the order that getSelectionArgs fills them.
        StringBuilder builder = new StringBuilder();
        builder.append("userId=?").append(" AND ").append("appId=?").append(" AND ")
                .append("status NOT IN('0','d')").append(" AND ").append("type=?");

        if (StringUtils.isEqual(authorizeType, "-1")) {
            builder.append(" AND ").append("isF=?");
        }

        return builder.toString();
    }

    @Override
    public String[] getSelectionArgs() {

        // The argument count must match the placeholders from getSelection: four when the type is
        // "-1", with isF bound to "1", and three otherwise. The authorize type itself fills type=?
        // in both cases.
        if (StringUtils.isEqual(authorizeType, "-1")) {
            return new String[]{UserInfo.getInstance().getUserId(), getAppId(),
                    authorizeType, String.valueOf(1)};
        } else {
            return new String[]{UserInfo.getInstance().getUserId(), getAppId(), authorizeType};
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        // getArguments is not null-checked here, so the fragment must be created through
        // newInstance5 or given equivalent arguments.
        authorizeType = arguments.getString("authorize_type");

        behaviorId = arguments.getString("behaviorId");

        // Both fields are set before this call so that anything the parent starts from here reads
        // the current values.
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        switch (v.getId()) {
            case R.id.follower:
                // The tapped view is expected to carry its AppContact as its tag; if there is no
                // tag, the tap does nothing.
                AppContact account = (AppContact) v.getTag();
                if (account != null) {
                    int friendFlag = account.getFriendFlag();
                    if (1 == friendFlag && !finishLoad()) {
                        return;
                    }
                    FollowerInfo info = new FollowerInfo();
                    // Long.parseLong throws NumberFormatException if the contact id is not a
                    // decimal number.
                    info.setUserId(Long.parseLong(account.getContactId()));
                    info.setFollowerId(UserInfo.getInstance().getUserId());
                    info.setAppId(getAppId());
                    // The flag is inverted: a followed contact (flag 1) is sent with isFollow 0 to
                    // unfollow, and any other flag is sent with isFollow 1 to follow.
                    if (1 == friendFlag) {
                        info.setIsFollow(0);
                    } else {
                        info.setIsFollow(1);
                    }
                    info.clearType();
                    getAdapter().saveFollower(getAppId(), UserInfo.getInstance()
                            .getUserId(), info, this);
                    showProgress(getString(R.string.submitting_data, true));

                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadContacts(String appId, String behaviorId,
                                int cursorPosition, ActionClickListener callback) {

        // With no authorize type, nothing is loaded and prepareLoading is not called.
        if (!StringUtils.isEmpty(authorizeType)) {
            prepareLoading();
            getAdapter().updateFollowerType(appId, behaviorId, authorizeType,
                    cursorPosition, callback);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (parent instanceof ListView) {
            // Taps on header views give a negative count and are ignored. Other positions go
            // unchanged to getItemAtPosition, which on a ListView already accounts for the
            // headers.
            int count = position - ((ListView) parent).getHeaderViewsCount();
            if (count < 0) {
                return;
            }
        }
        Object item = parent.getItemAtPosition(position);
        if (item != null) {
            Bundle bundle = new Bundle();
            AppContact contact = (AppContact) item;
            bundle.putString("contact_id", contact.getContactId());
            bundle.putString("contact_name", contact.getName());
            // The authorize type travels to the widget screen as person_type, alongside the
            // contact's id and name.
            bundle.putString("person_type", authorizeType);
            startActivity(WidgetActivity.newIntent(getActivity(), getAppId(),
                    null, behaviorId, bundle));
        }
    }
}
