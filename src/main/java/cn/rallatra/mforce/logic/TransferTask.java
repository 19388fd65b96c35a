/*
 * Per-transfer data added on top of TransferRequest, filled by DownloadManager and MessageSender
 * before submission and read back in their onResponse. length is the value both pass to
 * AttachmentRecord, while status and flag decide local paths in MessageSender.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.TransferRequest;

public class TransferTask extends TransferRequest
{
  private String name;
  private String path;
  private long length;
  /**
   * MessageSender compares this with 0, 5, 1 and 7 to choose the local path.
   */
  private int status;
  private String url;
  /**
   * Set only for status 0 and 5; true marks a thumbnail transfer whose local path applyResult
   * clears.
   */
  private boolean flag;

  TransferTask()
  {
  }

  public final void setStatus(int status)
  {
    this.status = status;
  }

  public final void setLength(long length)
  {
    this.length = length;
  }

  public final void setFlag(boolean flag)
  {
    this.flag = flag;
  }

  public final String getName()
  {
    return this.name;
  }

  public final void setName(String name)
  {
    this.name = name;
  }

  public final long getLength()
  {
    return this.length;
  }

  public final void setPath(String path)
  {
    this.path = path;
  }

  public final int getStatus()
  {
    return this.status;
  }

  public final void setUrl(String url)
  {
    this.url = url;
  }

  public final String getUrl()
  {
    return this.url;
  }

  public final boolean isFlag()
  {
    return this.flag;
  }
}
