package cn.rallatra.mforce.logic.transport;

/**
 * Params of a request that signs in with an account and its token.
 */
public interface AccountParams {

    String getAccount();

    String getToken();
}
