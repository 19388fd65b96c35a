/*
 * Transfers message attachments and records their outcome. sendFile and sendFileWithCallback only
 * queue work on UploadQueue; sendMessage builds a TransferTask whose local path and remote URL
 * depend on status and runs it through a lazily created HttpTransport. Its answer reaches
 * onResponse, directly or wrapped with the caller's listener, which sets the result code, writes
 * progress and state to AttachmentRecord and notifies the session URI when the record changed.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.android.framework.callback.CallbackWrapper;
import cn.rallatra.android.framework.util.FileUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.transport.HttpTransport;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ActionClickListener;

public class MessageSender extends ContextHolder
  implements ActionClickListener
{
  /**
   * Created once with the first caller's context.
   */
  private static MessageSender instance;
  private HttpTransport transport;

  private MessageSender(Context context)
  {
    super(context);
  }

  public static MessageSender getInstance(Context context)
  {
    if (instance == null)
    {
      synchronized (MessageSender.class)
      {
        if (instance == null)
          instance = new MessageSender(context);
      }
    }
    return instance;
  }

  /**
   * For status 0 or 5 sent with flag set, the local path is cleared first, so the thumbnail path
   * is not passed on: status 5 with flag passes null, status 1 passes its voice path. Returns what
   * updateTransferState reports.
   */
  private boolean applyResult(TransferTask transferTask, int progress, int state)
  {
    if ((transferTask.getStatus() == 0 || transferTask.getStatus() == 5) && transferTask.isFlag())
      transferTask.setLocalPath(null);
    return AttachmentRecord.updateTransferState(getContext(), transferTask.getLength(), transferTask.getLocalPath(), progress, state, false);
  }

  public final Response sendMessage(String name, String path, long length, int status, String fileKey, String url, boolean flag, ActionClickListener listener)
  {
    TransferTask transferTask = new TransferTask();
    transferTask.setStatus(status);
    transferTask.setName(name);
    transferTask.setPath(path);
    transferTask.setLength(length);
    String thumbnailUrl = null;
    // Status 0 and 5 use fileKey for a full or thumbnail local path chosen by flag; 1 and 7 record
    // into a new file such as <voice dir>/<millis>.amr; other statuses leave the local path unset.
    if (status != 0 && status != 5)
    {
      if (status == 1 || status == 7)
        transferTask.setLocalPath(MForceApp.getVoiceDir().getPath() + "/" + System.currentTimeMillis() + ".amr");
    }
    else
    {
      transferTask.setFlag(flag);
      if (flag)
      {
        thumbnailUrl = AvatarUrls.toThumbnailUrl(fileKey);
        transferTask.setLocalPath(LocalFiles.thumbnailPathFor(fileKey));
      }
      else
      {
        transferTask.setLocalPath(LocalFiles.pathFor(fileKey));
      }
    }
    // The thumbnail URL is used when one was built; otherwise fileKey's full URL.
    transferTask.setRemoteUrl(thumbnailUrl == null ? AvatarUrls.toUrl(fileKey) : thumbnailUrl);
    transferTask.setUrl(url);
    // Without a listener this instance handles the answer alone; with one, it is wrapped together
    // with this instance.
    ActionClickListener target = listener == null ? this : new CallbackWrapper(this, listener);
    ResponseHeader request = new ResponseHeader();
    request.setType(257);
    request.setParams(transferTask);
    request.setCallback(target);
    if (this.transport == null)
      this.transport = new HttpTransport();
    return this.transport.execute(request);
  }

  @Override
  public final void onResponse(Response response)
  {
    int status = response.getStatus();
    TransferTask transferTask = (TransferTask)response.getHeader().getParams();
    if (transferTask != null)
    {
      String name = transferTask.getName();
      boolean updated;
      // Status 2 maps to result code 1 and progress and state 100; anything else to 0 and -1.
      if (status == 2)
      {
        updated = applyResult(transferTask, 100, 100);
        response.setResultCode(1);
      }
      else
      {
        response.setResultCode(0);
        updated = applyResult(transferTask, -1, -1);
      }
      // Session observers are told only when the record update reports a change and a name is
      // known.
      if (updated && !StringUtils.isEmpty(name))
        getContext().getContentResolver().notifyChange(MessageUris.sessionUri(name), null);
    }
  }

  /**
   * Defaults flag to true and passes no listener.
   */
  public final boolean sendFile(String name, String path, long length, int status, String fileKey)
  {
    return sendFileWithCallback(name, path, length, status, fileKey, true, null);
  }

  /**
   * Returns false without queuing when storage is unavailable; otherwise the upload is queued
   * under the current user, and true means queued, not sent.
   */
  public final boolean sendFileWithCallback(String name, String path, long length, int status, String fileKey, boolean flag, ActionClickListener listener)
  {
    boolean queued;
    if (FileUtils.isStorageAvailable())
    {
      UploadQueue.getInstance(getContext()).enqueue(name, path, length, status, fileKey, UserInfo.getInstance().getUserId(), flag, listener);
      queued = true;
    }
    else
    {
      queued = false;
    }
    return queued;
  }
}
