/*
 * Loads the display config of a chosen set of apps for one user by building an appId IN selection
 * and running it through the inherited queryConfig, sorted by the sort column.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.loader.AppMsgDataLoaders.AppIndexShowCfg;
import cn.rallatra.mforce.logic.store.BaseDao;

import java.util.ArrayList;

/**
 * 选定应用显示配置信息加载
 */
public final class SelectedAppsLoader extends AppIndexShowCfgQuery
{
  private String userId;
  private ArrayList<String> appIds;
  private Context context;

  public SelectedAppsLoader(Context context, String userId,
      ArrayList<String> appIds)
  {
    super(context, false, null, userId);
    this.context = context;
    this.appIds = appIds;
    this.userId = userId;
  }

  @Override
  public final AppIndexShowCfg loadConfig()
  {
    StringBuilder selection = new StringBuilder();
    int n = appIds.size();
    // Slot 0 holds userId for the first placeholder, and the app ids follow in list order.
    // Example: three ids give four arguments, userId first.
    final String[] selectionArgs = new String[n + 1];
    selectionArgs[0] = userId;
    String[] ids = appIds.toArray(new String[n]);
    System.arraycopy(ids, 0, selectionArgs, 1, n);
    selection.append("userId=? AND (status NOT IN ('0','d') OR status IS NULL)");
    selection.append(" AND appId IN ");
    BaseDao.appendPlaceholders(n, selection);
    return this.queryConfig(this.context, selection.toString(), selectionArgs,
        "sort ASC", false, false, false);
  }

  /**
   * Background loads just run loadConfig, so the result is one AppIndexShowCfg.
   */
  @Override
  public final Object loadInBackground()
  {
    return loadConfig();
  }
}
