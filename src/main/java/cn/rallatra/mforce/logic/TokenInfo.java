/*
 * Holds a single token string, exposed through TokenParams; null until setToken is called.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.TokenParams;

public final class TokenInfo
  implements TokenParams
{
  private String token;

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
