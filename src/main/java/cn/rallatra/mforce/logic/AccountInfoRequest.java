/*
 * Mutable holder of the account id that IpCamPlayManager.requestAccountInfo sets and
 * MonitorRequestHandler reads for the account-info path.
 */
package cn.rallatra.mforce.logic;

public final class AccountInfoRequest implements AccountIdProvider {
    private String accountId;

    @Override
    public final String getAccountId() {
        return this.accountId;
    }

    public final void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
