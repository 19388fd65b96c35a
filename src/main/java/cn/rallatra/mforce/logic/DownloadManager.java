/*
 * Runs file downloads through one shared instance and remembers each running task by its resolved
 * key so it can be cancelled. startDownload builds a TransferTask, starts it through a shared
 * DownloadTask and records the returned task; onResponse forgets finished tasks and writes the
 * outcome to AttachmentRecord, ignoring cancelled ones. The task map is only touched under the
 * instance lock.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.android.framework.callback.CallbackWrapper;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.request.core.CancellableTask;
import cn.rallatra.mforce.ProgressListener;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.request.core.Task;

import java.util.HashMap;

public class DownloadManager extends ContextHolder
  implements ActionClickListener
{
  /**
   * Built by the first getInstance call with that call's context; later contexts are ignored.
   */
  private static DownloadManager instance;
  private DownloadTask task;
  /**
   * Maps a resolved key to its running task; entries leave on cancel or when the answer arrives.
   */
  private HashMap<String, CancellableTask> tasks = new HashMap<>();

  private DownloadManager(Context context)
  {
    super(context);
  }

  public static DownloadManager getInstance(Context context)
  {
    if (instance == null)
    {
      synchronized (DownloadManager.class)
      {
        if (instance == null)
          instance = new DownloadManager(context);
      }
    }
    return instance;
  }

  // A bare file key is turned into its remote URL; a value with a path is used as is
  private static String resolveKey(String key)
  {
    // A null key passes through unchanged.
    return key != null && !key.contains("/") ? AvatarUrls.toUrl(key) : key;
  }

  @Override
  public final void onResponse(Response response)
  {
    ResponseHeader request = response.getHeader();
    switch (request.getType())
    {
    case 257:
    {
      TransferTask transferTask = (TransferTask)request.getParams();
      CancellableTask cancellable = transferTask.getTask();
      synchronized (this)
      {
        // No status is written for a cancelled task, and its map entry is left to cancel.
        if (cancellable != null && cancellable.isCancelled())
          break;
        this.tasks.remove(transferTask.getRemoteUrl());
      }
      long length = transferTask.getLength();
      // Status is written only for a positive length, which is passed to
      // AttachmentRecord.updateStatus with 100 on status 2 and -1 otherwise.
      if (length > 0L)
      {
        if (response.getStatus() == 2)
        {
          AttachmentRecord.updateStatus(getContext(), length, 100);
          break;
        }
        AttachmentRecord.updateStatus(getContext(), length, -1);
      }
      break;
    }
    default:
      break;
    }
  }

  /**
   * Resolves the key as startDownload did, so the same argument finds the same task.
   */
  public final synchronized void cancel(String key)
  {
    String resolvedKey = resolveKey(key);
    CancellableTask cancellable = this.tasks.get(resolvedKey);
    if (cancellable != null)
      cancellable.cancelTask();
    this.tasks.remove(resolvedKey);
  }

  public final synchronized boolean startDownload(String key, String localPath, long length, long totalSize, String url, ProgressListener progressListener, ActionClickListener listener)
  {
    TransferTask transferTask = new TransferTask();
    String resolvedKey = resolveKey(key);
    transferTask.setRemoteUrl(resolvedKey);
    transferTask.setLength(length);
    transferTask.setUrl(url);
    transferTask.setLocalPath(localPath);
    transferTask.setTotalSize(totalSize);
    transferTask.setProgressListener(progressListener);
    ResponseHeader request = new ResponseHeader();
    request.setType(257);
    request.setParams(transferTask);
    request.setCallback(new CallbackWrapper(this, listener));
    if (this.task == null)
      this.task = new DownloadTask((byte)0);
    // Returns false when start gives no task; the key is mapped either way.
    Task started = this.task.start(request);
    this.tasks.put(resolvedKey, (CancellableTask)started);
    return started != null;
  }
}
