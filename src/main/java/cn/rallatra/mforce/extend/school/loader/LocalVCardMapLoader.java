/*
 * Queries the "o_vcard" properties for an account with no user id. The constructor passes null as
 * VCardMapLoader's userId and loadVCardMap passes null in the same position, while the parent's
 * caching and observer handling stay in effect.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.store.CompanyProperties;

import java.util.HashMap;

public final class LocalVCardMapLoader
  extends VCardMapLoader
{
  private Context appContext;
  private String accountId;
  
  public LocalVCardMapLoader(Context context, String accountId)
  {
    super(context, null, accountId);
    this.appContext = context;
    this.accountId = accountId;
  }
  
  @Override
  protected final HashMap<String, String> loadVCardMap()
  {
    return CompanyProperties.queryProperties(this.appContext, this.accountId, null, "o_vcard");
  }
}
