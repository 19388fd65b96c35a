/*
 * Loads the "o_vcard" property map for an account and user, hands it to the loader's client and
 * caches it in cachedMap. loadVCardMap is the query hook that LocalVCardMapLoader overrides.
 * onStartLoading registers one observer on ContactsUri.CONTENT_URI, redelivers a cached map and
 * forces a load when none is cached or a change is pending. onReset unregisters the observer and
 * clears the cache.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.loader.BaseLoader;
import cn.rallatra.mforce.logic.store.CompanyProperties;
import cn.rallatra.mforce.logic.store.ContactsUri;

import java.util.HashMap;

public class VCardMapLoader
  extends BaseLoader
{
  private Context context;
  private String accountId;
  private String userId;
  private HashMap<String, String> cachedMap;
  private ForceLoadContentObserver contentObserver;
  private boolean contentChangedPending;
  
  public VCardMapLoader(Context context, String userId, String accountId)
  {
    super(context);
    this.context = context;
    this.userId = userId;
    this.accountId = accountId;
    setUpdateThrottle(500L);
  }
  
  /**
   * Override point for the query; loadInBackground returns whatever this returns, null included.
   */
  protected HashMap<String,String> loadVCardMap(){
    return CompanyProperties.queryProperties(this.context, this.accountId, this.userId, "o_vcard");
  }
  
  @Override
  public void deliverResult(Object result) {
    if (isReset()) {
      return;
    }
    this.cachedMap = (HashMap<String, String>) result;
    if (isStarted()) {
      super.deliverResult(result);
    }
  }
  
  @Override
  public Object loadInBackground() {
    return loadVCardMap();
  }
  
  @Override
  protected void onReset() {
    super.onReset();
    if (this.contentObserver != null) {
      getContext().getContentResolver().unregisterContentObserver(this.contentObserver);
      this.contentObserver = null;
    }
    stopLoading();
    // Clearing the cache makes the next start load again instead of redelivering the old map.
    this.cachedMap = null;
  }
  
  @Override
  protected void onStartLoading() {
    super.onStartLoading();
    
    if (this.contentObserver == null) {
      this.contentObserver = new ForceLoadContentObserver();
      getContext().getContentResolver().registerContentObserver(ContactsUri.CONTENT_URI, true, this.contentObserver);
    }
    if (this.cachedMap != null) {
      deliverResult(this.cachedMap);
    }
    // A null map, including a null query result, forces a load on every start.
    if ((takeContentChanged()) || (this.cachedMap == null)) {
      forceLoad();
    }
  }
  
  @Override
  protected void onStopLoading() {
    super.onStopLoading();
    cancelLoad();
  }
  
  @Override
  public void rollbackContentChanged() {
    super.rollbackContentChanged();
    this.contentChangedPending = true;
  }
  
  @Override
  public boolean takeContentChanged() {
    boolean tmp = this.contentChangedPending;
    this.contentChangedPending = false;
    return (tmp) || (super.takeContentChanged());
  }
}
