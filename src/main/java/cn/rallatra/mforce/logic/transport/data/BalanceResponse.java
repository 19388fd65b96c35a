package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

/**
 * The wallet accounts of a company with their balances.
 */
public class BalanceResponse extends BaseResp {

    private List<WalletAccount> accounts;

    public final List<WalletAccount> getAccounts() {
        return accounts;
    }
}
