/*
 * Builds a map from group rule to the number of message rows whose local status is -10, for one
 * school, class and term. loadInBackground reads the groupRule and localStatus columns from
 * MessageQuery.queryGroupStatus, and deliverResult caches the map in countByGroup, forwarding it
 * only while started. onStartLoading registers one observer on the message content URI and on this
 * school's message URI, and forces a load when no map is cached or a change is pending.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import cn.rallatra.mforce.logic.MessageQuery;
import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.loader.BaseLoader;
import cn.rallatra.mforce.logic.store.BaseDao;
import cn.rallatra.mforce.logic.store.MessageContract;

import java.util.HashMap;

public final class GroupStatusCountLoader
  extends BaseLoader
{
  private Context context;
  private String classId;
  private String schoolId;
  private String termId;
  private ForceLoadContentObserver contentObserver;
  private HashMap<String, Integer> countByGroup;
  private boolean contentChangedPending;
  
  public GroupStatusCountLoader(Context context, String schoolId, String classId, String termId)
  {
    super(context);
    this.context = context;
    this.classId = classId;
    this.schoolId = schoolId;
    this.termId = termId;
    setUpdateThrottle(500L);
  }
  
  @Override
  public final void deliverResult(Object data)
  {
    if (isReset()) {
      return;
    }
    this.countByGroup = (HashMap<String, Integer>)data;
    if (isStarted()) {
      super.deliverResult(data);
    }
  }
  
  // Counts, per group rule, the messages whose local status is -10
  @Override
  public final Object loadInBackground()
  {
    // Every group rule seen gets an entry, zero counts included: rows (a,-10), (a,0), (b,5) give
    // {a=1, b=0}. A null groupRule is counted under the null key, which HashMap accepts.
    Cursor localCursor = MessageQuery.queryGroupStatus(this.context, this.schoolId, this.classId, this.termId, new String[] { "groupRule", "localStatus" });
    // Remains null when the cursor is empty, so no map rather than an empty one is delivered.
    HashMap localHashMap = null;
    if (BaseDao.getCount(localCursor) > 0)
    {
      localHashMap = new HashMap();
      while (localCursor.moveToNext())
      {
        String str = localCursor.getString(0);
        int i = localCursor.getInt(1);
        if (!localHashMap.containsKey(str)) {
          localHashMap.put(str, Integer.valueOf(0));
        }
        int j = ((Integer)localHashMap.get(str)).intValue();
        if (-10 == i) {
          j++;
        }
        localHashMap.remove(str);
        localHashMap.put(str, Integer.valueOf(j));
      }
    }
    BaseDao.closeCursor(localCursor);
    
    return localHashMap;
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
  }
  
  @Override
  protected final void onStartLoading()
  {
    super.onStartLoading();
    if (this.contentObserver == null)
    {
      this.contentObserver = new ForceLoadContentObserver();
      ContentResolver localContentResolver = getContext().getContentResolver();
      localContentResolver.registerContentObserver(MessageContract.CONTENT_URI, true, this.contentObserver);
      localContentResolver.registerContentObserver(MessageUris.getUri(this.schoolId, null), true, this.contentObserver);
    }
    // A null countByGroup, whether before the first delivery or after a null result, forces a load
    // on every start.
    if ((takeContentChanged()) || (this.countByGroup == null)) {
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
    // A rollback sets the local flag, and this method reads and clears it in one call.
    boolean tmp = this.contentChangedPending;
    this.contentChangedPending = false;
    return (tmp) || (super.takeContentChanged());
  }
}
