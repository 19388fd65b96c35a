package cn.rallatra.mforce.logic.loader;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.mforce.logic.StatusUtils;
import cn.rallatra.mforce.logic.loader.AppMsgDataLoaders.AppIndexShowCfg;
import cn.rallatra.mforce.logic.store.AppContract;
import cn.rallatra.mforce.logic.store.BaseDao;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the show configuration of the user's apps of some display modes ({@link AppIndexShowCfg}):
 * each app that isn't deleted, in sort order, listed under its display mode. Reloads when the app
 * table changes.
 */
public class AppIndexShowCfgQuery extends BaseLoader {

	/** Read by index: 0 appId, 1 displayMode, 2 showRule, 3 hc, 4 name, 5 info, 6 logoV1IM, 7 sort. */
	private static final String[] PROJECTION = { "appId", "displayMode", "showRule", "hc", "name",
			"info", "logoV1IM", "sort" };

	private final boolean hideHidden;
	private final String[] displayModes;
	private final String userId;
	private final boolean applyShowRules;
	private final boolean skipEntries;

	private AppIndexShowCfg cachedResult;
	private ForceLoadContentObserver observer;

	public AppIndexShowCfgQuery(Context context, boolean hideHidden, String[] displayModes,
			String userId) {
		this(context, hideHidden, displayModes, userId, false, false);
	}

	/**
	 * @param hideHidden leave out the apps marked hidden (hc)
	 * @param displayModes the display modes to load; null loads every mode
	 * @param applyShowRules also list each app under the display modes its show rule names
	 * @param skipEntries leave out the apps that stand for built-in entries (contacts 505050, 10002)
	 */
	public AppIndexShowCfgQuery(Context context, boolean hideHidden, String[] displayModes,
			String userId, boolean applyShowRules, boolean skipEntries) {
		super(context);
		this.hideHidden = hideHidden;
		this.displayModes = displayModes;
		this.userId = userId;
		this.applyShowRules = applyShowRules;
		this.skipEntries = skipEntries;
	}

	/**
	 * @return the configuration of the user's apps of this query's display modes
	 */
	public AppIndexShowCfg loadConfig() {
		StringBuilder selection = new StringBuilder(
				"userId=? AND (status NOT IN ('0','d') OR status IS NULL)");
		String[] args;
		if (displayModes == null || displayModes.length == 0) {
			args = new String[] { userId };
		} else {
			selection.append(" AND displayMode IN ");
			BaseDao.appendPlaceholders(displayModes.length, selection);
			args = new String[displayModes.length + 1];
			args[0] = userId;
			System.arraycopy(displayModes, 0, args, 1, displayModes.length);
		}
		return queryConfig(getContext(), selection.toString(), args, "sort ASC", hideHidden,
				applyShowRules, skipEntries);
	}

	/**
	 * Reads the app table's rows that match the selection into a configuration; an empty one when
	 * none match.
	 */
	protected final AppIndexShowCfg queryConfig(Context context, String selection,
			String[] selectionArgs, String sortOrder, boolean hideHidden, boolean applyShowRules,
			boolean skipEntries) {
		AppIndexShowCfg cfg = new AppIndexShowCfg();
		HashMap<String, SimpleAppInfo> infos = new HashMap<String, SimpleAppInfo>();
		ArrayList<String> ids = new ArrayList<String>();
		cfg.setSimpleAppInfos(infos);
		cfg.setAllAppIds(ids);
		Cursor cursor = context.getContentResolver().query(AppContract.CONTENT_URI, PROJECTION,
				selection, selectionArgs, sortOrder);
		try {
			while (cursor != null && cursor.moveToNext()) {
				String appId = cursor.getString(0);
				if (skipEntries && ("505050".equals(appId) || "10002".equals(appId))) {
					continue;
				}
				if (hideHidden && StatusUtils.isTrue(cursor.getString(3))) {
					continue;
				}
				SimpleAppInfo info = new SimpleAppInfo();
				info.setName(cursor.getString(4));
				info.setDesc(cursor.getString(5));
				info.setLogo(cursor.getString(6));
				info.setSort(cursor.getInt(7));
				String showRule = cursor.getString(2);
				info.setShowRule(showRule);
				infos.put(appId, info);
				if (!ids.contains(appId)) {
					ids.add(appId);
				}
				String displayMode = cursor.getString(1);
				if (displayMode != null) {
					cfg.addToDisplayMode(displayMode, appId);
				}
				if (applyShowRules) {
					AppMsgDataLoaders.applyShowRule(cfg, appId, showRule);
				}
			}
		} finally {
			BaseDao.closeCursor(cursor);
		}
		return cfg;
	}

	@Override
	public Object loadInBackground() {
		return loadConfig();
	}

	@Override
	public void deliverResult(Object data) {
		if (isReset()) {
			return;
		}
		cachedResult = (AppIndexShowCfg) data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (cachedResult != null) {
			deliverResult(cachedResult);
		}
		if (observer == null) {
			observer = new ForceLoadContentObserver();
			getContext().getContentResolver().registerContentObserver(AppContract.CONTENT_URI,
					false, observer);
		}
		if (takeContentChanged() || cachedResult == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (observer != null) {
			getContext().getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
		cachedResult = null;
	}
}
