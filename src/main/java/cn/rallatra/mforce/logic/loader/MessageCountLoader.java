/*
 * Counts, on a background thread, the top-level message rows of one app and user that match fixed
 * local status and type values, plus an optional caller selection. It observes the URI MessageUris
 * gives for the app id, caches the last count and reloads on a change or when nothing is cached,
 * at most once per 500 ms. Changes rolled back by a cancelled load are kept in a flag so they
 * still trigger a reload.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;

import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.store.MessageContract;
import cn.rallatra.mforce.logic.store.BaseDao;

/**
 * 消息未读数加载
 */
public final class MessageCountLoader extends BaseLoader
{
  private String appId;
  private String userId;
  private ForceLoadContentObserver observer;
  private String statusFilter;
  private Integer cachedCount;
  /**
   * Optional clause ANDed into the selection; when it is set, extraArgs must be non-null and hold
   * one value per placeholder in it.
   */
  private String extraSelection;
  private String[] extraArgs;
  private boolean contentChangedPending;

  public MessageCountLoader(Context context, String appId, String selection,
      String[] selectionArgs, String userId)
  {
    super(context);
    this.appId = appId;
    this.statusFilter = null;
    this.extraSelection = selection;
    this.extraArgs = selectionArgs;
    this.userId = userId;
    setUpdateThrottle(500);
  }

  @Override
  public final void deliverResult(Object data)
  {
    Integer result = (Integer) data;
    if (isReset()) {
      return;
    }
    this.cachedCount = result;
    if (isStarted()) {
      super.deliverResult(result);
    }

    return;
  }

  @Override
  public final Object loadInBackground()
  {
    SystemClock.uptimeMillis();

    StringBuilder selection = new StringBuilder();
    String[] selectionArgs = null;
    selection.append("localStatus=?");
    selection.append(" AND appId=?");
    selection.append(" AND type=?");
    // Only rows whose parent message id is null or empty are counted.
    selection.append(" AND (parentMsgId IS NULL OR parentMsgId='')");
    selection.append(" AND status NOT IN ('0','d')");

    if (extraSelection != null) {
      selection.append(" AND ").append(extraSelection);
      // Arguments follow placeholder order: three fixed values, then the extra ones, then userId
      // for the clause appended below. Example: two extra args give an array of 6 with userId at
      // index 5.
      selectionArgs = new String[4 + extraArgs.length];
      selectionArgs[0] = String.valueOf(-10);
      selectionArgs[1] = appId;
      selectionArgs[2] = "3001";

      System.arraycopy(extraArgs, 0, selectionArgs, 3, extraArgs.length);
      selectionArgs[selectionArgs.length - 1] = userId;
    }
    else {
      selectionArgs = new String[] { String.valueOf(-10), appId, "3001", userId };
    }
    // Appended after the optional clause, matching userId as the last argument in both branches.
    selection.append(" AND userId=?");

    Context context = getContext();
    Cursor cursor = context.getContentResolver().query(MessageContract.CONTENT_URI,
        BaseDao.COUNT_PROJECTION, selection.toString(), selectionArgs, null);
    return BaseDao.getFirstInt(cursor, 0);
  }

  @Override
  protected final void onReset()
  {
    super.onReset();
    if (observer != null) {
      getContext().getContentResolver().unregisterContentObserver(observer);
      observer = null;
    }
    stopLoading();
  }

  @Override
  protected final void onStartLoading()
  {
    super.onStartLoading();
    if (observer == null) {
      observer = new ForceLoadContentObserver();
      getContext().getContentResolver().registerContentObserver(
          MessageUris.getUri(appId, null), false, observer);
    }

    // Reloads when a change is pending or no count has been cached yet.
    if (takeContentChanged() || cachedCount == null) {
      forceLoad();
    }
  }

  @Override
  protected final void onStopLoading()
  {
    super.onStopLoading();
    cancelLoad();
  }

  @Override
  public final void rollbackContentChanged()
  {
    super.rollbackContentChanged();
    this.contentChangedPending = true;
  }

  @Override
  public final boolean takeContentChanged()
  {
    // The pending flag is reset on every call, so a rolled back change is reported once.
    boolean result = contentChangedPending || super.takeContentChanged();
    contentChangedPending = false;
    return result;
  }
}
