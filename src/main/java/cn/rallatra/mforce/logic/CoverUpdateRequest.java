/*
 * Request params for a cover image download: TransferTask fields plus a cover id and a userId
 * field, which CoverPageManager fills with the image key.
 */
package cn.rallatra.mforce.logic;

final class CoverUpdateRequest extends TransferTask
{
  private String coverId;
  private String userId;

  private CoverUpdateRequest()
  {
  }

  CoverUpdateRequest(byte unused)
  {
    this();
  }

  public final String getCoverId()
  {
    return this.coverId;
  }

  public final void setCoverId(String coverId)
  {
    this.coverId = coverId;
  }

  public final String getUserId()
  {
    return this.userId;
  }

  public final void setUserId(String userId)
  {
    this.userId = userId;
  }
}
