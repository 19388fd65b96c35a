package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.extend.school.grade.SchoolSubscriber;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AppEntry;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.AboutMeFragment;
import cn.rallatra.mforce.ui.fragment.AppsFragment;
import cn.rallatra.mforce.ui.fragment.ExpandedAppFragment;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

/**
 * The main screen: a pager of tabs with a tab bar below it. The tabs are the apps (AppsFragment),
 * the app that the school shows as a tab of its own (display mode 16, ExpandedAppFragment) when
 * there is one, and the user's own page (AboutMeFragment). For a teacher it pulls the new
 * messages and replies of the message apps (display modes 1 and 6) every minute while it is in
 * front (TabIndexMessageCallback).
 */
public class TabIndex extends MFBaseFragmentActivity {

    /** The tab shown. */
    int currentTab;
    ViewPager viewPager;
    /** The apps whose replies are checked (see TabIndexMessageCallback). */
    ArrayList<String> appIdsWithComment;
    Handler unreadHandler;
    private final ArrayList<TextView> tabViews = new ArrayList<TextView>();

    public static Intent createIntent(Context context) {
        return new Intent(context, TabIndex.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_index);
        viewPager = (ViewPager) findViewById(R.id.pager);
        ViewGroup tabBar = (ViewGroup) findViewById(R.id.tabs);
        String userId = UserInfo.getInstance().getUserId();

        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        ArrayList<Integer> labels = new ArrayList<Integer>();
        fragments.add(AppsFragment.newInstance());
        labels.add(R.string.tab_index_apps);
        ArrayList<AppEntry> expanded = AppEntry.listAppsByDisplayMode(this, userId, new String[] {"16"});
        if (expanded != null && !expanded.isEmpty()) {
            AppEntry app = expanded.get(0);
            fragments.add(ExpandedAppFragment.newInstance(app.getAppId(), app.getBehaviorId()));
            labels.add(R.string.tab_index_expanded_app);
        }
        fragments.add(AboutMeFragment.newInstance());
        labels.add(R.string.tab_index_me);

        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < labels.size(); i++) {
            TextView tab = (TextView) inflater.inflate(R.layout.tab_index_item, tabBar, false);
            tab.setText(labels.get(i));
            tab.setOnClickListener(new TabClickListener(this, i));
            tabBar.addView(tab);
            tabViews.add(tab);
        }
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new TabPagerAdapter(this, getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                refreshTabSelection();
            }
        });
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("current_tab", 0);
            viewPager.setCurrentItem(currentTab, false);
        }
        refreshTabSelection();

        ArrayList<AppEntry> messageApps = AppEntry.listAppsByDisplayMode(this, userId, new String[] {"1", "6"});
        appIdsWithComment = new ArrayList<String>();
        if (messageApps != null) {
            for (AppEntry app : messageApps) {
                appIdsWithComment.add(app.getAppId());
            }
        }
        unreadHandler = new Handler(new TabIndexMessageCallback(this, (byte) 0));
        unreadHandler.post(new TabIndexFinishTask(this));
    }

    /** Marks the tab shown. */
    final void refreshTabSelection() {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == currentTab);
        }
    }

    /** Pulls the new messages (with their replies) of each app. */
    final void loadAppComments(ArrayList<String> appIds) {
        String userId = UserInfo.getInstance().getUserId();
        SchoolSubscriber subscriber = new SchoolSubscriber(this);
        for (String appId : appIds) {
            subscriber.subscribe(userId, appId, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        unreadHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onPause() {
        unreadHandler.removeMessages(0);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_tab", currentTab);
    }

    @Override
    public void onBackPressed() {
        if (!ViewUtils.interceptBackPressed(this)) {
            super.onBackPressed();
        }
    }
}
