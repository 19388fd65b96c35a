/*
 * Counts the contacts returned by Contact.listVcardMembers for one school and class and delivers
 * the count as an Integer. deliverResult caches the count in cachedCount and forwards it only
 * while started. onStartLoading registers one observer on ContactsUri.CONTENT_URI and forces a
 * load when no count is cached or a change is pending, and onReset removes that observer.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.loader.BaseLoader;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactsUri;

import java.util.ArrayList;

public final class ItemCountLoader
  extends BaseLoader
{
  private Context context;
  private String schoolId;
  private String classId;
  private ForceLoadContentObserver contentObserver;
  private Integer cachedCount;
  private boolean contentChangedPending;
  
  public ItemCountLoader(Context context, String schoolId, String classId)
  {
    super(context);
    this.context = context;
    this.schoolId = schoolId;
    this.classId = classId;
    setUpdateThrottle(500L);
  }
  
  @Override
  public final void deliverResult(Object result) {
    if (isReset()) {
      return;
    }
    // The cast relies on loadInBackground returning an Integer.
    this.cachedCount = (Integer) result;
    if (isStarted()) {
      super.deliverResult(result);
    }
  }
  
  @Override
  public final Object loadInBackground() {
    // Passes the string "13" where FilteredItemQueryLoader passes its keyword, and null for the
    // second keyword.
    ArrayList<Contact> list = Contact.listVcardMembers(this.context, this.schoolId, this.classId, String.valueOf(13), null);
    // A null list counts as 0, so the result is never null and cachedCount is non-null after the
    // first delivery.
    return list == null ? 0 : Integer.valueOf(list.size());
  }
  
  @Override
  protected final void onReset() {
    super.onReset();
    if (this.contentObserver != null) {
      getContext().getContentResolver().unregisterContentObserver(this.contentObserver);
      this.contentObserver = null;
    }
    stopLoading();
  }
  
  @Override
  protected final void onStartLoading() {
    super.onStartLoading();
    
    if (this.contentObserver == null) {
      this.contentObserver = new ForceLoadContentObserver();
      getContext().getContentResolver().registerContentObserver(ContactsUri.CONTENT_URI, true, this.contentObserver);
    }
    if ((takeContentChanged()) || (this.cachedCount == null)) {
      forceLoad();
    }
  }
  
  @Override
  protected final void onStopLoading() {
    super.onStopLoading();
    cancelLoad();
  }
  
  @Override
  public final void rollbackContentChanged() {
    super.rollbackContentChanged();
    this.contentChangedPending = true;
  }
  
  @Override
  public final boolean takeContentChanged() {
    boolean tmp = this.contentChangedPending;
    this.contentChangedPending = false;
    return (tmp) || (super.takeContentChanged());
  }
}
