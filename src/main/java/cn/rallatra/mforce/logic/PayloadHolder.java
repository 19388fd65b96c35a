/*
 * Holds a SyncData payload, exposed through PayloadParams, and a label string; both are plain
 * fields set by callers before the holder is passed on.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.PayloadParams;
import cn.rallatra.mforce.logic.transport.data.SyncData;

public final class PayloadHolder
  implements PayloadParams
{
  private SyncData payload;
  private String label;

  @Override
  public final SyncData getPayload()
  {
    return this.payload;
  }

  public final void setPayload(SyncData payload)
  {
    this.payload = payload;
  }

  public final void setLabel(String label)
  {
    this.label = label;
  }

  public final String getLabel()
  {
    return this.label;
  }
}
