/*
 * Counts, on a background thread, items for a session and peer through
 * AppMessage.countPendingForMembers with the fixed string "to". It caches the last count, reloads
 * when the user's message URI reports a change or nothing is cached, and spaces reloads at least
 * 500 ms apart. A change rolled back by a cancelled load is remembered so the next start still
 * reloads.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;
import android.os.SystemClock;

import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.store.AppMessage;

public final class ForwardCountLoader extends BaseLoader
{
  private String userId;
  private String sessionId;
  private String peerId;
  private ForceLoadContentObserver observer;
  private Integer cachedCount;
  private boolean contentChangedPending;

  public ForwardCountLoader(Context context, String userId, String sessionId,
      String peerId)
  {
    super(context);
    this.userId = userId;
    this.peerId = peerId;
    this.sessionId = sessionId;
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
    return AppMessage.countPendingForMembers(getContext(), userId,
        peerId, sessionId, "to");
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
          MessageUris.getUri(userId, null), false, observer);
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
    // Remembers a change dropped by a cancelled load so takeContentChanged reports it on the next
    // start.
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
