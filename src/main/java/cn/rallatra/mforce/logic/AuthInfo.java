/*
 * Holds the account name and token handed to the transport layer through AccountParams; both are
 * plain fields, null until set, with no checks.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.AccountParams;

public final class AuthInfo
  implements AccountParams
{
  private String account;
  private String token;

  @Override
  public final String getAccount()
  {
    return this.account;
  }

  public final void setAccount(String account)
  {
    this.account = account;
  }

  @Override
  public final String getToken()
  {
    return this.token;
  }

  public final void setToken(String token)
  {
    this.token = token;
  }
}
