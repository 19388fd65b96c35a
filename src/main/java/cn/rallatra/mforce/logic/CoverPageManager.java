/*
 * Keeps the locally stored cover pages in step with a server list and downloads cover images.
 * requestCovers submits a list fetch whose answer reaches onResponse, which hands the pages to
 * saveCoverPages to become one provider batch of deletes, updates and inserts, then records the
 * fetch time. updateCover starts an image download into a temporary file and remembers its key;
 * onResponse later drops the key, renames the file and tells the registered CoverListeners. The
 * static listener list is guarded by the class lock, the per-instance pending keys by the instance
 * lock.
 */
package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;

import cn.rallatra.android.framework.callback.CallbackWrapper;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.store.ProviderUris;
import cn.rallatra.mforce.logic.store.CoverPageRecord;
import cn.rallatra.mforce.logic.store.CoverPages;
import cn.rallatra.mforce.logic.store.UserPreferences;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.data.CoverPage;
import cn.rallatra.mforce.logic.transport.data.CoverPageListResp;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ActionClickListener;
import cn.ixdevan.sxyf.logic.content.MFProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class CoverPageManager extends ContextHolder
  implements ActionClickListener
{
  /**
   * Notified only after a batch save succeeds, so observers of this URI can reload covers.
   */
  public static final Uri COVER_UPDATED_URI = Uri.parse(ProviderUris.CONTENT_URI + "/coverPagesUpdated");
  /**
   * Shared by all instances and created on first use in saveCoverPages, so two saves do not build
   * and apply batches at the same time.
   */
  private static ReentrantLock saveLock;
  /**
   * Static, so listeners added through any instance hear every instance's downloads; read and
   * changed only while holding the CoverPageManager class lock.
   */
  private static ArrayList<CoverListener> listeners;
  /**
   * Keys of cover downloads submitted but not yet answered; guarded by this instance's lock and
   * created on the first accepted submit.
   */
  private ArrayList<String> pendingKeys;
  /**
   * Created on the first requestCovers call and reused for later fetches.
   */
  private FetchCoversTask coverFetcher;

  public CoverPageManager(Context context)
  {
    super(context);
  }

  // A cover is downloaded to a ".tmp" file first and renamed once complete
  public static File coverFile(String coverId, String userId, boolean finished)
  {
    // For user u1 and cover 42 this gives <storage dir>/cover/u1/42.tmp while downloading and
    // <storage dir>/cover/u1/42 once finished.
    String pattern = finished ? "cover/%1$s/%2$s" : "cover/%1$s/%2$s.tmp";
    return new File(MForceApp.getStorageDir(), String.format(pattern, userId, coverId));
  }

  /**
   * The same listener added twice is stored twice and notified twice.
   */
  public static synchronized void addListener(CoverListener listener)
  {
    if (listeners == null)
      listeners = new ArrayList<>();
    listeners.add(listener);
  }

  /**
   * User u1 and cover 42 give u1_42; one key per user and cover keeps a cover from being
   * downloaded twice at once.
   */
  private static String buildKey(String coverId, String userId)
  {
    return String.format("%1$s_%2$s", userId, coverId);
  }

  public static synchronized void removeListener(CoverListener listener)
  {
    if (listeners != null)
      listeners.remove(listener);
  }

  /**
   * Returns true for null or empty input without touching the store, false when the batch throws
   * or a result check fails. A first pass gathers distinct ids of pages that are neither deleted
   * nor hidden so a single query can tell which are already stored; the second pass then picks one
   * operation per page.
   */
  private boolean saveCoverPagesInternal(List<CoverPage> coverPages, String userId)
  {
    if (coverPages == null || coverPages.isEmpty())
    {
      Logger.error("CoverPageManager", "saveCoverPages coverPages is Null.");
      return true;
    }
    SystemClock.uptimeMillis();
    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
    Context context = getContext();
    ArrayList<String> ids = new ArrayList<>();
    // Pages without an id are skipped in both passes, since every operation selects or writes by
    // id.
    for (CoverPage coverPage : coverPages)
    {
      if (coverPage == null)
        continue;
      Long id = coverPage.getId();
      if (id == null)
        continue;
      String status = coverPage.getStatus();
      if (StatusUtils.isDeleted(status) || StatusUtils.isHidden(status))
        continue;
      String idText = String.valueOf(id);
      if (!ids.contains(idText))
        ids.add(idText);
    }
    ArrayList<String> existingIds;
    if (!ids.isEmpty())
    {
      // Only ids to be kept are looked up; deleted or hidden pages get a delete whether stored or
      // not.
      existingIds = CoverPageRecord.queryExistingIds(context, ids.toArray(new String[ids.size()]), userId);
      ids.clear();
    }
    else
    {
      existingIds = null;
    }
    // One record and one ContentValues serve every page; each field is set again per page and
    // values are cleared before filling, so nothing carries over between pages.
    CoverPageRecord record = new CoverPageRecord();
    record.setUserId(userId);
    ContentValues values = new ContentValues();
    for (CoverPage coverPage : coverPages)
    {
      if (coverPage == null)
        continue;
      Long id = coverPage.getId();
      if (id == null)
        continue;
      String idText = String.valueOf(id);
      String status = coverPage.getStatus();
      if (StatusUtils.isDeleted(status) || StatusUtils.isHidden(status))
      {
        // Deletes match both cover and user id; dropping the id from existingIds means a later
        // page with the same id is inserted rather than updated.
        operations.add(ContentProviderOperation.newDelete(CoverPages.CONTENT_URI).withSelection("cId=? AND uId=?", new String[] { idText, userId }).build());
        if (existingIds != null)
          existingIds.remove(idText);
        continue;
      }
      boolean exists = existingIds != null && existingIds.contains(idText);
      // A page with status "3" is applied only when its id is already stored: id 42 with status
      // "3" and no stored row is logged and dropped, while the same page with another status would
      // be inserted.
      if (!exists && "3".equals(status))
      {
        Logger.warn("CoverPageManager", "Server update cover but [id:" + idText + "] not exist.");
        continue;
      }
      record.setCoverId(String.valueOf(coverPage.getId()));
      record.setTitle(coverPage.getTitle());
      record.setImageUrl(coverPage.getFileUri());
      record.setLinkUrl(coverPage.getLinkUrl());
      record.setDescription(coverPage.getContent());
      record.setStatus(coverPage.getStatus());
      Long groupId = coverPage.getGroupId();
      record.setGroupId(groupId != null ? String.valueOf(groupId) : null);
      record.setStartTime(DateUtils.parse(coverPage.getStartTime()));
      record.setEndTime(DateUtils.parse(coverPage.getEndTime()));
      values.clear();
      if (exists)
      {
        // Updates also match on user id, so another user's row for the same cover is left alone.
        record.toValues(values);
        operations.add(ContentProviderOperation.newUpdate(CoverPages.CONTENT_URI).withValues(values).withSelection("cId=? AND uId=?", new String[] { idText, userId }).build());
        continue;
      }
      // The default status of "1" applies only to inserts.
      if (record.getStatus() == null)
        record.setStatus("1");
      record.toValues(values);
      operations.add(ContentProviderOperation.newInsert(CoverPages.CONTENT_URI).withValues(values).build());
    }
    if (existingIds != null)
      existingIds.clear();
    try
    {
      SystemClock.uptimeMillis();
      ContentResolver resolver = context.getContentResolver();
      // All operations go in a single applyBatch call; success needs one result per operation and
      // MFProvider.isBatchSuccessful to accept them.
      ContentProviderResult[] results = resolver.applyBatch("cn.ixdevan.sxyf", operations);
      if (results == null || results.length != operations.size() || !MFProvider.isBatchSuccessful(results))
      {
        Logger.warn("CoverPageManager", "saveCoverPages failed.");
        return false;
      }
      resolver.notifyChange(COVER_UPDATED_URI, null);
      return true;
    }
    catch (Exception e)
    {
      Logger.error("CoverPageManager", "saveCoverPages error.", e);
      return false;
    }
    finally
    {
      operations.clear();
    }
  }

  @Override
  public final void onResponse(Response response)
  {
    // The header carries the type and params that requestCovers or updateCover set when
    // submitting.
    ResponseHeader request = response.getHeader();
    switch (request.getType())
    {
    // Answer to an image download started by updateCover.
    case 259:
      synchronized (this)
      {
        CoverUpdateRequest updateRequest = (CoverUpdateRequest)request.getParams();
        String coverId = updateRequest.getCoverId();
        // updateCover stores the user id through setUrl, so getUrl gives it back here to rebuild
        // the pending key and the final file path.
        String userId = updateRequest.getUrl();
        String key = buildKey(coverId, userId);
        // Dropping the key whatever the outcome lets updateCover submit this cover again.
        if (this.pendingKeys != null)
          this.pendingKeys.remove(key);
        boolean success;
        if (response.getStatus() == 2)
          success = true;
        else
          success = false;
        if (success)
        {
          // Only status 2 counts; the download then moves from the .tmp path to the final one, a
          // missing temporary file leaves the result a success and a failed rename turns it into a
          // failure.
          File file = new File(updateRequest.getLocalPath());
          if (file.exists())
            success = file.renameTo(coverFile(coverId, userId, true));
        }
        String currentUserId = UserInfo.getInstance().getUserId();
        // Listeners hear only about the current user's covers, or about any cover when no user is
        // set; an answer for a user who is no longer current is not reported.
        if (StringUtils.isEmpty(currentUserId) || StringUtils.isEqual(currentUserId, userId))
        {
          updateRequest.getUserId();
          // Same class lock as addListener and removeListener, so the list cannot change while it
          // is walked.
          synchronized (CoverPageManager.class)
          {
            if (listeners != null)
            {
              for (CoverListener listener : listeners)
                listener.onCoverUpdated(success ? 0 : 1, coverId);
            }
          }
        }
        break;
      }
    case 5376:
      if (response.getStatus() == 2)
      {
        CoverPageListResp listResp = (CoverPageListResp)response.getData();
        // Pages are saved only on status 2 with a body result code of 1; anything else leaves the
        // store and timestamp as they are.
        if (listResp != null && listResp.getResultCode() == 1)
        {
          List<CoverPage> coverPages = listResp.getCoverPages();
          // The session id is the user who was current when the fetch was made, so results land in
          // that user's store even if the user has changed since.
          String userId = ((CoverFetchRequest)request.getParams()).getSessionId();
          // A failed save leaves get_covers_time unchanged, so the stored time reflects only saves
          // that went through.
          if (!saveCoverPages(coverPages, userId))
            break;
          Context context = getContext();
          long now = System.currentTimeMillis();
          SharedPreferences.Editor editor = UserPreferences.get(context, userId).edit();
          editor.putLong("get_covers_time", now);
          UserPreferences.commit(editor);
        }
      }
      break;
    default:
      break;
    }
  }

  /**
   * Returns true when the shared FetchCoversTask accepts the request, meaning submit gives a
   * non-negative value. ownerId goes into userId for the query, while the current user goes into
   * sessionId so onResponse knows where to store the answer.
   */
  public final boolean requestCovers(String ownerId)
  {
    boolean submitted = false;
    CoverFetchRequest fetchRequest = new CoverFetchRequest();
    fetchRequest.setUserId(ownerId);
    fetchRequest.setSessionId(UserInfo.getInstance().getUserId());
    ResponseHeader request = new ResponseHeader();
    request.setType(5376);
    request.setParams(fetchRequest);
    request.setCallback(new CallbackWrapper(this, null));
    if (this.coverFetcher == null)
      this.coverFetcher = new FetchCoversTask((byte)0);
    if (this.coverFetcher.submit(request) >= 0)
      submitted = true;
    return submitted;
  }

  /**
   * Returns true when the cover is already pending for the current user or a new download was
   * accepted, false only when submit rejects it. The key is added only after an accepted submit.
   */
  public final synchronized boolean updateCover(String coverId, String url)
  {
    boolean accepted = true;
    String userId = UserInfo.getInstance().getUserId();
    String key = buildKey(coverId, userId);
    if (this.pendingKeys == null || !this.pendingKeys.contains(key))
    {
      CoverUpdateRequest updateRequest = new CoverUpdateRequest((byte)0);
      // The image key becomes its remote URL, and the file is written to the .tmp path first.
      updateRequest.setRemoteUrl(AvatarUrls.toUrl(url));
      updateRequest.setLocalPath(coverFile(coverId, userId, false).getPath());
      updateRequest.setUserId(url);
      updateRequest.setCoverId(coverId);
      updateRequest.setUrl(userId);
      ResponseHeader request = new ResponseHeader();
      request.setType(259);
      request.setParams(updateRequest);
      request.setCallback(this);
      // Each call builds its own UpdateCoverTask instead of reusing one.
      if (new UpdateCoverTask((byte)0).submit(request) >= 0)
      {
        if (this.pendingKeys == null)
          this.pendingKeys = new ArrayList<>();
        this.pendingKeys.add(key);
      }
      else
      {
        accepted = false;
      }
    }
    return accepted;
  }

  /**
   * Funnels every save through saveLock, released in finally, so batches from onResponse and
   * outside callers do not interleave.
   */
  public final boolean saveCoverPages(List<CoverPage> coverPages, String userId)
  {
    if (saveLock == null)
    {
      synchronized (CoverPageManager.class)
      {
        if (saveLock == null)
          saveLock = new ReentrantLock();
      }
    }
    try
    {
      saveLock.lock();
      return saveCoverPagesInternal(coverPages, userId);
    }
    finally
    {
      saveLock.unlock();
    }
  }
}
