/*
 * Counts messages for one user, target, type and keyword on a background thread, and caches the
 * last count so a restart reloads only after a change. onStartLoading registers a content observer
 * on the user's message URI, and the throttle set in the constructor spaces reloads at least 500
 * ms apart. queryCount is the overridable query step that subclasses use to change the filter.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;
import android.os.SystemClock;

import cn.rallatra.mforce.logic.MessageCountHelper;
import cn.rallatra.mforce.logic.MessageUris;

public class CountLoader extends BaseLoader
{
  private String userId;
  private String type;
  private ForceLoadContentObserver observer;
  private Integer cachedCount;
  private String targetId;
  private String keyword;
  /**
   * Read at each load, so setShowHidden affects the next load, not one already running.
   */
  private boolean includeHidden;
  /**
   * Set when a change is rolled back, so the next takeContentChanged still reports it.
   */
  private boolean contentChangedPending;

  public CountLoader(Context context, String userId, String targetId,
      String type, String keyword)
  {
    super(context);
    this.userId = userId;
    this.targetId = targetId;
    this.type = type;
    this.keyword = keyword;
    setUpdateThrottle(500);
  }

  protected Integer queryCount(Context context, String userId, String targetId,
      String type, boolean includeHidden, String keyword)
  {
    return MessageCountHelper.count(context, userId, targetId, type,
        includeHidden, keyword);
  }

  public final void setShowHidden(boolean showHidden)
  {
    this.includeHidden = showHidden;
  }

  @Override
  public void deliverResult(Object data)
  {
    Integer result = (Integer) data;
    // A result that arrives after reset is dropped without being cached.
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
  public Object loadInBackground()
  {
    SystemClock.uptimeMillis();
    Context context = getContext();
    return queryCount(context, userId, targetId, type, includeHidden, keyword);
  }

  @Override
  protected void onReset()
  {
    super.onReset();
    if (observer != null) {
      getContext().getContentResolver().unregisterContentObserver(observer);
      observer = null;
    }
    stopLoading();
    cachedCount = null;
  }

  @Override
  protected void onStartLoading()
  {
    super.onStartLoading();
    if (observer == null) {
      observer = new ForceLoadContentObserver();
      getContext().getContentResolver().registerContentObserver(
          MessageUris.getUri(userId, null), false, observer);
    }

    // Reloads when a change is pending or no count has been cached yet.
    if (takeContentChanged() || cachedCount == null) {
      forceLoad();
    }
  }

  @Override
  protected void onStopLoading()
  {
    super.onStopLoading();
    cancelLoad();
  }

  @Override
  public void rollbackContentChanged()
  {
    super.rollbackContentChanged();
    this.contentChangedPending = true;
  }

  @Override
  public boolean takeContentChanged()
  {
    // The pending flag is reset on every call, so a rolled back change is reported once.
    boolean result = contentChangedPending || super.takeContentChanged();
    contentChangedPending = false;
    return result;
  }
}
