/*
 * Supplies an account id; MonitorRequestHandler casts request params to this type to build its
 * URL.
 */
package cn.rallatra.mforce.logic;

public interface AccountIdProvider {
    public abstract String getAccountId();
}
