/*
 * API transport for cover list fetches: requests of type 5376 are sent with flags 0, other types
 * with the parent's flags; the byte constructor lets package code create it.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.ApiTransport;
import cn.rallatra.core.request.ResponseHeader;

final class FetchCoversTask extends ApiTransport
{
  private FetchCoversTask()
  {
  }

  FetchCoversTask(byte unused)
  {
    this();
  }

  @Override
  protected final int getFlags(int type, ResponseHeader request)
  {
    int flags;
    switch (type)
    {
    case 5376:
      flags = 0;
      break;
    default:
      flags = super.getFlags(type, request);
      break;
    }
    return flags;
  }
}
