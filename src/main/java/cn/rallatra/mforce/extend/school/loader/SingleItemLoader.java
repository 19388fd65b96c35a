/*
 * Loads one contact through Contact.findManager for a school and item id and delivers it to the
 * loader's client. onStartLoading registers one observer on CompanyUri.CONTENT_URI, redelivers any
 * cached contact at once, and forces a load when none is cached or a change is pending. onReset
 * unregisters the observer and clears the cache, so the next start reloads.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.loader.BaseLoader;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.CompanyUri;

public final class SingleItemLoader
  extends BaseLoader
{
  private Context context;
  private String itemId;
  private String schoolId;
  private Contact cachedItem;
  private ForceLoadContentObserver contentObserver;
  private boolean contentChangedPending;
  
  public SingleItemLoader(Context paramContext, String paramString1, String paramString2)
  {
    super(paramContext);
    this.context = paramContext;
    this.schoolId = paramString1;
    this.itemId = paramString2;
    setUpdateThrottle(500L);
  }
  
  @Override
  public final void deliverResult(Object paramObject)
  {
    if (isReset()) {
      return;
    }
    // A null lookup result is cached as null too, so every later start forces a fresh load.
    this.cachedItem = (Contact)paramObject;
    if (isStarted()) {
      super.deliverResult(paramObject);
    }
  }
  
  @Override
  public final Object loadInBackground()
  {
    return Contact.findManager(this.context, this.schoolId, this.itemId);
  }
  
  @Override
  protected final void onReset()
  {
    super.onReset();
    if (this.contentObserver != null)
    {
      getContext().getContentResolver().unregisterContentObserver(this.contentObserver);
      this.contentObserver = null;
    }
    stopLoading();
    this.cachedItem = null;
  }
  
  @Override
  protected final void onStartLoading()
  {
    super.onStartLoading();
    if (this.contentObserver == null)
    {
      this.contentObserver = new ForceLoadContentObserver();
      getContext().getContentResolver().registerContentObserver(CompanyUri.CONTENT_URI, true, this.contentObserver);
    }
    // The client sees the cached contact right away, and a reload follows only when a change is
    // pending.
    if (this.cachedItem != null) {
      deliverResult(this.cachedItem);
    }
    if ((takeContentChanged()) || (this.cachedItem == null)) {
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
    // Reads and clears the flag set by rollbackContentChanged, so one rollback forces at most one
    // extra load.
    boolean tmp = this.contentChangedPending;
    this.contentChangedPending = false;
    return (tmp) || (super.takeContentChanged());
  }
}
