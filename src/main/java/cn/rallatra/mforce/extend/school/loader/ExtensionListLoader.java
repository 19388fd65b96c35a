/*
 * Loads message rows for one school, class and term into AppMessage objects and can lift the rows
 * whose group rule equals filterValue to the top, each followed by a header entry titled
 * headerTitle. queryCursor supplies the cursor and is overridden by RecentExtensionLoader.
 * loadInBackground reads columns by position, so defaultColumns and the getters there must stay in
 * the same order. Each delivered list is cached and forwarded only while started, and a start
 * reloads when nothing is cached or a change is pending, which either of two registered content
 * URIs can signal.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.MessageQuery;
import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.loader.BaseLoader;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.store.BaseDao;
import cn.rallatra.mforce.logic.store.MessageContract;

import java.util.ArrayList;

public class ExtensionListLoader
  extends BaseLoader
{
  protected String schoolId;
  protected String classId;
  protected String termId;
  protected Context context;
  /**
   * Both filterValue and headerTitle must be non-empty for the reordering step to run, so set them
   * before a load starts.
   */
  private String filterValue;
  private String headerTitle;
  private ForceLoadContentObserver contentObserver;
  private ArrayList<AppMessage> cachedList;
  private boolean contentChangedPending;
  
  public ExtensionListLoader(Context context, String schoolId, String classId, String termId)
  {
    super(context);
    this.schoolId = schoolId;
    this.classId = classId;
    this.termId = termId;
    this.context = context;
    setUpdateThrottle(500L);
  }
  
  protected static String[] defaultColumns() {
    // The index order is relied on: 0 preview, 1 groupRule, 2 localStatus, 3 createTimestamp
    // (stored as the last-modify time), 4 extensionType, 5 summary.
    String[] projection = { "preview", "groupRule", "localStatus", "createTimestamp", "extensionType", "summary" };
    
    return projection;
  }
  
  public final void setFilterValue(String filterValue) {
    this.filterValue = filterValue;
  }
  
  protected Cursor queryCursor() {
    return MessageQuery.queryMessages(this.context, this.schoolId, this.classId, this.termId, defaultColumns());
  }
  
  public final void setHeaderTitle(String headerTitle) {
    this.headerTitle = headerTitle;
  }
  
  @Override
  public void deliverResult(Object result) {
    if (isReset()) {
      return;
    }
    this.cachedList = (ArrayList<AppMessage>) result;
    if (isStarted()) {
      super.deliverResult(result);
    }
  }
  
  @Override
  public Object loadInBackground() {
    Cursor cursor = queryCursor();
    // Stays null when the cursor has no rows, so the client receives null rather than an empty
    // list.
    ArrayList<AppMessage> messageList = null;
    if (BaseDao.getCount(cursor) > 0) {
      messageList = new ArrayList<>();
      while (cursor.moveToNext()) {
        AppMessage message = new AppMessage();
        
        messageList.add(message);
        
        message.setPreview(cursor.getString(0));
        message.setGroupRule(cursor.getString(1));
        message.setLocalStatus(cursor.getInt(2));
        message.setLastModifyTimestamp(cursor.getLong(3));
        message.setExtensionType(cursor.getString(4));
        message.setSummary(cursor.getString(5));
      }
    }
    BaseDao.closeCursor(cursor);
    
    // Move the message matching the filter to the top and insert a header entry right after it
    if ((!StringUtils.isEmpty(this.filterValue)) && (!StringUtils.isEmpty(this.headerTitle)) && (messageList != null) && (!messageList.isEmpty()))
    {
      ArrayList<AppMessage> list = new ArrayList<>();
      for (AppMessage mess : messageList) {
        // Each match is inserted at index 0 with a fresh header at index 1, so the last match
        // leads: rows A(x), B(y), C(x) with filter x give C, header, A, header, B.
        if (StringUtils.isEqual(this.filterValue, mess.getGroupRule())) {
          list.add(0, mess);
          AppMessage am = new AppMessage();
          am.setGroupRule(this.headerTitle);
          list.add(1, am);
        } else {
          list.add(mess);
        }
      }
      messageList = list;
    }
    
    return messageList;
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
      ContentResolver resolver = getContext().getContentResolver();
      resolver.registerContentObserver(MessageContract.CONTENT_URI, true, this.contentObserver);
      // Changes under the generic message URI and under this school's message URI both reach the
      // same observer.
      resolver.registerContentObserver(MessageUris.getUri(this.schoolId, null), true, this.contentObserver);
    }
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
  public void rollbackContentChanged()
  {
    super.rollbackContentChanged();
    this.contentChangedPending = true;
  }
  
  @Override
  public boolean takeContentChanged() {
    // When the local flag is set, the inherited takeContentChanged is skipped by short-circuit, so
    // its own flag stays for a later call.
    boolean tmp = this.contentChangedPending;
    this.contentChangedPending = false;
    return (tmp) || (super.takeContentChanged());
  }
}
