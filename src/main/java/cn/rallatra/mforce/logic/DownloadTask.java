/*
 * HTTP transport for downloads: each task it creates is stored on the request's TransferRequest,
 * where DownloadManager later reads it to cancel, and headers gain a Range when part of the file
 * is already on disk. Requests of type 257 use flags 1; other types keep the parent's.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.task.AsyncRequestTask;
import cn.rallatra.mforce.logic.transport.HttpTransport;
import cn.rallatra.mforce.logic.transport.TransferRequest;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.request.core.Task;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

final class DownloadTask extends HttpTransport
{
  private DownloadTask()
  {
  }

  DownloadTask(byte unused)
  {
    this();
  }

  @Override
  protected final Task createTask(int type, ResponseHeader request)
  {
    // The task is attached to the params before it is returned, so it can be reached from them as
    // soon as the caller has it.
    AsyncRequestTask task = new AsyncRequestTask<>(type, this, request);
    ((TransferRequest)request.getParams()).setTask(task);
    return task;
  }

  // Resumes a partial download by requesting only the bytes not yet on disk
  @Override
  protected final Header[] buildHeaders(int type, ResponseHeader request)
  {
    Header[] headers = super.buildHeaders(type, request);
    String localPath = ((TransferRequest)request.getParams()).getLocalPath();
    File file = new File(localPath);
    if (file.exists())
    {
      long length = file.length();
      // A file of 2048 bytes yields Range: bytes=2048-; an empty file adds no header, so the
      // download starts from the beginning.
      if (length >= 1L)
      {
        int count;
        if (headers != null)
          count = headers.length;
        else
          count = 0;
        // Copies any parent headers into an array one longer and puts Range last.
        Header[] extended = new Header[count + 1];
        if (count > 0)
          System.arraycopy(headers, 0, extended, 0, count);
        extended[count] = new BasicHeader("Range", String.format("bytes=%d-", Long.valueOf(length)));
        headers = extended;
      }
    }
    return headers;
  }

  @Override
  protected final int getFlags(int type, ResponseHeader request)
  {
    int flags;
    switch (type)
    {
    case 257:
      flags = 1;
      break;
    default:
      flags = super.getFlags(type, request);
      break;
    }
    return flags;
  }
}
