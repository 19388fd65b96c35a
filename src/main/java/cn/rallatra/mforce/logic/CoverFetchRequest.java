/*
 * Carries parameters for a cover list fetch: userId is exposed through CoverQuery, while sessionId
 * records which local user's store the fetched covers are saved under.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.CoverQuery;

public final class CoverFetchRequest
  implements CoverQuery
{
  private String userId;
  private String sessionId;

  @Override
  public final String getUserId()
  {
    return this.userId;
  }

  public final void setUserId(String userId)
  {
    this.userId = userId;
  }

  public final String getSessionId()
  {
    return this.sessionId;
  }

  public final void setSessionId(String sessionId)
  {
    this.sessionId = sessionId;
  }
}
