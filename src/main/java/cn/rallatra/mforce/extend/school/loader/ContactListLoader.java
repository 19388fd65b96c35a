/*
 * Loads the category entries for one class and school and hands them to the loader's client,
 * keeping the latest list in cachedList. onStartLoading registers one observer on
 * CategoryContract.CONTENT_URI and its descendants, then forces a load when no list is cached or a
 * change is pending. deliverResult caches every result but forwards it only while started, and
 * onReset unregisters the observer. queryContacts is the hook GroupedContactLoader overrides to
 * reorder the list.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.loader.BaseLoader;
import cn.rallatra.mforce.logic.store.CategoryContract;
import cn.rallatra.mforce.logic.store.CategoryEntry;

import java.util.ArrayList;

public class ContactListLoader
  extends BaseLoader
{
  private ForceLoadContentObserver contentObserver;
  /**
   * Set by rollbackContentChanged so that the next takeContentChanged still reports the change.
   */
  private boolean contentChangedPending;
  private ArrayList<CategoryEntry> cachedList;
  private String schoolId;
  private String classId;
  private Context context;
  
  public ContactListLoader(Context context, String classId, String schoolId)
  {
    super(context);
    this.schoolId = schoolId;
    this.classId = classId;
    this.context = context;
    setUpdateThrottle(500L);
  }
  
  /**
   * Override point where subclasses reshape the list; loadInBackground passes in the constructor's
   * values.
   */
  protected ArrayList<CategoryEntry> queryContacts(Context context, String classId, String schoolId){
    return CategoryEntry.listByAppAndUser(context, classId, schoolId);
  }
  
  @Override
  public void deliverResult(Object result) {
    if (isReset()) {
      return;
    }
    this.cachedList = (ArrayList<CategoryEntry>) result;
    if (isStarted()) {
      super.deliverResult(result);
    }
  }
  
  @Override
  public Object loadInBackground() {
    return queryContacts(this.context, this.classId, this.schoolId);
  }
  
  @Override
  protected void onReset() {
    super.onReset();
    if (this.contentObserver != null) {
      getContext().getContentResolver().unregisterContentObserver(this.contentObserver);
      this.contentObserver = null;
    }
    stopLoading();
  }
  
  @Override
  protected void onStartLoading() {
    super.onStartLoading();
    if (this.contentObserver == null) {
      this.contentObserver = new ForceLoadContentObserver();
      getContext().getContentResolver().registerContentObserver(CategoryContract.CONTENT_URI, true, this.contentObserver);
    }
    // With a cached list and no pending change, no load starts.
    if ((takeContentChanged()) || (this.cachedList == null)) {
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
