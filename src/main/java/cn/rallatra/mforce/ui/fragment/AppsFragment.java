/*
 * Shows the apps tab as a list built through three chained loaders. onActivityCreated starts only
 * the config loader. When it finishes, onLoadFinished restarts the apps loader and the badge
 * loader with that config, so neither runs until the config has arrived. The first apps result
 * creates the adapter and passes in any badge counts already received, and later badge results
 * update the adapter if it exists, so the two loaders may finish in either order. Item clicks go
 * to the home screen, a behavior launch or ErrorHandler, depending on the row's id and type.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.AppIndexShowCfgQuery;
import cn.rallatra.mforce.logic.loader.AppMsgDataLoaders;
import cn.rallatra.mforce.logic.loader.AppShowCfgLoader;
import cn.rallatra.mforce.logic.store.AppEntry;
import cn.rallatra.mforce.ui.Navigator;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.adapter.ActionRouter;
import cn.rallatra.mforce.widget.adapter.AppActionCallback;
import cn.ixdevan.sxyf.R;

import java.util.HashMap;
import java.util.List;

public final class AppsFragment extends BaseFragment2 implements LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Loader ids. onCreateLoader treats any id other than LOADER_APPS and LOADER_BADGE_MEET as the
     * config query.
     */
    private static final int LOADER_CFG = 0;
    private static final int LOADER_APPS = 1;
    private static final int LOADER_BADGE_MEET = 2;
    /**
     * Bundle key under which the config from LOADER_CFG is passed to the two dependent loaders.
     */
    private static final String PREFIX_APP_CFG = "app_cfg";
    private ListView listView;
    private AppsAdapter adapter;
    /**
     * Built in onActivityCreated with AppsMessageCallback, which reads title and writes titleView.
     */
    Handler handler;
    String title;
    TextView titleView;
    /**
     * Kept here because badge results can arrive before the adapter exists. They are handed to the
     * adapter when it is created.
     */
    private HashMap<String, Integer> badgeCounts;
    private ContentObserver observer;

    public static AppsFragment newInstance() {
        return new AppsFragment();
    }

    /**
     * Goes back from a screen to the home: the main tabs (named, as Login names them), with the
     * screens above them closed.
     */
    public static void showHome(Fragment fragment) {
        // With CLEAR_TOP and SINGLE_TOP together, an existing TabIndex instance gets the intent
        // and is not recreated.
        fragment.startActivity(new Intent().setClassName(fragment.getActivity(), "cn.rallatra.mforce.ui.TabIndex")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        fragment.getActivity().finish();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The handler is bound to the looper of the thread running onActivityCreated, so its
        // callback touches views on that thread.
        handler = new Handler(new AppsMessageCallback(this));
        // Only the config loader starts here. The other two are started from its onLoadFinished.
        getLoaderManager().initLoader(LOADER_CFG, null, this);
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
        Loader loader;
        switch (id) {
            case LOADER_APPS: {
                AppMsgDataLoaders.AppIndexShowCfg cfg = null;
                // args is null when the config loader delivered nothing, and the loader is then
                // built with a null config.
                if (args != null && args.containsKey(PREFIX_APP_CFG))
                    cfg = (AppMsgDataLoaders.AppIndexShowCfg) args.getSerializable(PREFIX_APP_CFG);

                AppsLoader appsLoader = new AppsLoader(getActivity(), cfg, UserInfo.getInstance().getUserId());
                // Reloads triggered by content changes run at most once per 500 ms.
                appsLoader.setUpdateThrottle(500);
                loader = appsLoader;
            }
            break;
            case LOADER_BADGE_MEET: {
                AppMsgDataLoaders.AppIndexShowCfg cfg = null;
                if (args != null && args.containsKey(PREFIX_APP_CFG))
                    cfg = (AppMsgDataLoaders.AppIndexShowCfg) args.getSerializable(PREFIX_APP_CFG);

                AppShowCfgLoader loaderM = new AppShowCfgLoader(getActivity(), cfg, UserInfo.getInstance().getUserId());
                loaderM.setUpdateThrottle(500);
                loader = loaderM;
            }
            break;
            default: {
                // This query covers the display-mode keys "14", "12", "13" and "11" that
                // AppsLoader reads, plus "15".
                AppIndexShowCfgQuery query = new AppIndexShowCfgQuery(getActivity(), true, new String[]{"14", "12", "13", "11", "15"}, UserInfo.getInstance().getUserId(), true, false);
                query.setUpdateThrottle(500);
                loader = query;
                break;
            }
        }

        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_apps, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Ran before the loaders are destroyed and the adapter is dropped below.
        final ContentResolver resolver = getActivity().getContentResolver();
        if (null != observer) {
            resolver.unregisterContentObserver(observer);
            observer = null;
        }

        LoaderManager loaderManager = getLoaderManager();
        // All three are destroyed so a recreated view starts again from the config loader.
        loaderManager.destroyLoader(LOADER_CFG);
        loaderManager.destroyLoader(LOADER_APPS);
        loaderManager.destroyLoader(LOADER_BADGE_MEET);
        // Forces the next apps result to build a new adapter and attach it to the new ListView.
        adapter = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Divider rows are null items, and so is the footer added in onViewCreated, so the null
        // check ignores taps on them.
        AppItem item = (AppItem) parent.getItemAtPosition(position);
        if (item != null) {
            String appId = item.getId();
            // Contacts entry
            if ("505050".equals(appId)) {
                startActivity(Navigator.createHomeIntent(getActivity()));
            } else if ("11".equals(item.getType())) {
                AppEntry appEntry = AppEntry.findApp(getActivity(), appId, UserInfo.getInstance().getUserId());
                // Falls back to the fixed behavior id when the app entry is missing or has an
                // empty target.
                String behaviorId = appEntry != null ? appEntry.getBehaviorIdTo() : null;
                if (StringUtils.isEmpty(behaviorId))
                    behaviorId = "108723";
                Bundle extras = new Bundle();
                // The row's contact id and name are passed to the behavior so it opens for that
                // contact.
                extras.putString("contact_id", item.getContactId());
                extras.putString("contact_name", item.getName());
                ActionRouter.startBehavior(new AppActionCallback(this), getActivity(), appId, null, behaviorId, extras);
            } else {
                // Other rows hand the looked-up entry, which may be null, to ErrorHandler.handle.
                AppEntry appEntry = AppEntry.findApp(getActivity(), appId, UserInfo.getInstance().getUserId());
                ErrorHandler.handle(this, appEntry);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case LOADER_CFG: {
                Bundle arg = null;
                // A null config gives a null Bundle. AppsLoader then builds only the "505050"
                // entry, and the list shows that one row.
                AppMsgDataLoaders.AppIndexShowCfg cfg = (AppMsgDataLoaders.AppIndexShowCfg) data;
                if (cfg != null) {
                    arg = new Bundle();
                    arg.putSerializable(PREFIX_APP_CFG, cfg);
                }
                LoaderManager loaderManager = getLoaderManager();
                // restartLoader is used, not initLoader, so a new config replaces the running
                // loaders with ones built from the new args.
                loaderManager.restartLoader(LOADER_APPS, arg, this);
                loaderManager.restartLoader(LOADER_BADGE_MEET, arg, this);
            }
            break;
            case LOADER_APPS: {
                List items = (List) data;
                // First delivery after the view was created. badgeCounts may still be null, and
                // rows then show 0.
                if (adapter == null) {
                    adapter = new AppsAdapter(this, getActivity());
                    adapter.setItems(items);
                    adapter.setCounts(badgeCounts);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            }
            break;
            case LOADER_BADGE_MEET: {
                // Stored even without an adapter, so the first apps delivery can pick it up.
                badgeCounts = (HashMap<String, Integer>) data;
                if (adapter != null) {
                    adapter.setCounts(badgeCounts);
                    adapter.notifyDataSetChanged();
                }
            }
            break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setTitle(view, R.string.tab_index_apps);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        // The list ends with a row in the divider layout as its footer.
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.list_section_divider_item, listView, false);
        listView.addFooterView(footer);
    }
}
