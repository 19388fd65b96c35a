/*
 * Shows the user's apps in an expandable list whose data comes from three chained loaders. Only
 * loader 1001 (a show-config query) is started at activity creation. Its result starts loader
 * 1000, which builds the app groups, and loader 1002, which computes per-key counts from that
 * config. Group results replace the adapter's groups and expand every group, and count results go
 * to the adapter as a map. Subclasses adjust the title, the list setup, hidden-app inclusion, the
 * adapter and app-click handling through the protected hooks.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;

import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.loader.AppGroup;
import cn.rallatra.mforce.logic.loader.AppGroupLoader;
import cn.rallatra.mforce.logic.loader.AppIndexShowCfgQuery;
import cn.rallatra.mforce.logic.loader.AppMsgDataLoaders.AppIndexShowCfg;
import cn.rallatra.mforce.logic.loader.AppShowCfgLoader;
import cn.rallatra.mforce.logic.loader.BaseLoader;
import cn.rallatra.mforce.logic.store.AppEntry;
import cn.rallatra.mforce.ui.Navigator;
import cn.rallatra.mforce.ui.ShareHsInfo;
import cn.rallatra.mforce.ui.ShareVCInfo;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.utils.ActivityUtils;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.HashMap;
import java.util.List;

public abstract class AppExpandableFragment extends BaseFragment2 implements
		android.support.v4.app.LoaderManager.LoaderCallbacks, OnClickListener,
		OnChildClickListener {

	private ExpandableListView listView;
	private AppExpandableAdapter adapter;

	/**
	 * Hook called at the end of onViewCreated, after the click listeners are set, so subclasses
	 * can add headers or other setup; the default does nothing.
	 */
	protected void setupListView(
			ExpandableListView listView, LayoutInflater inflater) {
	}

	/**
	 * The returned value becomes onChildClick's "handled" result; the default delegates the
	 * decision to ErrorHandler.
	 */
	protected boolean handleAppClick(AppEntry app) {
		return ErrorHandler.handle(this, app);
	}

	protected String getTitle() {
		return "";
	}

	/**
	 * Read only when the group loader is created, so a change takes effect the next time loader
	 * 1000 is built.
	 */
	protected boolean shouldIncludeHidden() {
		return false;
	}

	protected AppExpandableAdapter createAdapter() {
		return new AppExpandableAdapter(this, getActivity());
	}

	/**
	 * Runs after onViewCreated, so listView is already set; the adapter must exist before any
	 * loader delivers, because onLoadFinished and onDestroyView use it.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = createAdapter();
		listView.setAdapter(adapter);
		LoaderManager loaderManager = getLoaderManager();
		loaderManager.initLoader(1001, savedInstanceState, this);
	}

	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		AppEntry app = adapter.getAppAt(groupPosition, childPosition);
		InputUtils.hideSoftInput(getActivity(), v.getWindowToken());
		// A position with no app returns false so the list applies its default handling; the soft
		// keyboard is hidden in either case.
		return app == null ? false
				: handleAppClick(app);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_btn:
			startActivity(Navigator.createHomeIntent(getActivity()));
			break;
		}
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		BaseLoader loader;
		switch (id) {
		// Handles id 1000 as well as any id not listed below, all of which build the app group
		// loader.
		default:
			FragmentActivity activity = getActivity();
			String userId = UserInfo.getInstance().getUserId();
			getActivity();
			UserInfo.getInstance().getUserId();
			loader = new AppGroupLoader(
					activity, userId, UserRole.getRoleId(),
					shouldIncludeHidden());
			break;
		case 1002:
			loader = new AppShowCfgLoader(
					getActivity(), UserInfo.getInstance()
							.getUserId());
			// Arguments are non-null only when loader 1001 produced a non-null config, which
			// onLoadFinished packs under "app_show_rules".
			if (args != null) {
				AppShowCfgLoader loader2 = (AppShowCfgLoader) loader;
				loader2.resetShowCfg();
				loader2.setShowCfg((AppIndexShowCfg) args
						.getSerializable("app_show_rules"));
			}
			break;
		case 1001:
			loader = new AppIndexShowCfgQuery(
					getActivity(), false, new String[] {
							"1",
							"3" }, UserInfo.getInstance()
							.getUserId());
			break;
		}
		return loader;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.expand_apps, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// All three loaders are destroyed so a recreated view restarts the chain from 1001;
		// otherwise initLoader would reuse the old loaders.
		adapter.setGroups(null);
		LoaderManager loaderManager = getLoaderManager();
		loaderManager.destroyLoader(1000);
		loaderManager.destroyLoader(1001);
		loaderManager.destroyLoader(1002);
	}

	@Override
	public void onLoadFinished(Loader loader, Object result) {
		switch (loader.getId()) {
		case 1000:
			List<AppGroup> groups = (List<AppGroup>) result;
			// In the SCHOOL version, each entry of each non-empty group is checked, and specific
			// app ids launch a share activity; the second id is skipped when the role id is 13.
			if (AppConfig.version == Versions.SCHOOL && !groups.isEmpty()) {
				FragmentActivity context = getActivity();
				getActivity();
				UserInfo.getInstance().getUserId();
				int roleId = UserRole.getRoleId();
				for (AppGroup appGroup : groups) {
					List<AppEntry> apps = appGroup.getAppEntries();
					if (apps != null && !apps.isEmpty()) {
						for (AppEntry entry : apps) {
							String appId = entry.getAppId();
							if ("818181".equals(appId)) {
							    ActivityUtils.launch(context, ShareHsInfo.class, true);
							} else if ("919191".equals(appId) && 13 != roleId) {
							    ActivityUtils.launch(context, ShareVCInfo.class, true);
							}
						}
					}
				}
			}
			adapter.setGroups(groups);
			adapter.notifyDataSetChanged();
			int count = adapter.getGroupCount();
			// Every group is expanded after each load, so new data always appears fully open.
			for (int i = 0; i < count; i++) {
				if (!listView.isGroupExpanded(i)) {
					listView.expandGroup(i);
				}
			}
			break;
		case 1001:
			AppIndexShowCfg cfg = (AppIndexShowCfg) result;
			LoaderManager loaderManager = getLoaderManager();
			Loader loader2 = loaderManager
					.getLoader(1000);
			// The group loader is created only once; later config results do not restart it.
			if (loader2 == null) {
				loaderManager.initLoader(1000,
						getArguments(), this);
			}
			AppShowCfgLoader loader3 = (AppShowCfgLoader) loaderManager
					.getLoader(1002);
			// The first config result creates loader 1002 with the config in its arguments; later
			// results push the config into the existing loader and force a reload through
			// onContentChanged.
			if (loader3 == null) {
				Bundle args;
				if (cfg == null) {
					args = null;
				} else {
					args = new Bundle();
					args.putSerializable(
							"app_show_rules", cfg);
				}
				loaderManager.initLoader(1002,
						args, this);
			} else {
				loader3.setShowCfg(cfg);
				loader3.onContentChanged();
			}
			break;
		case 1002:
			HashMap<String, Integer> result2 = (HashMap<String, Integer>) result;
			adapter.setCounts(result2);
			adapter.notifyDataSetChanged();
			break;
		}
	}

	public void onLoaderReset(Loader loader) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewUtils.setTitle(view, getTitle());
		listView = (ExpandableListView) view
				.findViewById(R.id.list);
		listView.setOnChildClickListener(this);
		listView.setOnGroupClickListener(new GroupClickListener(this));
		LayoutInflater inflater = getLayoutInflater(savedInstanceState);
		setupListView(listView, inflater);
	}
}
