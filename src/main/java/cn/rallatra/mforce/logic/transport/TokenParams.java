package cn.rallatra.mforce.logic.transport;

/**
 * Params of a request that carries only the session token.
 */
public interface TokenParams {

    String getToken();
}
