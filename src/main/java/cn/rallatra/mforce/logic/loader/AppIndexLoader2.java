/*
 * Loads one user's apps from the app content provider on a background thread and groups them into
 * display configs keyed "index", "message", "my" and "all". loadInBackground walks the rows in
 * sort order, filters them, and hands each kept row to addAppToConfig once per bucket its display
 * mode selects, so a row can land in several buckets. deliverResult and onStartLoading both go
 * through deliverOrStore, which keeps the last map in cachedResult so a restart can redeliver it
 * without querying. The content observer registered on start forces a reload on provider changes,
 * and onReset unregisters it and clears the cache.
 */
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
 * 应用显示加载器 2
 */
public final class AppIndexLoader2 extends BaseLoader
{
  /**
   * Column order matters because the cursor is read by index: appId 0, showRule 1, hc 2,
   * displayMode 3, name 4, logoV1IM 5, sort 6.
   */
  private static final String[] PROJECTION = { "appId", "showRule", "hc",
      "displayMode", "name", "logoV1IM", "sort" };
  private ForceLoadContentObserver observer;
  private String userId;
  /**
   * Set to true by the constructor and not changed in this class, so every kept row is also added
   * to the "all" bucket.
   */
  private boolean includeAll;
  /**
   * Last map handed to deliverOrStore; null means nothing is cached, which onStartLoading treats
   * as a reason to force a load.
   */
  private HashMap<String, AppIndexShowCfg> cachedResult;

  public AppIndexLoader2(Context context, String userId)
  {
    super(context);
    this.userId = userId;
    this.includeAll = true;
  }

  /**
   * After reset the map is emptied and dropped instead of cached; otherwise it is cached and
   * passed on to the base delivery only while the loader is started.
   */
  private void deliverOrStore(HashMap<String, AppIndexShowCfg> result)
  {
    if (this.isReset()) {
      if (result != null) {
        result.clear();
      }
      return;
    }

    cachedResult = result;
    if (this.isStarted()) {
      super.deliverResult(result);
    }
  }

  /**
   * The cursor must sit on the row being added, since sort, name and logo are read from it here.
   * The config, its app map and its id list are created on first use. A repeated appId in the same
   * bucket replaces its map entry but is appended to the id list again.
   */
  private static void addAppToConfig(HashMap<String, AppIndexShowCfg> result, String appId,
      String showRule, String key, Cursor cursor)
  {
    AppIndexShowCfg cfg = null;
    if (result.containsKey(key)) {
      cfg = result.get(key);
    }

    if (cfg == null) {
      cfg = new AppIndexShowCfg();
      result.put(key, cfg);
    }

    HashMap<String, SimpleAppInfo> appInfos = cfg.getSimpleAppInfos();
    if (appInfos == null) {
      appInfos = new HashMap<String, SimpleAppInfo>();
      cfg.setSimpleAppInfos(appInfos);
    }

    SimpleAppInfo app = new SimpleAppInfo();
    app.setSort(cursor.getInt(6));
    app.setName(cursor.getString(4));
    app.setLogo(cursor.getString(5));
    app.setShowRule(showRule);
    appInfos.put(appId, app);

    ArrayList<String> appIds = cfg.getAllAppIds();
    if (appIds == null) {
      appIds = new ArrayList<String>();
      cfg.setAllAppIds(appIds);
    }

    appIds.add(appId);

    // App 515151 is recorded in the bucket but is not passed to applyShowRule.
    if (!"515151".equals(appId)) {
      AppMsgDataLoaders.applyShowRule(cfg, appId, showRule);
    }

    return;
  }

  @Override
  public final void deliverResult(Object objs)
  {
    // Unchecked cast; the results produced by loadInBackground are maps of this type.
    HashMap<String, AppIndexShowCfg> data = (HashMap<String, AppIndexShowCfg>) objs;
    deliverOrStore(data);
  }

  @Override
  public final Object loadInBackground()
  {
    Context context = this.getContext();
    // Keeps this user's rows whose status is null or anything other than '0' and 'd'.
    String selection = "userId=? AND (status NOT IN ('0','d') OR status IS NULL)";
    String[] selectionArgs = { userId };
    boolean includeAll = this.includeAll;

    HashMap<String, AppIndexShowCfg> result = new HashMap<String, AppIndexShowCfg>();

    Cursor cursor = context.getContentResolver().query(AppContract.CONTENT_URI,
        PROJECTION, selection, selectionArgs, "sort ASC");
    // A null or empty cursor leaves the result as an empty map, never null.
    if ((cursor != null) && (cursor.getCount() > 0)) {
      while (cursor.moveToNext()) {
        // Before any bucket is chosen, rows with display mode 4, apps 505050 and 10002, and rows
        // whose hc value StatusUtils.isTrue accepts are skipped.
        String displayMode = cursor.getString(3);
        // 当前显示模式
        if ("4".equals(displayMode)) {
          continue;
        }
        String appId = cursor.getString(0);
        if (("505050".equals(appId)) || ("10002".equals(appId))) {
          continue;
        }

        String hc = cursor.getString(2);
        if (StatusUtils.isTrue(hc)) {
          continue;
        }

        // 应该显示的规则
        String showRule = cursor.getString(1);
        // Example: a row with display mode 12 goes to "index" and, with includeAll, also to "all";
        // app 515151 goes to "message" whatever its mode.
        if ("14".equals(displayMode)
            || "12".equals(displayMode)
            || "13".equals(displayMode)
            || "15".equals(displayMode)
            || "11".equals(displayMode)
            || "16".equals(displayMode)) {
          addAppToConfig(result, appId, showRule, "index", cursor);
        }

        if (("1".equals(displayMode))
            || ("6".equals(displayMode))
            || ("515151".equals(appId))) {
          addAppToConfig(result, appId, showRule, "message", cursor);
        }

        if (("9".equals(displayMode))
            || ("8".equals(displayMode))
            || ("10".equals(displayMode))) {
          addAppToConfig(result, appId, showRule, "my", cursor);
        }

        if (includeAll) {
          addAppToConfig(result, appId, showRule, "all", cursor);
        }
      }
    }

    // Reached on both the empty and the filled path, so the cursor is closed before the map is
    // returned.
    BaseDao.closeCursor(cursor);
    return result;
  }

  @Override
  protected final void onReset()
  {
    super.onReset();
    if (observer != null) {
      getContext().getContentResolver().unregisterContentObserver(observer);
      observer = null;
    }
    // Stops loading after the observer is gone; clearing the cache next makes a later start query
    // again.
    stopLoading();

    if (cachedResult != null) {
      cachedResult.clear();
      cachedResult = null;
    }

    return;
  }

  @Override
  protected final void onStartLoading()
  {
    super.onStartLoading();
    // A cached map is redelivered first, so the caller has data before any reload finishes.
    if (cachedResult != null) {
      deliverOrStore(cachedResult);
    }
    // Registered once per start-reset cycle, since only onReset sets the observer back to null.
    if (observer == null) {
      observer = new ForceLoadContentObserver();
      getContext().getContentResolver().registerContentObserver(
          AppContract.CONTENT_URI, false, observer);
    }
    // Reloads when the provider changed while stopped or when nothing has been cached yet.
    if ((takeContentChanged()) || (cachedResult == null)) {
      forceLoad();
    }
  }

  @Override
  protected final void onStopLoading()
  {
    super.onStopLoading();
    // A background load still running is cancelled when the loader stops.
    cancelLoad();
  }
}
