/*
 * Shows the contact list in a pull-to-refresh list. Pulling from the top sends a contact request
 * through a RequestManager. The answer comes back through onLoadFinished2 or onResult, which shows
 * a success banner or a failure toast, saves the refresh time and closes the refreshing header. A
 * ContactObserver registered on CompanyUri.CONTENT_URI sets firstStart, so the next onStart reads
 * the user role again, shows or hides the add button and marks the action popup for rebuilding.
 * onDestroyView unregisters the observer, dismisses the popup and releases the loader.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.app.AppGlobals;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.ContactRefreshHelper;
import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.CompanyUri;
import cn.rallatra.mforce.logic.store.UserPreferences;
import cn.rallatra.mforce.ui.fragment.ListFragmentHost;
import cn.rallatra.mforce.ui.view.CustomToastView;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.RequestListener;
import cn.rallatra.mforce.utils.RequestManager;
import cn.rallatra.mforce.utils.ResultListener;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.base.popup.PopupMenuListener;
import cn.rallatra.mforce.widget.base.popup.PopupMenuWidget;
import cn.ixdevan.sxyf.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * 联系人列表的 Fragment，支持下拉刷新
 */
public class ContactListFragment extends BaseTitleFragment
        implements View.OnClickListener,
        ResultListener, RequestListener, PopupMenuListener,
        PullToRefreshBase.OnPullEventListener,
        PullToRefreshBase.OnRefreshListener {

    /**
     * Set in createContentView; updateLastRefreshTime and both result callbacks use it, so they
     * must not run before the content view is built.
     */
    private PullToRefreshListView pullRefreshList;

    /**
     * Created on the first successful refresh and added once to R.id.window below the title bar;
     * later refreshes reuse it.
     */
    private CustomToastView toastView;

    /** 联系人表的监听器 */
    private ContactObserver contactObserver;

    /**
     * Created lazily by loadContacts and reused across pulls; onDestroyView releases and nulls it,
     * so the next load builds a new one.
     */
    private RequestManager loader;

    /**
     * Built lazily by showActionMenu from AppGlobals.getActions for the current role; stays null
     * while the role has no actions.
     */
    private PopupMenuWidget<String> actionPopup;

    /**
     * Refreshed from AppGlobals.getUserRole in onStart; 0 hides the add button and 2 makes
     * loadContacts warn about large data.
     */
    private int userRole = 0;

    /**
     * Assigned in onViewCreated; onStart changes its visibility, which relies on onViewCreated
     * having run before onStart.
     */
    private View addButton;

    /**
     * Package-visible so ContactObserver can set it back to true; while it is true, the next
     * onStart reads the role again and clears it.
     */
    boolean firstStart = true;
    /**
     * Set by onStart when the role differs from the previous one; showActionMenu clears it when it
     * reloads the popup items.
     */
    private boolean needRefresh;

    /**
     * Sets this fragment as refresh and pull listener, with pulls only from the start. It restores
     * the per-user last-refresh label and returns a PullRefreshListHelper, so list operations go
     * through the wrapper.
     */
    @Override
    protected ListFragmentHost createContentView(View view) {
        pullRefreshList = (PullToRefreshListView) view.findViewById(R.id.list);
        ListView list = (ListView) pullRefreshList.getRefreshableView();
        pullRefreshList.setOnRefreshListener(this);
        pullRefreshList.setScrollingWhileRefreshingEnabled(true);
        pullRefreshList.setShowIndicator(false);
        pullRefreshList.setPullToRefreshOverScrollEnabled(false);
        pullRefreshList.setShowViewWhileRefreshing(true);
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshList.setOnPullEventListener(this);
        pullRefreshList.setPullLabel(getString(R.string.pull_to_refresh_contact_pull_label));
        pullRefreshList.setReleaseLabel(getString(R.string.pull_to_refresh_contact_release_label));
        pullRefreshList.setRefreshingLabel(getString(R.string.pull_to_refresh_contact_refreshing_label));

        // 处理上次刷新时间
        final Context context = getActivity();
        String mine = UserInfo.getInstance().getUserId();
        // The stored value is a string; if it is empty or missing, no label is set. A non-numeric
        // value throws NumberFormatException, which is caught below and leaves the label
        // unchanged.
        String lastRefresh = UserPreferences.getString(context, mine, "last_refresh_contacts_timestamp");
        if (!StringUtils.isEmpty(lastRefresh)) {
            try {
                updateLastRefreshTime(Long.parseLong(lastRefresh));
            } catch (NumberFormatException e) {
                // 时间戳无效时不显示上次刷新时间
            }
        }

        return new PullRefreshListHelper(pullRefreshList, list);
    }

    /**
     * Compares the year and day-of-year of now with those of the timestamp. On the same day it
     * shows the time; otherwise it shows the date. For example, yesterday 23:59 differs in day and
     * gets a date; the same day-of-year last year differs in year and also gets a date.
     */
    private void updateLastRefreshTime(long mine) {
        // Today's year and day are read before setTimeInMillis, because that call overwrites the
        // same Calendar with the timestamp.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTimeInMillis(mine);
        if (year == calendar.get(Calendar.YEAR)
                && day == calendar.get(Calendar.DAY_OF_YEAR)) {
            getActivity();
            pullRefreshList.setLastUpdatedLabel(
                    getString(R.string.pull_to_refresh_contact_last_update_time,
                            DateUtils.formatTime(calendar.getTime())));
        } else {
            getActivity();
            pullRefreshList.setLastUpdatedLabel(
                    getString(R.string.pull_to_refresh_contact_last_update_time,
                            DateUtils.formatDate(calendar.getTime())));
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pull_contact_list;
    }

    /**
     * Each call toggles the popup. The first call builds it, or does nothing if there are no
     * actions. If a refresh is pending and the popup is hidden, the items are reloaded. A showing
     * popup is dismissed; otherwise the popup is shown. The anchor is only used when the popup is
     * built.
     */
    protected void showActionMenu(View anchor) {
        if (actionPopup == null) {
            String[] actions = AppGlobals.getActions(this, userRole);
            if (actions != null && actions.length > 0) {
                actionPopup = new PopupMenuWidget<String>(getActivity(), anchor, this);
                ArrayList<String> infos = new ArrayList<String>();
                Collections.addAll(infos, actions);
                actionPopup.setItems(infos);
            } else {
                return;
            }
        } else if (this.needRefresh && !actionPopup.isShowing()) {
            this.needRefresh = false;
            String[] actions = AppGlobals.getActions(this, userRole);
            if (actions != null && actions.length > 0) {
                actionPopup.clearItems(false);
                ArrayList<String> infos = new ArrayList<String>();
                Collections.addAll(infos, actions);
                actionPopup.setItems(infos);
            } else {
                // The popup is dropped for a role without actions; the next call tries to build it
                // from scratch.
                actionPopup = null;
                return;
            }
        } else if (actionPopup.isShowing()) {
            actionPopup.dismiss();
            return;
        }

        actionPopup.show();
    }

    /**
     * The Handler is created here on the calling thread, and the observer's onChange is delivered
     * through it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        contactObserver = new ContactObserver(this, new Handler());
        // notifyForDescendants is true, so changes to URIs below CONTENT_URI also reach the
        // observer; it is unregistered in onDestroyView.
        getActivity().getContentResolver().registerContentObserver(CompanyUri.CONTENT_URI, true, contactObserver);
        AnswerCache.load();
    }

    /**
     * The SCHOOL version gets a text button, and the cast assumes that variant returns a TextView;
     * other versions get the add icon.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (AppConfig.version == Versions.SCHOOL) {
            addButton = ViewUtils.setRightButton(getView(), this);
            ((TextView) addButton).setText(R.string.contact_list_action_add_persons);
        } else {
            addButton = ViewUtils.setRightButton(getView(), this, R.drawable.ic_add);
        }

        // The pull header and footer area and the inner list get separate background colors.
        Resources res = getResources();
        pullRefreshList.setBackgroundColor(res.getColor(R.color.bg_pull_list_header_footer));
        ((ListView) pullRefreshList.getRefreshableView()).setBackgroundColor(res.getColor(R.color.bg_pull_list_inside));
    }

    /**
     * The right title button opens AddPersonInto; every other id goes to the base class handler.
     */
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.title_right_btn: {
                startActivity(AddPersonInto.newIntent(getActivity()));
                break;
            }
            default: {
                super.onClick(v);
                break;
            }
        }
    }

    /**
     * Each resource is null-checked and then nulled, so a repeated call or a recreated view starts
     * clean.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (contactObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(contactObserver);
            contactObserver = null;
        }
        if (actionPopup != null) {
            actionPopup.dismiss();
            actionPopup = null;
        }
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    /**
     * Runs its body only while firstStart is true, that is, on the first start or after
     * ContactObserver saw a change.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (firstStart) {
            firstStart = false;

            // For example, if the role was 0 before and is now 2, the add button becomes visible
            // and needRefresh is set, so the popup is rebuilt the next time it is opened.
            int role = AppGlobals.getUserRole(this);
            if (role != 0) {
                addButton.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.GONE);
            }
            if (role != userRole) {
                needRefresh = true;
            }
            userRole = role;
        }
    }

    /**
     * Pulling is disabled after a load error; resetPullMode restores pull-from-start.
     */
    @Override
    public void onLoadError(String text) {
        super.onLoadError(text);
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void resetPullMode() {
        super.resetPullMode();

        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * A success value of 0 means the refresh worked. onResult handles the ListLoader path in the
     * same way.
     */
    @Override
    public void onLoadFinished2(RequestManager loader, int success, String id, Intent result) {
        if (success == 0) {
            if (toastView == null) {
                // The BELOW rule only takes effect if R.id.window is a RelativeLayout that
                // contains title_bar.
                ViewGroup ui = (ViewGroup) getView().findViewById(R.id.window);
                toastView = new CustomToastView(getActivity());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, R.id.title_bar);
                ui.addView(toastView, params);
            }
            toastView.show(getString(R.string.contact_list_refresh_successful));
            toastView.fadeOut();
            // 更新上次更新时间
            long time = System.currentTimeMillis();
            // The saved time is the local clock when the answer arrived, not when the request was
            // sent.
            ContactRefreshHelper.saveRefreshTime(getActivity(), time, UserInfo.getInstance().getUserId());
            updateLastRefreshTime(time);
        } else {
            showToast(R.string.contact_list_refresh_failed);
        }

        // Runs on both success and failure, so the refreshing header always closes.
        pullRefreshList.onRefreshComplete();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // The pull asks the server; its answer ends the refresh (onLoadFinished2 / onResult).
        loadContacts();
    }

    /**
     * Hides the soft keyboard once a pull starts or refreshing begins; other states leave it as it
     * is.
     */
    @Override
    public void onPullEvent(PullToRefreshBase refreshView,
                  PullToRefreshBase.State state,
                  PullToRefreshBase.Mode direction) {
        if (state == PullToRefreshBase.State.PULL_TO_REFRESH || state == PullToRefreshBase.State.REFRESHING) {
            InputUtils.hideSoftInput(getActivity(), getView());
        }
    }

    /**
     * Builds a bundle with re_new set to true and the current user id. It then sends request 783
     * under a fresh id from MessageUris.generateId. Only role 2 also shows the large-data toast.
     */
    @Override
    public void loadContacts() {
        boolean large = userRole == 2;
        Bundle bundle = new Bundle();
        bundle.putBoolean("re_new", true);
        bundle.putString("user_id", UserInfo.getInstance().getUserId());

        if (loader == null) {
            loader = new RequestManager(getActivity(), this);
        }
        // The request goes out before the role-2 toast is shown.
        loader.request(783, bundle, MessageUris.generateId(),
                false, true);
        if(large){
            showToast(R.string.contact_list_refresh_system_admin_large_data);
        }
    }

    /**
     * Passes only the pressed popup and index to AppGlobals.handleAction; itemData is ignored.
     */
    public void onItemClick(PopupMenuWidget<?> pressedAction, int index, Object itemData) {
        AppGlobals.handleAction(this, pressedAction, index);
    }

    /**
     * Same handling as onLoadFinished2, for results delivered through ResultListener.
     */
    @Override
    public void onResult(ListLoader loader, int success, String id, Intent result) {
        if (success == 0) {
            if (toastView == null) {
                ViewGroup ui = (ViewGroup) getView().findViewById(R.id.window);
                toastView = new CustomToastView(getActivity());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, R.id.title_bar);
                ui.addView(toastView, params);
            }
            toastView.show(getString(R.string.contact_list_refresh_successful));
            toastView.fadeOut();
            // 更新上次更新时间
            long time = System.currentTimeMillis();
            ContactRefreshHelper.saveRefreshTime(getActivity(), time, UserInfo.getInstance().getUserId());
            updateLastRefreshTime(time);
        } else {
            showToast(R.string.contact_list_refresh_failed);
        }

        pullRefreshList.onRefreshComplete();
    }
}
